/*
 * A TextView that loads its typeface from an asset named by a "typeface" layout attribute. When a
 * highscore is stored, it draws a gradient-filled highscore line, then draws the view's own
 * content twice more with a one-pixel outline. The two-argument constructor reads the stored name
 * and level and builds the gradient, and draw then paints the line, the outline layer and the
 * view.
 */
package com.brariro.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeFaceTextView extends TextView {
	private String higscoreString;
	private Typeface typeface;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint BLACK_BORDER_PAINT = new Paint();
	private static final int BORDER_WIDTH = 1;
	private float textHeight;
	private LinearGradient gradient;
	static {
		BLACK_BORDER_PAINT.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));
	}

	public TypeFaceTextView(Context context) {
		super(context);
	}

	public TypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);

		setTypeface(attrs);

		// "-" is the default name when nothing is stored, and the check below treats it as meaning
		// there is no highscore; the level defaults to 1.
		String name0 = context.getSharedPreferences(GameData.LEVEL_HIGHSCORE, Context.MODE_PRIVATE).getString("name0", "-");
		long score0 = context.getSharedPreferences(GameData.LEVEL_HIGHSCORE, Context.MODE_PRIVATE).getLong("score0", 1);
		higscoreString = "You made it to level " + score0 + " " + name0;
		// if there is a highscore
		if (name0.compareTo("-") != 0) {
			// set gradient
			int[] gradientColors = { 0xfffdfd48, 0xffffff83, 0xffffc582,
					0xffff6536 };
			float[] gradientPositions = { 0f, .2f, .6f, 1.0f };
			// The gradient runs from the top of the text at 0 down to its full height, descent
			// minus ascent, and CLAMP keeps the end colors beyond that range.
			textHeight = this.mPaint.descent() - this.mPaint.ascent();
			gradient = new LinearGradient(0, // x0
					0, // y0
					0, // x1
					textHeight, // y1
					gradientColors, // colors
					gradientPositions, // positions
					Shader.TileMode.CLAMP); // tile mode

			this.mPaint.setShader(gradient);
		}

	}

	public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setTypeface(attrs);
	}

	private void setTypeface(AttributeSet attrs) {
		// Read with a null namespace, so the layout must give typeface as a plain attribute with
		// no prefix.
		String typefaceFileName = attrs.getAttributeValue(null, "typeface");
		if (typefaceFileName != null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					typefaceFileName);
		}
		setTypeface(typeface);
	}

	@Override
	public void draw(Canvas aCanvas) {

		// The text is drawn at y = -ascent, so its top lines up with the view's top edge.
		if (higscoreString != null) {
			// Draw the text with the fill paint.
			aCanvas.drawText(higscoreString, 0, -this.mPaint.ascent(),
					this.mPaint);

			// draw outline it to simulate a border
			aCanvas.saveLayer(null, BLACK_BORDER_PAINT,
					Canvas.MATRIX_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
			// Draw the view shifted in several directions to build the border.
			drawBackground(aCanvas, -BORDER_WIDTH, -BORDER_WIDTH);

			// The translations add up: the first moves to (-1,-1), then right 2 to (1,-1), down 2
			// to (1,1) and left 2 to (-1,1), giving copies at the four diagonal corners; the layer
			// is merged with DST_OUT, so those copies cut away what is beneath them.
			drawBackground(aCanvas, BORDER_WIDTH * 2, 0); // right
			drawBackground(aCanvas, 0, BORDER_WIDTH * 2); // bottom
			drawBackground(aCanvas, -BORDER_WIDTH * 2, 0); // left
			// Restore, merging the border layer into the canvas with the
			// layer's paint.
			aCanvas.restore();
			aCanvas.saveLayer(null, mPaint, Canvas.MATRIX_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
			super.draw(aCanvas);
			aCanvas.restore();
			super.draw(aCanvas);
		}
	}

	/**
	 * The shift builds on any earlier one and is not undone here; the restore of the enclosing
	 * layer resets it.
	 */
	private void drawBackground(Canvas aCanvas, int aDX, int aDY) {
		aCanvas.translate(aDX, aDY);
		super.draw(aCanvas);
	}
}

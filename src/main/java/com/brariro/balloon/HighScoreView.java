/*
 * An ImageView that draws the stored best-level record over a highscore bar image inside a 480x320
 * region centred on the display. The constructor reads the record from the
 * GameData.LEVEL_HIGHSCORE preferences and, only when one exists, builds the text, font, an
 * outline paint and a gradient fill paint; onDraw then paints the text twice.
 */
package com.brariro.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HighScoreView extends ImageView{
	private Paint mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private String higscoreString;
	private Typeface mFace;
	private float textHeight;
	private int x_offset=0;
	private int y_offset=0;
	private LinearGradient gradient;
	public HighScoreView(Context context,AttributeSet attrs) {
		super(context,attrs);
		// Centres a 480x320 region: an 800x480 display gives x_offset 160 and y_offset 80; a
		// smaller display gives negative offsets.
		x_offset=(getContext().getResources().getDisplayMetrics().widthPixels-480)/2;
		y_offset=(getContext().getResources().getDisplayMetrics().heightPixels-320)/2;
		String name0=context.getSharedPreferences(GameData.LEVEL_HIGHSCORE, Context.MODE_PRIVATE).getString("name0", "-");
		long score0=context.getSharedPreferences(GameData.LEVEL_HIGHSCORE, Context.MODE_PRIVATE).getLong("score0", 1);
		// "-" is the default for a missing name, meaning no record; higscoreString then stays null
		// and only the image is drawn.
		if(name0.compareTo("-") != 0){
			higscoreString="You made it to level " + score0 + " " + name0;
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/maft.ttf");
			setImageDrawable(context.getResources().getDrawable(R.drawable.highscore_bar));
			strokePaint.setARGB(255, 70, 70, 70);
			strokePaint.setTextSize(25);
			strokePaint.setTypeface(mFace);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2);
			strokePaint.setTextSkewX(-0.25f);
			strokePaint.setShadowLayer(0.1f, 1f, 1f, 0x40000000);
			mPaint.setTextSize(25);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setTypeface(mFace);
			int[]gcolors={0xfffdfd48,0xffffff83,0xffffc582,0xffff6536};
			float[]gpos={0f,0.2f,0.6f,1f};
			// ascent is negative, so this is the full line height from top to bottom.
			textHeight=mPaint.descent() - mPaint.ascent();
			// Vertical gradient spanning one text line height from 5 px below the top padding and
			// the vertical offset, where the top of the text sits (baseline at that top minus ascent).
			float start=y_offset+getPaddingTop()+5;
			float stop=y_offset+getPaddingTop()+5+textHeight;
			gradient=new LinearGradient(
					0, start,
					0,stop, 
					gcolors, gpos, Shader.TileMode.CLAMP);
			mPaint.setShader(gradient);
			mPaint.setTextSkewX(-0.25f);
		}
	}
	@Override
	public void onDraw(Canvas cv){
		super.onDraw(cv);
		if(higscoreString!=null){
			// The grey outline is drawn first and the gradient fill over it at the same spot; the
			// baseline sits at the text top minus ascent, matching the gradient span.
			cv.drawText(higscoreString , getPaddingLeft()+20+x_offset, y_offset+5+getPaddingTop()-mPaint.ascent(), strokePaint);
			cv.drawText(higscoreString , getPaddingLeft()+20+x_offset, y_offset+5+getPaddingTop()-mPaint.ascent(), mPaint);
		}
		
	}
}

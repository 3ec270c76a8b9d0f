/*
 * Checks the views that show the top score: HighScoreView on the intro with and without a stored
 * score and on a larger display, and TypeFaceTextView built from a compiled attribute set. Each
 * check draws a 40-row strip of the view and counts the warm pixels in it, so the text counts as
 * shown when enough pixels pass the colour test.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ViewsTest extends GameCase {

	/**
	 * The scores stored through this context are the ones the views read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Pixels that the top score's text gives in 40 rows from top: green above 90 takes its yellow to
	 * orange, above 200 its yellow alone */
	private static int scorePixels(View view, int top, int green) {
		Bitmap bitmap = Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by -top draws view row top at strip row 0, so a strip lower down the view can
		// be examined.
		canvas.translate(0, -top);
		view.draw(canvas);
		int count = 0;
		for (int x = 0; x < 480; x++) {
			for (int y = 0; y < 40; y++) {
				int pixel = bitmap.getPixel(x, y);
				// A pixel counts when it is strongly red and low in blue and its green passes the
				// threshold, so a higher threshold keeps only the lighter part of the gradient.
				count += Color.red(pixel) > 220 && Color.green(pixel) > green && Color.blue(pixel) < 140 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void theIntroShowsTheStoredTopScoreOnItsBar() {
		// The score is stored before start, so the intro finds it.
		new HighScore(context, GameData.LEVEL_HIGHSCORE).addScore("May 1, 2026", 7);
		start(null);
		HighScoreView view = (HighScoreView) balloon.get().findViewById(R.id.highscore_view);
		Bitmap bar = ((BitmapDrawable) context.getDrawable(R.drawable.highscore_bar)).getBitmap();
		// One pixel shows that the view's drawable is the highscore_bar image.
		assertEquals(bar.getPixel(1, 1), ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
		// More than 50 warm pixels in the top 40 rows means the score text is drawn.
		assertTrue(scorePixels(view, 0, 90) > 50);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void onATallerDisplayTheTopScoreKeepsItsGradient() {
		new HighScore(context, GameData.LEVEL_HIGHSCORE).addScore("May 1, 2026", 7);
		HighScoreView view = new HighScoreView(context, null);
		// The view is laid out on its own at the full 800 x 480, without the activity.
		view.layout(0, 0, 800, 480);
		// the text stands 80 px down, in the centred 480 x 320 area, and its gradient with it
		assertTrue(scorePixels(view, 80, 200) > 20);
	}

	@Test
	public void withoutAScoreTheIntroShowsNoBar() {
		start(null);
		HighScoreView view = (HighScoreView) balloon.get().findViewById(R.id.highscore_view);
		// With no score there is no drawable and not a single pixel in the colour range.
		assertNull(view.getDrawable());
		assertEquals(0, scorePixels(view, 0, 90));
	}

	/** The element <v typeface="fonts/maft.ttf"/> compiled as aapt compiles a layout */
	private static XmlResourceParser typefaceElement() throws Exception {
		// Little-endian, as Android's compiled XML is; 200 bytes leaves room, and the buffer is
		// trimmed to the written length further down.
		ByteBuffer xml = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		xml.putShort((short) 0x0003).putShort((short) 8).putInt(0);
		// string pool, UTF-8: 0 typeface, 1 fonts/maft.ttf, 2 v
		int pool = xml.position();
		xml.putShort((short) 0x0001).putShort((short) 28).putInt(0).putInt(3).putInt(0).putInt(0x100).putInt(40).putInt(0);
		// The offsets follow from the loop below: typeface takes 2 + 8 + 1 = 11 bytes and
		// fonts/maft.ttf takes 2 + 14 + 1 = 17, giving 0, 11 and 28.
		xml.putInt(0).putInt(11).putInt(28);
		for (String string : new String[] { "typeface", "fonts/maft.ttf", "v" }) {
			xml.put((byte) string.length()).put((byte) string.length()).put(string.getBytes()).put((byte) 0);
		}
		// Rounds up to a multiple of four: (p + 3) & ~3 leaves 80 at 80 and would turn 81 into 84.
		xml.position((xml.position() + 3) & ~3);
		// Only now is the pool's size known, so it is written back into the int at pool + 4.
		xml.putInt(pool + 4, xml.position() - pool);
		// start of the element with its one attribute, a string
		xml.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1);
		xml.putInt(-1).putInt(2).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0).putInt(0);
		xml.putInt(-1).putInt(0).putInt(1).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(1);
		xml.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(2);
		// The block's total length goes into offset 4 last, after every chunk is in.
		xml.putInt(4, xml.position());
		// Arrays.copyOf passes XmlBlock only the bytes written, not the unused rest of the 200.
		XmlResourceParser parser = new XmlBlock(Arrays.copyOf(xml.array(), xml.position())).newParser();
		// next() is called until the parser stands on the element's start tag, where its attribute
		// can be read.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		return parser;
	}

	@Test
	public void typeFaceTextViewTakesTheAssetFontAndDrawsTheTopScore() throws Exception {
		new HighScore(context, GameData.LEVEL_HIGHSCORE).addScore("May 1, 2026", 7);
		// The parser is passed as the view's attribute set.
		TypeFaceTextView view = new TypeFaceTextView(context, typefaceElement());
		Paint font = new Paint();
		font.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/maft.ttf"));
		font.setTextSize(view.getTextSize());
		// Equal widths of the same text, within 0.01, show that the view's paint uses the asset
		// font at the view's text size.
		assertEquals(font.measureText("Balloon Wq"), view.getPaint().measureText("Balloon Wq"), 0.01);
		view.layout(0, 0, 480, 40);
		// More than 50 warm pixels show that the view draws the stored top score in its colours.
		assertTrue(scorePixels(view, 0, 90) > 50);
	}
}

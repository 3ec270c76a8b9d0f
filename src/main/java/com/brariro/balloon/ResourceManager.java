/*
 * Loads and holds, in one shared instance, the game's sounds, bitmaps and screen size, which the
 * rest of the game reads from public fields. After getInstance, registerContext must be called
 * before init, because init reads every resource through that context. init creates the media
 * players and turns each drawable into a bitmap. It then slices two number fonts into one bitmap
 * per character, and last paints the fixed panel boxes, which need a glyph cut in the step before.
 * releaseResources frees the players, drops the other references and clears the shared instance,
 * so the next getInstance builds a new one with no context.
 */
package com.brariro.balloon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Random;

public class ResourceManager {
	//******************************************************************************************
	//static stuff
	//******************************************************************************************
	public final static int MEDIUM_HEIGHT = 4;
	// 888 is slow, but pretty.
	public final static Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	// 565 is fast (less pretty)(about half the memory); 
	public final static Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
	/**
	 * These counts size the id and bitmap arrays below and bound the loops in init that look up
	 * numbered drawables; five colors times five pop frames gives the names balloon_0_0 through
	 * balloon_4_4.
	 */
	public final static int FLYING_BIRD_FRAMES = 4;
	public final static int BALLOON_POP_FRAMES = 5;
	public final static int BANNER_FRAMES = 6;
	public final static int BALLOON_COLORS = 5;
	public final static int BALLOON_SOUNDS = 4;
	
	
    //******************************************************************************************
	//getter / factories
	//******************************************************************************************
	//singleton
	private ResourceManager (){}
	/**
	 * Once releaseResources has cleared the instance, a new one is made here, and it has no
	 * context until registerContext is called again.
	 */
	public static ResourceManager getInstance() {
		if(SingletonHolder.INSTANCE != null) {
			return SingletonHolder.INSTANCE;
		}
		
		SingletonHolder.INSTANCE = new ResourceManager();
		return SingletonHolder.INSTANCE;
	}
	
	private static class SingletonHolder {
		//default instance: doesn't have a context so it is not feasible to do something on this one (just to destroy it)
		private static ResourceManager INSTANCE = new ResourceManager();
	}
	public void registerContext(final Context aContext) {
		this.mContext = aContext;
	}
	
	public void registerDamageReporter(final PostMortemReportExceptionHandler aExReporter) { 
        mExReporter = aExReporter;
	}
	
	//******************************************************************************************
	//MEMBERS
	//******************************************************************************************
	Resources res;
	Context mContext;
    public PostMortemReportExceptionHandler mExReporter; 
	
	/**
	 * Filled by cutAtEachTransparentColumnPair: each key is a glyph character and each value the
	 * slice of the font bitmap that draws it; cnvInt2Char supplies matching keys for digits.
	 */
	public HashMap<Character, Bitmap> panelNumberMap = new HashMap<Character, Bitmap>();
	public HashMap<Character, Bitmap> bannerNumberMap = new HashMap<Character, Bitmap>();

	
	/**
	 * Set in init from the intrinsic size of the first color's first pop frame, so all balloon
	 * frames are taken to share that size.
	 */
	public int balloonWidth;
	public int balloonHeight;
	public int screenWidth;
	public int screenHeight;
	
	public Paint basePaint = new Paint();
	public MediaPlayer[] balloonPoppingSound = new MediaPlayer[BALLOON_SOUNDS];
    public MediaPlayer earnSpigosSound;
	public MediaPlayer levelCompleteSound;
	public MediaPlayer levelCompleteAllClearedSound;
	public MediaPlayer gameOverSound;

	public Random mRandom;

	
	//******************************************************************************************
	//graphic resources
	//******************************************************************************************
	public int[][] balloonImageIds = new int[BALLOON_COLORS][BALLOON_POP_FRAMES];
	public int [] balloonImageHighlightIds = new int[BALLOON_COLORS];
	public Bitmap [][] balloonImages = new Bitmap[BALLOON_COLORS][BALLOON_POP_FRAMES];
	public Bitmap[] balloonImagesHighlights = new Bitmap[BALLOON_COLORS];
	
	public Bitmap splashImage;
	
	/** level backgrounds */
	public Bitmap bgSummerImage;
	public Bitmap bgAutumnImage;
	public Bitmap bgWinterImage;
	public Bitmap bgSpringImage;
	
	public Bitmap levelBox;
	public Bitmap timeBox;
	public Bitmap brariroBox;
	public Bitmap levelTextImage;
	public Bitmap timeDividerImage;
	public Bitmap brariroCoinImage;
	public Bitmap bannerFontImage;
	public Bitmap panelFontImage;
	public Bitmap bannerLevelTextImage;
	public Bitmap bannerGameOverTextImage;
	
	// sprite image
	public int[] flyingBirdImageIds = new int[FLYING_BIRD_FRAMES];
	public Bitmap[] flyingBirdImages = new Bitmap[FLYING_BIRD_FRAMES];
	
	public int[] bannerImageIds = new int [BANNER_FRAMES];
	public Bitmap[] bannerImages = new Bitmap[BANNER_FRAMES];
	public int[] bannerShadowImageIds = new int [BANNER_FRAMES];
	public Bitmap[] bannerShadowImages = new Bitmap[BANNER_FRAMES];

	//******************************************************************************************
	//methods
	//******************************************************************************************
	public void init(InputObject aInputObject) {
		// Needs registerContext first, since mContext is read here; the screen size is the display
		// size in pixels.
		res = mContext.getResources();
		screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		
		//*********************************************************************
		//sounds
		//*********************************************************************
		balloonPoppingSound[0] = MediaPlayer.create(mContext, R.raw.pop2bal);
		balloonPoppingSound[1] = MediaPlayer.create(mContext, R.raw.pop3bal);
		balloonPoppingSound[2] = MediaPlayer.create(mContext, R.raw.pop4bal);
		balloonPoppingSound[3] = MediaPlayer.create(mContext, R.raw.pop5bal);
		earnSpigosSound = MediaPlayer.create(mContext, R.raw.coins);
		levelCompleteSound = MediaPlayer.create(mContext, R.raw.magic_chime_alert_22);
		levelCompleteAllClearedSound = MediaPlayer.create(mContext, R.raw.all_cleared);
		gameOverSound = MediaPlayer.create(mContext, R.raw.magic_chime_alert_21);

		mRandom = new Random();
		
		//*********************************************************************
		//graphics
		//*********************************************************************
		splashImage = loadBitmap(res.getDrawable(res.getIdentifier("spigosplash", "drawable", "com.brariro.balloon")), FAST_BITMAP_CONFIG);
		createBgImages();
		
		for(int i =0 ; i < BALLOON_COLORS; i++) {
			for (int j = 0; j < BALLOON_POP_FRAMES; j++) {
				// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
				// throws, so every name in the numbered range must exist.
				balloonImageIds[i][j] = res.getIdentifier("balloon_" + i + "_" + j, "drawable", "com.brariro.balloon");
				balloonImages[i][j] = loadBitmap(res.getDrawable(balloonImageIds[i][j]));
			}
			
			balloonImageHighlightIds[i] = res.getIdentifier("balloon_highlight_" + i, "drawable", "com.brariro.balloon");
			balloonImagesHighlights[i] = loadBitmap(res.getDrawable(balloonImageHighlightIds[i]));
		}

		balloonWidth = res.getDrawable(balloonImageIds[0][0]).getIntrinsicWidth();
		balloonHeight = res.getDrawable(balloonImageIds[0][0]).getIntrinsicHeight();
		
		for (int i=0; i<FLYING_BIRD_FRAMES; i++) {
			flyingBirdImageIds[i] = res.getIdentifier("bird_big_flying_" + i, "drawable", "com.brariro.balloon");
			flyingBirdImages[i] = loadBitmap(res.getDrawable(flyingBirdImageIds[i]));
		}
		
		for (int i=0; i<BANNER_FRAMES; i++) {
			bannerImageIds[i] = res.getIdentifier("banner_" + i, "drawable", "com.brariro.balloon");
			bannerImages[i] = loadBitmap(res.getDrawable(bannerImageIds[i]));
			bannerShadowImageIds[i] = res.getIdentifier("banner_shadow_" + i, "drawable", "com.brariro.balloon");
			bannerShadowImages[i] = loadBitmap(res.getDrawable(bannerShadowImageIds[i]));
		}

		bannerLevelTextImage = loadBitmap(res.getDrawable(res.getIdentifier("banner_level_text", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		bannerGameOverTextImage = loadBitmap(res.getDrawable(res.getIdentifier("banner_game_over_file", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		panelFontImage = loadBitmap(res.getDrawable(res.getIdentifier("font_panel_numbers", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		bannerFontImage = loadBitmap(res.getDrawable(res.getIdentifier("banner_level_numbers_file", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);

		// Both fonts are strips of glyphs separated by transparent columns, and each string lists
		// the glyphs in left-to-right order; passing 1 also adds a one-pixel-wide blank bitmap for
		// space characters.
		cutAtEachTransparentColumnPair(panelFontImage, "1234567890.,:", 1, panelNumberMap);
		cutAtEachTransparentColumnPair(bannerFontImage, "0123456789", 1, bannerNumberMap);

		// Must stay after the panel font is cut, because it takes the ':' glyph from
		// panelNumberMap.
		drawStaticGameLayers();
	}

	private void createBgImages() {
		bgSummerImage = loadBitmap(res.getDrawable(res
				.getIdentifier("bg_summer", "drawable", "com.brariro.balloon")),
				FAST_BITMAP_CONFIG);
		bgAutumnImage = loadBitmap(res.getDrawable(res
				.getIdentifier("bg_autumn", "drawable", "com.brariro.balloon")),
				FAST_BITMAP_CONFIG);
		bgWinterImage = loadBitmap(res.getDrawable(res
				.getIdentifier("bg_winter", "drawable", "com.brariro.balloon")),
				FAST_BITMAP_CONFIG);
		bgSpringImage = loadBitmap(res.getDrawable(res
				.getIdentifier("bg_spring", "drawable", "com.brariro.balloon")),
				FAST_BITMAP_CONFIG);
	}
	
	/** Levelbox + Timebox + Spigobox. */
	private void drawStaticGameLayers() {
		// box_file.png
		levelBox = loadBitmap(res.getDrawable(res.getIdentifier("box_file", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		// Each box loads box_file on its own, so the level, time and coin panels each get a
		// separate bitmap to paint on; with one shared bitmap the three overlays would pile up on
		// the same image.
		timeBox = loadBitmap(res.getDrawable(res.getIdentifier("box_file", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		brariroBox = loadBitmap(res.getDrawable(res.getIdentifier("box_file", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		brariroCoinImage = loadBitmap(res.getDrawable(res.getIdentifier("brariro_coin", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		levelTextImage = loadBitmap(res.getDrawable(res.getIdentifier("level_text", "drawable", "com.brariro.balloon")), DEFAULT_BITMAP_CONFIG);
		timeDividerImage = panelNumberMap.get(':');
		// loadBitmap returns a mutable bitmap, which a Canvas needs in order to draw into it; the
		// one canvas is pointed at each box in turn, and the offsets place each overlay inside its
		// box.
		Canvas c = new Canvas(levelBox);
		c.drawBitmap(levelTextImage, 18f, 5f, null);
		c.setBitmap(timeBox);
		c.drawBitmap(timeDividerImage, 55f, 5f, null);
		c.setBitmap(brariroBox);
		c.drawBitmap(brariroCoinImage, 15f , 6f, null);
	}
	
	/**
	 * Draws a drawable at its intrinsic size into a new bitmap of the given config. Drawables
	 * without an intrinsic size report -1, which createBitmap rejects, so only sized drawables
	 * such as images work here.
	 */
	public static Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
		int width = sprite.getIntrinsicWidth();
		int height = sprite.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
		Canvas canvas = new Canvas(bitmap);
		sprite.setBounds(0, 0, width, height);
		sprite.draw(canvas);
		return bitmap;
	}

	public static Bitmap loadBitmap(Drawable sprite) {
		return loadBitmap(sprite, DEFAULT_BITMAP_CONFIG);
	}

	/**
	 * Leaves the instance unusable. The sounds are released; the other fields are just dropped,
	 * and INSTANCE is cleared so getInstance starts over.
	 */
	public void releaseResources() {
		// Each player is released before it is dropped, so its native resources are freed at once;
		// the null checks skip any that create failed to build.
		for(int i = 0; i < BALLOON_SOUNDS; i++) {
			if(balloonPoppingSound[i] != null) {
				balloonPoppingSound[i].release();
				balloonPoppingSound[i] = null;
			}
		}

		if(panelNumberMap != null) {
			panelNumberMap = null;
		}
		
		if(bannerNumberMap != null) {
			bannerNumberMap = null;
		}

		if(earnSpigosSound != null) {
			earnSpigosSound.release();
			earnSpigosSound = null;
		}
		if(levelCompleteSound != null) {
			levelCompleteSound.release();
			levelCompleteSound = null;
		}
		if(levelCompleteAllClearedSound != null) {
			levelCompleteAllClearedSound.release();
			levelCompleteAllClearedSound = null;
		}
		if(gameOverSound != null) {
			gameOverSound.release();
			gameOverSound = null;
		}
		
		basePaint = null;
		balloonImageIds = null;
		balloonImageHighlightIds = null;
		balloonImages = null;
		balloonImagesHighlights = null;
		splashImage = null;
		bgSummerImage = null;
		bgAutumnImage = null;
		bgWinterImage = null;
		bgSpringImage = null;
		levelBox = null;
		timeBox = null;
		brariroBox = null;
		panelFontImage = null;
		bannerFontImage = null;
		brariroCoinImage = null;
		levelTextImage = null;
		timeDividerImage = null;

		bannerLevelTextImage = null;
		bannerGameOverTextImage = null;
		
		flyingBirdImageIds = null;
		flyingBirdImages = null;
		bannerImageIds = null;
		bannerImages = null;
		bannerShadowImageIds = null;
		bannerShadowImages = null;
		
		
		SingletonHolder.INSTANCE = null;
		mRandom = null;
		mExReporter=null;
	}
	
	/**
	 * Slices a font strip into one bitmap per character. A column is clean when every pixel has
	 * zero alpha. A glyph ends where a run of at least two clean columns is followed by ink, or at
	 * the last column, so a lone transparent column stays inside a glyph. The map's current size
	 * picks the next character of glyphChars, so the map should start empty, and slicing stops
	 * once every character has a bitmap.
	 */
	private final void cutAtEachTransparentColumnPair(Bitmap aSrcBmp, String glyphChars, int spaceWidth,
			HashMap<Character, Bitmap> destMap) {
		final int columsNeededForCut = 2;
		int width = aSrcBmp.getWidth();
		int height = aSrcBmp.getHeight();

		int left = 0;
		int right = -1;
		int lastUncleanColumnSeen = -1;
		int cleanColumnsInRow = 0;
		boolean uncleanColumnSeen = false;

		for (int x = 0; x < width; x++) {
			boolean lastColumn = (x == width - 1);

			boolean cleanColumn = true;
			for (int y = 0; y < height; y++) {
				int pixel = aSrcBmp.getPixel(x, y);
				// Only the alpha byte is tested, so a fully transparent pixel of any color counts
				// as clean.
				if ((pixel & 0xff000000) != 0) {
					cleanColumn = false;
					break;
				}
			}
			if (cleanColumn == true) {
				if (cleanColumnsInRow == 0)
					right = x;
				cleanColumnsInRow++;
			} else {
				lastUncleanColumnSeen = x;
			}

			if (cleanColumn == false || lastColumn) {
				// Worked case: ink in columns 1-2, clean in 3-4, ink at 5. At x=5 the run count is
				// 2 and ink was already seen, so the slice runs from left 1 to right 3, a width of
				// 2, and left moves to 5 for the next glyph.
				if (((cleanColumnsInRow >= columsNeededForCut) || lastColumn) && uncleanColumnSeen == true) {
					if (lastColumn) {
						// At the last column, if it is clean the glyph ends after the last ink
						// column. With clean columns 7-9 after ink at 5-6, lastUncleanColumnSeen
						// is 6, so right is 7 and the final slice is columns 5-6; if the last
						// column has ink, it is kept in the slice.
						right = (cleanColumn == true) ? lastUncleanColumnSeen + 1 : x + 1;
					}

					if (destMap.size() >= glyphChars.length()) {
						return;
					}

					char currentChar = glyphChars.charAt(destMap.size());
					if (currentChar == ' ') {
						continue;
					}

					Bitmap cutBitmap = Bitmap.createBitmap(aSrcBmp, left, 0, right - left, height);
					destMap.put(
							new Character(currentChar),
							cutBitmap);
					left = x;
				}
				// The first ink column starts the first glyph, which skips any transparent margin
				// on the left.
				if(uncleanColumnSeen == false) {
					left = x;// first char begins
				}
				uncleanColumnSeen = true;
				// Every ink column resets the run, so a single clean column between ink columns
				// never causes a cut.
				cleanColumnsInRow = 0;
			}
		}
		// The blank bitmap is mapped both to the ordinary space and to the no-break space, char
		// 160, so text with either one shows a gap of spaceWidth pixels.
		if(spaceWidth > 0) {
			Bitmap spaceBitmap = Bitmap.createBitmap(spaceWidth, height, Bitmap.Config.ARGB_8888);
			destMap.put(new Character(' '), spaceBitmap);
			destMap.put(new Character((char)160), spaceBitmap);
		}
	}
	
	private final static Character zero = Character.valueOf('0');
	private final static Character one = Character.valueOf('1');
	private final static Character two = Character.valueOf('2');
	private final static Character three = Character.valueOf('3');
	private final static Character four = Character.valueOf('4');
	private final static Character five = Character.valueOf('5');
	private final static Character six = Character.valueOf('6');
	private final static Character seven = Character.valueOf('7');
	private final static Character eight = Character.valueOf('8');
	private final static Character nine = Character.valueOf('9');
	
	/**
	 * Maps 0 to 9 onto shared Character constants, so 7 gives '7', for looking up digit glyphs in
	 * the number maps; any other value gives null.
	 */
	public final Character cnvInt2Char(int someDigit) {
		Character result = null;
		//if it's not a single digit between 0 and 9 return null
		if(someDigit < 0 || someDigit > 9) {
			return result;
		}
		switch (someDigit) {
		case 0:
			result = zero;
			break;
		case 1:
			result = one;
			break;
		case 2:
			result = two;
			break;
		case 3:
			result = three;
			break;
		case 4:
			result = four;
			break;
		case 5:
			result = five;
			break;
		case 6:
			result = six;
			break;
		case 7:
			result = seven;
			break;
		case 8:
			result = eight;
			break;
		case 9:
			result = nine;
			break;

		default:
			break;
		}
		return result;
	}

	
}

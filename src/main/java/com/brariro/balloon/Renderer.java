/*
 * Draws each frame onto a Canvas according to GameModel's state. It layers the season background,
 * every entity representation from RepresentationManager, the time, level and spigos panels, and a
 * banner during level and game-over transitions. Panel digits are cached as bitmaps from
 * ResourceManager and looked up again only when their value changes. init must run before drawing,
 * because it fetches the managers and creates the banner; cleanup drops them again. It also plays
 * the game's sounds from ResourceManager on request.
 */
package com.brariro.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;

public class Renderer {

	public static Vibrator vibrator;

	/*
	 * true once the banner has been set up for the current game
	 */
	private boolean setup;

	private ResourceManager mResMngr;
	private RepresentationManager mRepMngr;
	private Banner mBanner;
	
	/*
	 * used for state of non-scrolling panels
	 */
	private int secondsPlayed;

	/**
	 * Level whose digit bitmaps are cached; -1 never matches a real level, so the first
	 * drawGameLevelNumber call always looks them up.
	 */
	private int currentLevel;
	
	/**
	 * Timer digits whose bitmaps are cached, each starting at -1 so the first timer draw fills
	 * every bitmap.
	 */
	private int tensMinutesInt;
	private int onesMinutesInt;
	private int tensSecondsInt;
	private int onesSecondsInt;
	
	/**
	 * Spigos count whose digit bitmaps are cached, -1 until first drawn.
	 */
	private int spigosInt;
	
	public int getSecondsPlayed()
	{
		return secondsPlayed;
	}
	
	/**
	 * Set once the game-over banner has finished so it is not animated again; doSetup clears it
	 * for the next game.
	 */
	private boolean banner_gameover_displayed;
	
	/**
	 * Each bitmap stays null until its value is first drawn or, for the background, until
	 * setBackgroundBitmap picks a season.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap tensLevelNumberBitmap;
	private Bitmap onesLevelNumberBitmap;
	private Bitmap tensMinutesBitmap;
	private Bitmap onesMinutesBitmap;
	private Bitmap tensSecondsBitmap;
	private Bitmap onesSecondsBitmap;
	private Bitmap hundredsSpigosBitmap;
	private Bitmap tensSpigosBitmap;
	private Bitmap onesSpigosBitmap;

	/*
	 * Singleton
	 */
	private static class SingletonHolder {
		/**
		 * The holder class is loaded, and the single instance built, on the first getInstance
		 * call.
		 */
		static final Renderer INSTANCE = new Renderer();
	}

	private Renderer() {
		
		/*
		 * levelnumber
		 */
		currentLevel = -1;

		tensMinutesInt = -1;
		onesMinutesInt = -1;
		tensSecondsInt = -1;
		onesSecondsInt = -1;
		
		spigosInt = -1;
		
		/*
		 * banner state
		 */
		banner_gameover_displayed = false;
		
		backgroundBitmap = null;
		tensLevelNumberBitmap = null;
		onesLevelNumberBitmap = null;
		tensMinutesBitmap = null;
		onesMinutesBitmap = null;
		tensSecondsBitmap = null;
		onesSecondsBitmap = null;
		hundredsSpigosBitmap = null;
		tensSpigosBitmap = null;
		onesSpigosBitmap = null;
		
		setup = false;
	}

	public static Renderer getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Must run before any draw or sound call, because every drawing and sound method reads
	 * resources through mResMngr; RepresentationManager.init calls it.
	 */
	public final void init() {
		mResMngr = ResourceManager.getInstance();
		mRepMngr = RepresentationManager.getInstance();

		// instantiate banner
		mBanner = new Banner();
	}

	/**
	 * Called only from the STATE_STARTING branch of draw; it re-arms the game-over banner for the
	 * new game.
	 */
	private void doSetup() {
		// setup banner
		mBanner.init();
		
		banner_gameover_displayed=false;
	}

	/**
	 * A season that matches no case leaves the previous background in place.
	 */
	public final void setBackgroundBitmap(int season) {
		switch (season) {
		case Level.SEASON_SPRING:
			backgroundBitmap = mResMngr.bgSpringImage;
			break;
		case Level.SEASON_SUMMER:
			backgroundBitmap = mResMngr.bgSummerImage;
			break;
		case Level.SEASON_AUTUMN:
			backgroundBitmap = mResMngr.bgAutumnImage;
			break;
		case Level.SEASON_WINTER:
			backgroundBitmap = mResMngr.bgWinterImage;
			break;
		default:
			break;
		}
	}

	private final void drawBackground(Canvas canvas) {
		// Nothing is drawn until a season has set the bitmap; x_offset places it at the left edge
		// of the clipped play area.
		if (backgroundBitmap != null)
			canvas.drawBitmap(backgroundBitmap, LevelResource.x_offset, 0,
					null);
	}

	private final void drawGameTimer(Canvas canvas) {
		
		int nextLetterPos;
		int tmpTensMinutes, tmpOnesMinutes;
		int tmpTensSeconds, tmpOnesSeconds;
		Character strLetter;
				
		
		// Whole seconds from the timer; e.g. 754321 ms gives 754 s, split below into minute digits
		// 1, 2 and second digits 3, 4.
		secondsPlayed=(int)(GameModel.mGameTimer.currentMs/1000);

		tmpTensMinutes=((secondsPlayed/60)/10);
		tmpOnesMinutes=((secondsPlayed/60)%10);

		tmpTensSeconds=((secondsPlayed%60)/10);
		tmpOnesSeconds=((secondsPlayed%60)%10);

		// Past 99 minutes only the last digit of the tens is kept, e.g. 125 minutes gives tens 12,
		// reduced to 2, so the timer shows 25.
		if(tmpTensMinutes>9)
			tmpTensMinutes=(tmpTensMinutes-(10*((int) Math.ceil(tmpTensMinutes/10))));
		
		
		// Each digit's bitmap is swapped only when that digit changes, so most frames skip the map
		// lookups.
		if(tensMinutesInt!=tmpTensMinutes)
		{
			tensMinutesInt=tmpTensMinutes;
			strLetter=mResMngr.cnvInt2Char(tensMinutesInt);
			tensMinutesBitmap = mResMngr.panelNumberMap.get(strLetter);			
		}
		
		if(onesMinutesInt!=tmpOnesMinutes)
		{
			onesMinutesInt=tmpOnesMinutes;
			strLetter=mResMngr.cnvInt2Char(onesMinutesInt);
			onesMinutesBitmap = mResMngr.panelNumberMap.get(strLetter);			
		}
		
		if(tensSecondsInt!=tmpTensSeconds)
		{
			tensSecondsInt=tmpTensSeconds;
			strLetter=mResMngr.cnvInt2Char(tensSecondsInt);
			tensSecondsBitmap = mResMngr.panelNumberMap.get(strLetter);			
		}
		
		if(onesSecondsInt!=tmpOnesSeconds)
		{
			onesSecondsInt=tmpOnesSeconds;
			strLetter=mResMngr.cnvInt2Char(onesSecondsInt);
			onesSecondsBitmap = mResMngr.panelNumberMap.get(strLetter);			
		}
		
		canvas.drawBitmap(mResMngr.timeBox, (LevelResource.pos_x_time_box), (LevelResource.pos_y_top_box), null);
		
		/*
		 * Calculate position of minutes and seconds depending on their number of digits
		 */	
		nextLetterPos=(LevelResource.pos_x_time_mins_image);
		// Digits are right-aligned: the ones digit sits at a fixed x and each higher digit is
		// placed to its left by that digit's own width.
		canvas.drawBitmap(onesMinutesBitmap, nextLetterPos, LevelResource.pos_y_misc_images, null);
				
		// The tens of minutes is hidden when zero, while the tens of seconds is always drawn, so
		// 65 s shows minutes 1 and seconds 05.
		if(tensMinutesInt>0)
		{
			nextLetterPos-=tensMinutesBitmap.getWidth();
			canvas.drawBitmap(tensMinutesBitmap, nextLetterPos, LevelResource.pos_y_misc_images, null);			
		}
		
		nextLetterPos=(LevelResource.pos_x_time_secs_image);
		canvas.drawBitmap(onesSecondsBitmap, nextLetterPos, LevelResource.pos_y_misc_images, null);
		
		nextLetterPos-=tensSecondsBitmap.getWidth();
		canvas.drawBitmap(tensSecondsBitmap, nextLetterPos, LevelResource.pos_y_misc_images, null);

	}

	
	private final void drawGameLevelNumber(Canvas canvas) {

		int nextLetterPos;
		int tensLevelDigitInt,onesLevelDigitInt;
		Character strTensLevelLetter,strOnesLevelLetter;
		
		// Digits are recomputed only when GameModel's level differs from the cached one.
		if(GameModel.currentLevel!=currentLevel)
		{
			currentLevel=GameModel.currentLevel;
			tensLevelDigitInt=currentLevel/10;
			onesLevelDigitInt=currentLevel%10;
			
			strTensLevelLetter=mResMngr.cnvInt2Char(tensLevelDigitInt);
			strOnesLevelLetter=mResMngr.cnvInt2Char(onesLevelDigitInt);
			//ones
			onesLevelNumberBitmap = mResMngr.panelNumberMap.get(strOnesLevelLetter);
			//tens
			tensLevelNumberBitmap = mResMngr.panelNumberMap.get(strTensLevelLetter);
		}
		
		canvas.drawBitmap(mResMngr.levelBox, (LevelResource.pos_x_level_box),
				(LevelResource.pos_y_top_box), null);
		
		/*
		 * Render Level number
		 */
		
		nextLetterPos=(LevelResource.pos_x_levelletter_images);
		canvas.drawBitmap(onesLevelNumberBitmap, nextLetterPos, LevelResource.pos_y_letter_images, null);
				
		// Levels below 10 show a single digit; e.g. level 7 draws only 7, while level 12 draws 2
		// and then 1 to its left.
		if((currentLevel/10)>0)
		{
			nextLetterPos-=tensLevelNumberBitmap.getWidth();
			canvas.drawBitmap(tensLevelNumberBitmap, nextLetterPos, LevelResource.pos_y_letter_images, null);			
		}
		
	}

	private final void drawGameSpigos(Canvas canvas) {
		
		int nextLetterPos;
		Character strHundredsSpigosLetter;
		Character strTensSpigosLetter;
		Character strOnesSpigosLetter;
		
		// Hundreds is spigos/100 and ones is spigos%10; the tens digit subtracts 100 times the
		// hundreds character's numeric value before dividing by ten.
		if(spigosInt!=GameModel.spigos)
		{
			spigosInt=GameModel.spigos;
			strHundredsSpigosLetter=mResMngr.cnvInt2Char(spigosInt/100);
			strTensSpigosLetter=mResMngr.cnvInt2Char((spigosInt-Character.getNumericValue(strHundredsSpigosLetter.charValue())*100)/10);
			strOnesSpigosLetter=mResMngr.cnvInt2Char(spigosInt%10);
			
			//hundreds digit
			hundredsSpigosBitmap = mResMngr.panelNumberMap.get(strHundredsSpigosLetter);
			//tens
			tensSpigosBitmap = mResMngr.panelNumberMap.get(strTensSpigosLetter);
			//ones
			onesSpigosBitmap = mResMngr.panelNumberMap.get(strOnesSpigosLetter);
		}
		
		canvas.drawBitmap(mResMngr.brariroBox, (LevelResource.pos_x_spigos_box),
				(LevelResource.pos_y_top_box), null);
	
		/*
		 * Render spigos count...
		 */
		
		nextLetterPos=(LevelResource.pos_x_spigosletter_images);
		canvas.drawBitmap(onesSpigosBitmap, nextLetterPos, LevelResource.pos_y_letter_images, null);
		
		// Higher digits appear only when the count needs them, so 7 shows one digit and 245 shows
		// three.
		if(spigosInt>9)
		{
			nextLetterPos-=tensSpigosBitmap.getWidth();
			canvas.drawBitmap(tensSpigosBitmap, nextLetterPos, LevelResource.pos_y_letter_images, null);			
		}
		
		if(spigosInt>99)
		{
			nextLetterPos-=hundredsSpigosBitmap.getWidth();
			canvas.drawBitmap(hundredsSpigosBitmap, nextLetterPos, LevelResource.pos_y_letter_images, null);			
		}
		
	}
	
	/**
	 * Clips to the 480x320 play area at x_offset. States other than starting, running, next
	 * level, game over and main menu draw nothing.
	 */
	public final void draw(Canvas canvas) {
				
		//clipping level area to avoid ghosting with other levels or panels
		canvas.clipRect(LevelResource.x_offset, 0, LevelResource.x_offset + 480,
				320);

		// Layers are drawn back to front, so the panels cover the entities and the banner covers
		// everything.
		switch (GameModel.getGameState()) {
		case GameModel.STATE_STARTING:

			/*
			 * Set up the banner once per game.
			 */
			if (!setup) {
				// Only the banner needs per-game setup; the flag is cleared again when the
				// game-over banner finishes or on cleanup.
				doSetup();
				setup = true;
			}
			
			// secondsPlayed reads -1 until the first frame that draws the timer recomputes it.
			secondsPlayed=-1;
			break;

		case GameModel.STATE_RUNNING:
			
			drawBackground(canvas);
			/*
			 * Draw all visible entities except for banner.
			 */
			mRepMngr.drawRepresentations(canvas);


			/*
			 * calculate time in minutes and seconds. 
			 * Update representation if value changed
			 * Draw the gametimer.
			 * 
			 */
			drawGameTimer(canvas);
			
			/*
			 * Draw the level number 
			 */
			drawGameLevelNumber(canvas);
			
			
			/*
			 * Draw the spigos
			 */
			drawGameSpigos(canvas);
			break;
		case GameModel.STATE_PREP_NEXTLVL:

			drawBackground(canvas);
			
			/*
			 * Draw all entities except for banner.
			 */
			mRepMngr.drawRepresentations(canvas);

			drawGameTimer(canvas);
			
			drawGameLevelNumber(canvas);
			
			drawGameSpigos(canvas);

			/*
			 * Draw banner. 
			 */
			if (mBanner.updateAnimation()) {
				// While updateAnimation returns true the banner is still moving and announces the
				// next level, one past the current; the first false frame resets it and tells
				// GameModel the transition is done.
				mBanner.drawNextLevel(canvas, currentLevel+1);
			} else {

				mBanner.resetPos();
				GameModel.reportLevelTransitionDone();
			}
			break;
		case GameModel.STATE_OVER:

			drawBackground(canvas);

			/*
			 * Draw all entities except for banner.
			 */
			mRepMngr.drawRepresentations(canvas);

			drawGameTimer(canvas);
			
			drawGameLevelNumber(canvas);
			
			drawGameSpigos(canvas);

			/*
			 * Draw banner. 
			 */
			if(banner_gameover_displayed==false)
			{
				// Runs only until the game-over banner finishes; the first frame where
				// updateAnimation returns false resets it, reports the transition and stops this
				// branch for later frames.
				if (mBanner.updateAnimation()) {
					mBanner.drawGameOver(canvas);
				} else {

					mBanner.resetPos();
					GameModel.reportGameOverTransitionDone();
					banner_gameover_displayed = true;
					// Clearing setup makes the next STATE_STARTING run doSetup again, which
					// re-arms this banner.
					setup = false;
				}
			}
			
			
			break;
		// The main menu shows the scene and panels with no banner.
		case GameModel.STATE_MAINMENU:

			drawBackground(canvas);

			/*
			 * Draw all entities except for banner.
			 */
			mRepMngr.drawRepresentations(canvas);

			drawGameTimer(canvas);
			
			drawGameLevelNumber(canvas);
			
			drawGameSpigos(canvas);			
			
			break;

		} // end of switch GameState

	} // end of draw

	/*
	 * play sound pool depending on parameter
	 */
	
	public void playPoppingSounds(int poppingCount) {

		// Counts 2, 3 and 4 pick sounds 0, 1 and 2, any count of 5 or more picks sound 3, and
		// smaller counts play nothing.
		if (poppingCount == 2) {
			// A sound already playing is rewound to its start instead of being started again.
			if (mResMngr.balloonPoppingSound[0].isPlaying()) {
				mResMngr.balloonPoppingSound[0].seekTo(0);
			} else {
			mResMngr.balloonPoppingSound[0].start();
			}

		} else if (poppingCount == 3) {
			if (mResMngr.balloonPoppingSound[1].isPlaying()) {
				mResMngr.balloonPoppingSound[1].seekTo(0);
			} else {
			mResMngr.balloonPoppingSound[1].start();
			}

		} else if (poppingCount == 4) {
			if (mResMngr.balloonPoppingSound[2].isPlaying()) {
				mResMngr.balloonPoppingSound[2].seekTo(0);
			} else {
			mResMngr.balloonPoppingSound[2].start();
			}

		} else if (poppingCount >= 5) {
			if (mResMngr.balloonPoppingSound[3].isPlaying()) {
				mResMngr.balloonPoppingSound[3].seekTo(0);
			} else {
			mResMngr.balloonPoppingSound[3].start();
			}
		}

	}

	/**
	 * Rewinds the sound when it is already playing, so a quick repeat restarts it.
	 */
	public void playSpigosEarnedSound() {
		if (mResMngr.earnSpigosSound.isPlaying()) {
			mResMngr.earnSpigosSound.seekTo(0);
		} else {
		mResMngr.earnSpigosSound.start();
		}
	}

	public void playLevelCompleteSound() {
		mResMngr.levelCompleteSound.start();
	}

	public void playLevelCompleteAllClearedSound() {
		mResMngr.levelCompleteAllClearedSound.start();
	}

	public void playGameOverSound() {
		mResMngr.gameOverSound.start();
	}

	/**
	 * After this, init must run again before draw, since the managers and banner are null.
	 */
	public void cleanup() {
		setup = false;

		mResMngr = null;

		mRepMngr = null;

		mBanner = null;
	}
}

package com.brariro.balloon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/** The Main application
 * 
 * Displays the main activity
 *
 */
public class Balloon extends Activity {

	private MediaPlayer introSoundPlayer;
	// Log system exceptions
	protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);
	
	// Views
	private ImageView mSplash1;
	private ImageView mSplash2;
	private ImageView mHigscore;
	
	private GameView mGameView;
	private AdView mAdView;
	private HelpDialog helpDialog;
	private GameThread mGameThread;
	// The context for this
	Context mContext;

	// Used with synchronized() block, hence a simple object is enough.
	private Object mShutdownMutex;

	/**
	 * Static, so this Handler is bound to the Looper of the thread that loads the class; onDestroy
	 * removes the runnables that this activity posted.
	 */
	private static Handler mHandler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Hook up the system with the uncaught exception handler
		mDamageReport.run();
		// Set as the default for every thread, so uncaught exceptions on the game thread also
		// reach mDamageReport.
		Thread.setDefaultUncaughtExceptionHandler(mDamageReport);
		
		// Give hook to resource manager to report damages (OOB for example)
		ResourceManager.getInstance().registerDamageReporter(mDamageReport);
        
        // The hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
        mContext = this;
        // Start BG sound service we use for ambient sound effects
        startService(new Intent(this, BalloonService.class));
        
    	// The layout has to be set before the findViewById calls below, or they return null.
    	setContentView(R.layout.main);
    	// Create the gameview
        mGameView = (GameView) findViewById(R.id.game_view);
        mAdView = (AdView) findViewById(R.id.ad_view);
        
        
        // Save reference to the thread
        mGameThread = GameThread.getInstance();
        // Save reference to the mutex object
        mShutdownMutex = mGameView.mShutdownMutex;
        // Set reference to adview
        mGameView.setImageView(mAdView);
        // Create help
        helpDialog = new HelpDialog(this);
        
        // Intro screens
        mSplash1 = (ImageView) findViewById(R.id.splash1_view);
        mSplash2 = (ImageView) findViewById(R.id.splash2_view);
        mHigscore = (ImageView) findViewById(R.id.highscore_view);
        
        // Setup intro screens
        mHandler.postDelayed(splash2splash, GameData.SPLASH1_DISPLAY_LENGTH);
    	
        // Start sound
        // MediaPlayer.create returns a prepared player, so start() can follow directly.
        introSoundPlayer = MediaPlayer.create(getBaseContext(), R.raw.balloon_intro);
		introSoundPlayer.start();
        
		// Store to instance state data if it is provided
		if(savedInstanceState != null) {
			// A clone keeps a separate Bundle in GameData, which onPause, onResume and
			// onSaveInstanceState read or clear later.
			GameData.savedInstanceState = (Bundle)savedInstanceState.clone();
		}
		
    } // onCreate    
    
 @Override
    protected void onPause() {
        super.onPause();
        
        if(introSoundPlayer != null) {
			if(introSoundPlayer.isPlaying()) {
				introSoundPlayer.stop();
			}
		}
        
        // The mutex is the one GameView holds, so pausing cannot interleave with its shutdown of
        // the thread.
        synchronized (mShutdownMutex) {
			// Pause using internal methods because these
			// might be called from instance state saving etc.
			mGameThread.pauseGameThread();
		}
        
        // If instancestate is NOT 'saved' do it now
    	if(GameData.savedInstanceState.isEmpty()) {
    		// This saves only while no state is held yet, so a bundle already filled earlier is
    		// not overwritten.
    		GameModel.saveState(GameData.savedInstanceState);
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Renderer.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Recreate a finished thread, or resume a paused one
		if(mGameThread.getState() == Thread.State.TERMINATED) {
			// A terminated Thread cannot be restarted, so a new one is created and the model goes
			// back to uninitialized, which waits for level initialisation.
			mGameThread = mGameView.createThread(mGameView.getHolder());
			// The new thread works with a new ResourceManager, which needs the damage reporter too
			ResourceManager.getInstance().registerDamageReporter(mDamageReport);
			GameModel.setState(GameModel.STATE_UNINITIALIZED);
			mGameView.startThread();
		}
		else if(mGameThread.getState() == Thread.State.WAITING) {
			// A waiting thread was paused in onPause, so the thread and the model are both
			// resumed.
			mGameThread.resumeGameThread();
			GameModel.resumeGame();
			// Clear the instancestate bundle because we already use the active game instance
			GameData.savedInstanceState.clear();
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
    	super.onSaveInstanceState(outBundle);
    	
    	synchronized (mShutdownMutex) {
    		// Save only if nothing is stored yet and the game thread has not been started
	    		if((GameData.savedInstanceState.isEmpty()) && (mGameThread.getState() == Thread.State.NEW)) {
	    			// This writes into the framework's bundle and keeps a clone, so later calls
	    			// see a non-empty bundle and skip saving.
	    			GameModel.saveState(outBundle);
	    			// Store to bundle for the next time
	    			GameData.savedInstanceState = (Bundle)outBundle.clone();
	    		}
			else {
				outBundle.putAll(GameData.savedInstanceState);
			}
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This pairs with startService in onCreate.
		stopService(new Intent(this, BalloonService.class));
		
		mHandler.removeCallbacks(splash2splash);
		mHandler.removeCallbacks(hideSplash);
		mHandler.removeCallbacks(cleanIntroScreens);
		
		if(introSoundPlayer != null) {
			// After release the player is nulled, so the check in onPause skips it.
			introSoundPlayer.release();
			introSoundPlayer = null;
		}
		
		// Clear the saved instancestate bundle all game data dies also
		GameData.savedInstanceState.clear();

	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);	    
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
	    switch (item.getItemId()) {
	    	case R.id.menu_quit:
	    		// Shutdown the game view
	    		mGameView.onMenuinput(InputObject.ACTION_MENU_QUITGAME);
	    		// The quit input reaches the game view before finish(); the controller accepts it
	    		// only in the options menu and main menu states.
	    		finish();
				res = true;
	    		break;
	    	case R.id.menu_options:
	    		startActivity(new Intent(this, Prefs.class));
				res = true;
	    		break;
	    	case R.id.menu_help:
	    		// The help input is taken by the controller only in the options menu state.
	    		mGameView.onMenuinput(InputObject.ACTION_MENU_HELP);
	    		helpDialog.show();
				res = true;
	    		break;
	    }
	    return res;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Opening the menu moves the model from running, next level or game over to the options
		// menu state. Closing it in onOptionsMenuClosed restores the previous state.
		mGameView.onMenuinput(InputObject.ACTION_MENU_OPENOPTIONSMENU);
		return true;
	}

	@Override
	public void onOptionsMenuClosed (Menu menu) {
		mGameView.onMenuinput(InputObject.ACTION_MENU_CLOSEOPTIONSMENU);
	}
	
	/**
	 * This is the first intro step, posted 3000 ms after onCreate. It slides splash1 out and
	 * brings splash2 and the high score in, then schedules hideSplash 6000 ms later.
	 */
	private Runnable splash2splash = new Runnable() {
		public void run() {
			Animation inRight, outLeft;
			inRight = AnimationUtils.loadAnimation(mContext, R.anim.trans_infromright);
			outLeft = AnimationUtils.loadAnimation(mContext, R.anim.trans_outtoleft);
			
			mSplash1.startAnimation(outLeft);
			mSplash1.setVisibility(View.GONE);
			mSplash2.startAnimation(inRight);
			mHigscore.startAnimation(inRight);
			mHandler.postDelayed(hideSplash, GameData.SPLASH2_DISPLAY_LENGTH);
		}
	};

	private Runnable hideSplash = new Runnable() {
		public void run() {
			Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.alpha_fadeout);
			mSplash2.startAnimation(fadeout);
			mHigscore.startAnimation(fadeout);
			mSplash2.setVisibility(View.GONE);
			mHigscore.setVisibility(View.GONE);
			// This input marks the end of the intro; in the main menu state the controller then
			// starts the game.
			mGameView.onMenuinput(InputObject.ACTION_MENU_NEWGAME);
			
			mHandler.postDelayed(cleanIntroScreens, 6000);			
		}
	};
	
	/**
	 * This runs 6000 ms after hideSplash, once the fades are over, and drops the bitmaps so the
	 * views no longer hold them.
	 */
	private Runnable cleanIntroScreens = new Runnable() {
		public void run() {
			mSplash1.setImageBitmap(null);
			mSplash2.setImageBitmap(null);
			mHigscore.setImageBitmap(null);
		}
	};
	
}

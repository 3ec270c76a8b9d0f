package com.brariro.balloon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/** Controls game logic
 * 
 *  This is main controlling class
 *
 */
public class BalloonController {

	private Context mContext; // Needed with BalloonService
	
	private BalloonInputPipe mInputPipe;
	private InputObject currentInput;
	
	private GameThread mGameThread;
	
	private EntityManager mEntityMngr;
	private ResourceManager mResMngr;
	
	private Handler mHandler;
	private Object inputMutex;
	
	private static boolean disablePowerSave = false;
	
	/**
	 * The tick runs on the thread that constructed this controller, because mHandler is created
	 * there.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Wake up the game thread once a second
			if(mGameThread!= null) {
				mGameThread.wakeupThread();
			}
			// Re-posting keeps the tick going. stopPeriodicTasks removes it, and cleanup nulls
			// mHandler, which ends the chain on the next run.
			if(mHandler!= null) {
				mHandler.postDelayed(mUpdateTimeTask, 1000);
			}
		}
	};	
	
	private int prevInputX;
	private int prevInputY;
	
	private BalloonEntity tempBalloon;
	
	public BalloonController(Context m_context, BalloonInputPipe inputPipe, EntityManager entityMngr, ResourceManager resMngr, HighScore lvlHighscore, GameThread thread) {
		mInputPipe = inputPipe;
		mEntityMngr = entityMngr;
		mResMngr = resMngr;
		mGameThread = thread;
		inputMutex = mInputPipe.getMutexObject();
		mHandler = new Handler();
		
		GameModel.registerHighScore(lvlHighscore);
		
		// Create link to service
		mContext = m_context;
		// The bind completes asynchronously, so balloonService stays null until onServiceConnected
		// runs. cleanup unbinds.
		mContext.bindService(new Intent(mContext, BalloonService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/** disablePowerSave
	 * 	True keeps the game thread working on every update.
	 */
	public static void disablePowerSave(boolean off) {
		disablePowerSave = off;
	}
	
	/** update
	 * 
	 *  Updates the game state and processes the pending input.
	 */
	public void update() {
		
		// Update the game state
		GameModel.updateState();
		
		// Handle input
		synchronized(inputMutex) {
			// All pending input is drained while the pipe's mutex is held, so feedInput cannot add
			// more until the loop ends.
			while(!mInputPipe.isEmpty()) {
				updateInput();
				// processInput does nothing when updateInput has already discarded the input.
				processInput();
			}
		}
		
		// Keep the thread working while power save is disabled
		if(disablePowerSave) {
			mGameThread.setThreadWork(true);
		}
	}
	
	/** processInput
	 * 
	 * Processes the inputs.
	 * Here, the 'controller' logic is implemented,
	 * i.e. based on current game state from program perspective,
	 * what to do now.
	 * 
	 */
	private void processInput() {
		if(currentInput != null) {
			
			// Based on the user input and gamemode, choose operation to perform...
			switch(GameModel.getGameState()) {
				case GameModel.STATE_UNINITIALIZED:
					// Only a surface change initialises, and its input object is handed to the
					// resource and level init. Other actions are dropped.
					if(InputObject.ACTION_SURFACE_CHANGED == currentInput.action) {
						// Init
						mResMngr.init(currentInput);
						LevelResource.init(currentInput);
						RepresentationLogic.getInstance().init();
						
						// Add the level to the system
						GameModel.registerLevel(new Level(mEntityMngr));
						
						// This starts the 1000 ms wake-up tick and the ambient sounds; only
						// stopPeriodicTasks ends them.
						startPeriodicTasks();

						GameModel.registerTimer();

						// If we have a saved instance state, possibly we need to replay the level
						if(!GameData.savedInstanceState.isEmpty()) {
							// A non-empty saved bundle goes straight to starting. Otherwise the main
							// menu state waits for the new game input from the end of the intro.
							GameModel.setState(GameModel.STATE_STARTING);

						}
						else {
							GameModel.setState(GameModel.STATE_MAINMENU);
						}
					}
					break;
				case GameModel.STATE_OPTIONSMENU:
					// Menu is open, go back to the previous state when it closes
					if(InputObject.ACTION_MENU_CLOSEOPTIONSMENU == currentInput.action) {
						GameModel.setPrevState();
					}
					break;
				case GameModel.STATE_RUNNING:
					// Player can move and remove entities
					if(GameModel.inputAllowed()) {
						switch(currentInput.action) {
							case InputObject.ACTION_TOUCH_DOWN:
							case InputObject.ACTION_TOUCH_MOVE:
								if(InputObject.ACTION_TOUCH_DOWN == currentInput.action) {
									tempBalloon = RepresentationManager.getBalloon(currentInput.x, currentInput.y);
								}
								else {
									// A drag re-queries only after moving more than 2 in x or 10
									// in y since the last hit. From (100,50) to (101,58) the
									// previous balloon is kept.
									if((Math.abs(currentInput.x - prevInputX) > 2)
										|| ((Math.abs(currentInput.y - prevInputY) > 10))) {
										tempBalloon = RepresentationManager.getBalloon(currentInput.x, currentInput.y);
									}
								}
								if(tempBalloon != null) {
									// The reference point moves only on a hit, so the thresholds
									// are measured from the last balloon found.
									prevInputX = currentInput.x;
									prevInputY = currentInput.y;
									// Highlight balloons within the dragged area
									GameModel.highlightBalloons(tempBalloon);
								}
								else {
									// Cancel highlights if dragged out
									GameModel.cancelHighlightedBalloons();
								}
								break;
							case InputObject.ACTION_TOUCH_UP:
								// Pop balloons if being dragged as valid
								tempBalloon = RepresentationManager.getBalloon(currentInput.x, currentInput.y);
								if(tempBalloon != null) {
									GameModel.popHighlightedBalloons();
								}
								else {
									// Reset all balloons if released outside
									GameModel.cancelHighlightedBalloons();
								}
							break;
						}
					}
					// This is checked even when inputAllowed() is false, so opening the menu
					// always pauses.
					if(InputObject.ACTION_MENU_OPENOPTIONSMENU == currentInput.action) {
						// Pause
						GameModel.setState(GameModel.STATE_OPTIONSMENU);
					}
					break;
				case GameModel.STATE_PREP_NEXTLVL:
					// Power save is re-enabled before pausing, so update() stops forcing
					// setThreadWork(true).
					if(InputObject.ACTION_MENU_OPENOPTIONSMENU == currentInput.action) {
						// Re-enable power save
						disablePowerSave(false);
						GameModel.setState(GameModel.STATE_OPTIONSMENU);
					}
					break;
				case GameModel.STATE_OVER:
					if(InputObject.ACTION_MENU_OPENOPTIONSMENU == currentInput.action) {
						// Re-enable power save
						disablePowerSave(false);
						GameModel.setState(GameModel.STATE_OPTIONSMENU);
					}
					break;
				case GameModel.STATE_MAINMENU:
					// Wait for the intro to finish
					if(InputObject.ACTION_MENU_NEWGAME == currentInput.action) {
						GameModel.setState(GameModel.STATE_STARTING);
					}
					break;
				default:
					break;
			}
			// Every handled input goes back to its pool here, and no InputObject is kept between
			// calls.
			discardInput();
		}
	}
	
	private void discardInput() {
		// currentInput must be non-null here. The object returns to the pool it came from.
		currentInput.returnToPool();
		currentInput = null;
	}
	
	private void updateInput() {
		currentInput = mInputPipe.getInput();
		
		if(currentInput != null) {
			// Ignore invalid input based on game state
			switch(GameModel.getGameState()) {
			// Filtering happens per state before processInput. A rejected input is pooled again
			// and currentInput becomes null.
			case GameModel.STATE_UNINITIALIZED:
				// Level not inited yet, so discard all other input
				if(InputObject.EVENT_TYPE_SURFACE != currentInput.eventType) {
					discardInput();
				}
				break;
			// These states pass everything through; processInput then acts only on what each state
			// handles and drops the rest.
			case GameModel.STATE_STARTING:
			case GameModel.STATE_PREP_NEXTLVL:
			case GameModel.STATE_OVER:
			case GameModel.STATE_PAUSED:
				break;
			case GameModel.STATE_OPTIONSMENU:
				// Here only menu input is taken.
				if(InputObject.EVENT_TYPE_MENU != currentInput.eventType) {
					discardInput();
				}
				else if(!((InputObject.ACTION_MENU_NEWGAME == currentInput.action)
							|| (InputObject.ACTION_MENU_QUITGAME == currentInput.action)
							|| (InputObject.ACTION_MENU_HELP == currentInput.action)
							|| (InputObject.ACTION_MENU_CLOSEOPTIONSMENU == currentInput.action))) {
					discardInput();
				}
				break;
			case GameModel.STATE_RUNNING:
				if((InputObject.EVENT_TYPE_MENU != currentInput.eventType)
					&& (InputObject.EVENT_TYPE_TOUCH != currentInput.eventType)) {
					discardInput();
				}
				else if((InputObject.ACTION_TOUCH_DOWN != currentInput.action)
					&& (InputObject.ACTION_TOUCH_UP != currentInput.action)
					&& (InputObject.ACTION_TOUCH_MOVE != currentInput.action)
					&& (InputObject.ACTION_MENU_OPENOPTIONSMENU != currentInput.action)) {
					discardInput();
				}
				break;
			case GameModel.STATE_MAINMENU:
				if(InputObject.EVENT_TYPE_MENU != currentInput.eventType) {
					discardInput();
				}
				else if((InputObject.ACTION_MENU_NEWGAME != currentInput.action)
					&& (InputObject.ACTION_MENU_QUITGAME != currentInput.action)) {
					discardInput();
				}
				break;
			default:
				// An unknown state still discards the input, so the object goes back to the pool.
				Log.e(getClass().getName(), "updateInput()::GameState not handled!");
				discardInput();
				break;
		}
		}
	}

	/** 	Start periodic tasks, like sound playback
	 * 
	 */
	public void startPeriodicTasks()
	{
		// Start update timer's ticking
		mHandler.postDelayed(mUpdateTimeTask, 1000);
		// Start ambient sounds
		try {
			// Any exception, including a service not yet connected, is only logged, and the tick
			// keeps running.
			balloonService.startAmbientSoundsTask();
		} catch (Exception e) {
			Log.e(getClass().getName(), "startPeriodicTasks() " + "- unable to start service: " + e);
		}
	}

	
	/**	Stop periodic/any other notification system tasks
	 * 
	 */	
	public void stopPeriodicTasks()
	{
		// The tick is always removed; stopping the sounds is attempted only while bound.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (balloonService != null) {
			try {
				balloonService.stopAmbientSoundsTask();
				return;
			} catch (RemoteException e) {
				Log.e(getClass().getName(), "stopPeriodicTasks() " + "- unable to stop service: " + e);
			}
		}
	}
	
	public void cleanup() {
		// This pairs with bindService in the constructor. It must run only once, since mContext is
		// nulled afterwards.
		mContext.unbindService(mConnection);
		mContext = null;
		mInputPipe = null;
		mEntityMngr = null;
		mResMngr = null;
		mGameThread = null;
		inputMutex = null;
		mHandler = null;
		
	}
	
	// The balloon background service
	public static IBalloonService balloonService;
	
    /**
     * balloonService is static, so it is shared by every controller; this connection sets it and
     * clears it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
    		// Null service reference
			balloonService = null;
        }
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface gives the AIDL proxy, or the local object when the service runs in the
			// same process.
			balloonService = IBalloonService.Stub.asInterface(service);
		}
    };
}

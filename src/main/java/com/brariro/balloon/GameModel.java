package com.brariro.balloon;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Game state machine kept entirely in static fields. The report* callbacks set flags, and
 * updateState consumes them one step at a time.
 */
public class GameModel
{
	public static final byte STATE_UNINITIALIZED = 0x01;
	public static final byte STATE_STARTING = 0x02;
	public static final byte STATE_OPTIONSMENU = 0x03;
	public static final byte STATE_RUNNING = 0x04;
	public static final byte STATE_PREP_NEXTLVL = 0x05;
	public static final byte STATE_OVER = 0x06;
	public static final byte STATE_MAINMENU = 0x07;
	public static final byte STATE_PAUSED = 0x08;
	
	/**
	 * setState always copies the old value into mPrevState, even when the mode does not change.
	 */
	private static int mState = STATE_UNINITIALIZED;
	private static int mPrevState = STATE_UNINITIALIZED;
	
	public static int currentLevel = 1;
	private static int remainingBalloons = 0;
	public static int spigos = 0;
	
	/**
	 * Holds the currently highlighted group. It is empty when nothing is selected, and it is never
	 * null.
	 */
	private static ArrayList<BalloonEntity> activeBalloons = initActiveBalloons();
		
	private static boolean inputAllowed = false;
	private static int poppedBalloons = 0;
	private static int movingCompleteBalloons = 0;
	
	public static Level mLevel;
	public static GameTimer mGameTimer;
	private static HighScore lvlHighScore;
	
	private static boolean balloonsPopped = false;
	private static boolean balloonsReordered = false;
	private static boolean levelTransitionDone = false;
	private static boolean gameOverTransitionDone = false;
	
	private static boolean poppingBalloons = false;
	private static boolean highlightingBalloons = false;
	
	private static boolean logScore = false;
	
	private static boolean bonusSpigos = false;
	
	public static void registerLevel(Level lvl)
	{
		mLevel = lvl;
	}
	
	public static void registerTimer()
	{
		mGameTimer = new GameTimer(null);
	}
	
	public static void registerHighScore(HighScore highscore)
	{
		lvlHighScore = highscore;
	}
		
	private static ArrayList<BalloonEntity> initActiveBalloons()
	{
		return new ArrayList<BalloonEntity>(GameData.AVG_POPPING_BALLOONS);
	}

	private static void sendStateEventToMultipleBalloons(ArrayList<BalloonEntity> balloonArray, byte stateEvent)
	{
		for (int i=0, size=balloonArray.size(); i<size; i++)
			balloonArray.get(i).putStateEvent(stateEvent);
	}
	
	public static void newGame()
	{
		mGameTimer.reset();
		
		// An empty bundle means a fresh game at level 1 with 0 spigos. After a game over,
		// saveState stores only a dummy key, so every getInt here returns 0. The level then
		// becomes 0 + 1 = 1 with 0 spigos.
		if (GameData.savedInstanceState.isEmpty())
		{
			currentLevel = 1;
			spigos = 0;
		}
		else
		{
			currentLevel = GameData.savedInstanceState.getInt("currentLevel");
			spigos = GameData.savedInstanceState.getInt("spigos");
			
			//need to check if last level was finished or not
			if (GameData.savedInstanceState.getInt("size_i") == 0)
			{
				//reset & get next level, last was finished
				++currentLevel;
				GameData.savedInstanceState.clear();
			}
		}
		
		// createNewLevel returns the balloon count, which pops subtract from.
		remainingBalloons = mLevel.createNewLevel(currentLevel);
		
		checkLevelStatus();
	}
		
	/**
	 * Runs only when no poppable group is left. Fewer than 8 balloons means the level is cleared
	 * (0 also grants the bonus). 8 or more means game over. Otherwise balloonsReordered is
	 * cleared, so the next pop has to finish reordering before input returns.
	 */
	private static void checkLevelStatus()
	{
		if (!mLevel.checkPoppableBalloons())
		{
			if (remainingBalloons < GameData.MAXIMUM_NUMBER_OF_BALLOONS_LEFT_FOR_LEVEL_COMPLETED)
			{
				mLevel.sendEventToGridBalloons(BalloonEntity.EXIT);
				//play a level complete sound
				if (remainingBalloons == 0)
				{
					bonusSpigos = true;
					if (Prefs.getSound(GameView.mContext)) Renderer.getInstance().playLevelCompleteAllClearedSound();
				}
				else
					if (Prefs.getSound(GameView.mContext)) Renderer.getInstance().playLevelCompleteSound();
				
				setState(STATE_PREP_NEXTLVL);
				
				BalloonController.disablePowerSave(true);
			}
			else
			{
				mLevel.sendEventToGridBalloons(BalloonEntity.EXIT);
				
				if (Prefs.getSound(GameView.mContext)) Renderer.getInstance().playGameOverSound();
				
				setState(STATE_OVER);
				logScore = true;
				
				BalloonController.disablePowerSave(true);
			}
		}
		else
		{
			BalloonController.disablePowerSave(false);
			balloonsReordered = false;
		}
	}
	
	/**
	 * Groups under 4 earn nothing. Otherwise the award is round((n-3)/3): 4 gives 0, 5 gives 1, 6
	 * gives 1, 7 gives 1, 8 gives 2.
	 */
	public static int updateSpigos(int numberOfPoppedBalloons)
	{
		int tempSpigos = 0;
		if (numberOfPoppedBalloons >= GameData.MINIMUM_NUMBER_OF_BALLOONS_NEEDED_FOR_SPIGOS)
		{
			tempSpigos = Math.round((numberOfPoppedBalloons-GameData.MINIMUM_NUMBER_OF_BALLOONS_NEEDED_FOR_SPIGOS+1)*GameData.NUMBER_OF_SPIGOS_PER_POPPED_BALLOON);
		}
		
		return tempSpigos;
	}
	
	/**
	 * The keys written here are the ones newGame and GameTimer.reset read back. PREP_NEXTLVL skips
	 * mLevel.saveState, so "size_i" is missing and reads as 0, and newGame advances to the next
	 * level.
	 */
	public static void saveState(Bundle outState)
	{
		//need to handle all possible "pause states" --> present different data and handle different update states
		switch (mState)
		{
			case GameModel.STATE_MAINMENU:
				break;
			case GameModel.STATE_OPTIONSMENU:
			case GameModel.STATE_RUNNING:
			case GameModel.STATE_PAUSED:
				if (poppedBalloons != 0)
				{
					//pop complete - update data structure
					spigos -= updateSpigos(poppedBalloons);
					poppedBalloons = 0;
				}
				outState.putInt("currentLevel", currentLevel);
				outState.putInt("spigos", spigos);
				outState.putInt("secondsPlayed", Renderer.getInstance().getSecondsPlayed());
				
				BalloonController.disablePowerSave(false);
				
				//reset the move counter and bonus spigos
				movingCompleteBalloons = 0;
				bonusSpigos = false;
				
				// Stops the timer and blocks input until resumeGame moves PAUSED back to RUNNING.
				setState(STATE_PAUSED);
				
				mLevel.saveState(outState);
				break;
			case GameModel.STATE_PREP_NEXTLVL:
				outState.putInt("currentLevel", currentLevel);
				outState.putInt("spigos", spigos);
				outState.putInt("secondsPlayed", Renderer.getInstance().getSecondsPlayed());
				
				BalloonController.disablePowerSave(false);
				break;
			case GameModel.STATE_OVER:
				//temp dummy element
				outState.putInt("dummyElement", 0);
				
				BalloonController.disablePowerSave(false);
				break;
		}
	}
	
	/**
	 * Only PAUSED changes state. PREP_NEXTLVL and OVER restart the timer from the saved seconds.
	 */
	public static void resumeGame()
	{
		switch (mState)
		{
			case GameModel.STATE_MAINMENU:
				break;
			case GameModel.STATE_OPTIONSMENU:
				break;
			case GameModel.STATE_RUNNING:
				break;
			case GameModel.STATE_PREP_NEXTLVL:
				mGameTimer.reset();
				break;
			case GameModel.STATE_OVER:
				mGameTimer.reset();
				break;
			case GameModel.STATE_PAUSED:
				setState(STATE_RUNNING);
				break;
		}
	}
	
	/**
	 * Selects the matching neighbour group of the tapped balloon. A group of one is dropped at
	 * once. Tapping a balloon that is already in the group leaves the selection unchanged.
	 */
	public static void highlightBalloons(BalloonEntity balloon)
	{
		//in case there is nothing stored -> start a new addition
			if (activeBalloons.isEmpty())
			{
				activeBalloons.add(balloon);
	
				try
				{
					// If this throws, the list still holds only the tapped balloon. Its size is
					// then 1, so it gets cleared below.
					activeBalloons = mLevel.findMatchingNeighborBalloons(activeBalloons, 0);
				}
				catch (Exception e)
				{
					ResourceManager.getInstance().mExReporter.submit(e);
				}
				
				//test activeBalloons.size() -> only change rep if more than one
				if (activeBalloons.size() > 1) 
				{
					sendStateEventToMultipleBalloons(activeBalloons, BalloonEntity.HIGHLIGHTED);
					BalloonController.disablePowerSave(true);
					highlightingBalloons = true;
				}
				else
				{
					activeBalloons.clear();
					BalloonController.disablePowerSave(false);
				}
			}
			
			//there is already something stored --> check if already selected && modify
			else 
			{
				//already selected -> do nothing (except making sure to keep power save disabled)
				if (activeBalloons.contains(balloon))
				{
					BalloonController.disablePowerSave(true);
				}
							
				//not selected --> clear old stuff && store new
				else
				{
					//section for handling unselecting
					//if there is anything in queue send unselection event to queue first
					sendStateEventToMultipleBalloons(activeBalloons, BalloonEntity.NORMAL);
					//empty list
					activeBalloons.clear();
					
					//normal handling
					//add selected balloon to list
					activeBalloons.add(balloon);
					
					//try to find other selected balloons
					try
					{
						activeBalloons = mLevel.findMatchingNeighborBalloons(activeBalloons, 0);
					}
					catch (Exception e)
					{
						ResourceManager.getInstance().mExReporter.submit(e);
					}
					
					//test activeBalloons.size() -> only change rep if more than one
					if (activeBalloons.size() > 1) 
					{
						sendStateEventToMultipleBalloons(activeBalloons, BalloonEntity.HIGHLIGHTED);
						BalloonController.disablePowerSave(true);
						highlightingBalloons = true;
					}
					else
					{
						activeBalloons.clear();
						BalloonController.disablePowerSave(false);
					}
				}
			}	
	}
	
	//unselects the currently highlighted balloons
	public static void cancelHighlightedBalloons()
	{
		if (!activeBalloons.isEmpty())
		{
			sendStateEventToMultipleBalloons(activeBalloons, BalloonEntity.NORMAL);
			
			//clear out list
			activeBalloons.clear();
			
			BalloonController.disablePowerSave(false);
		}
	}
	
	/**
	 * Input stays blocked until updateState sees the reorder finish.
	 */
	public static void popHighlightedBalloons()
	{
		if (!activeBalloons.isEmpty())
		{
			sendStateEventToMultipleBalloons(activeBalloons, BalloonEntity.POPPING);
			
			//disable input
			inputAllowed = false;
			
			BalloonController.disablePowerSave(true);
			poppingBalloons = true;
		}
	}

	/**
	 * Advances the state machine by one step for the current state.
	 */
	public static final void updateState()
	{
		switch (mState)
		{
			case STATE_MAINMENU:
				break;
			
			case STATE_STARTING:
				newGame();
				GameData.savedInstanceState.clear();
				setState(STATE_RUNNING);
				break;
			
			case STATE_OPTIONSMENU:
				break;
			
			case STATE_RUNNING:
				//used to play a vibration for # balloons highlighted
				if (highlightingBalloons)
				{
					// Vibration strength follows the group size. Anything over 4 uses the
					// 5-balloon pattern.
					final int highlightCount = activeBalloons.size();
					
					if (Prefs.getVibration(GameView.mContext))
					{
						if (highlightCount == 2)
							Renderer.vibrator.vibrate(GameData.vibrate2bal, -1);
						else if (highlightCount == 3)
							Renderer.vibrator.vibrate(GameData.vibrate3bal, -1);
						else if (highlightCount == 4)
							Renderer.vibrator.vibrate(GameData.vibrate4bal, -1);
						else if (highlightCount > 4)
							Renderer.vibrator.vibrate(GameData.vibrate5bal, -1);
					}
					
					highlightingBalloons = false;
				}
				
				if (poppingBalloons)
				{
					final int poppingCount = activeBalloons.size();
					
					if (Prefs.getSound(GameView.mContext)) Renderer.getInstance().playPoppingSounds(poppingCount);
					
					poppingBalloons = false;
				}
				
				//all involved balloons popped -> remove em from list
				if (balloonsPopped)
				{
					//remove popped balloons FROM MAIN LIST
					mLevel.removeFromGrid(activeBalloons);
					
					//send message to all balloons to check new position, if steady state is true -> everything reordered
					if (!mLevel.sendEventToGridBalloons(BalloonEntity.MOVING))
					{
						// No balloon has to move, so no reportMoveComplete will arrive. The
						// reorder counts as done right away.
						balloonsReordered = true;
					}
					
					//update remaining balloons and spigos
					remainingBalloons = remainingBalloons-poppedBalloons;
					int spigosPre = spigos;
					spigos += updateSpigos(poppedBalloons);
					
					if (spigosPre != spigos)
						if (Prefs.getSound(GameView.mContext)) Renderer.getInstance().playSpigosEarnedSound();
					
					//clean active balloon list
					activeBalloons.clear();
					
					//reset balloonsPopped
					balloonsPopped = false;
				}
				
				//need that BEFORE enabling input again
				if (balloonsReordered)
				{
					//need to check for level cleared and if game is lost
					//if level is cleared - set state to "level clear"
					checkLevelStatus();
					
					// Resets the counter for the next reorder, since reportMoveComplete compares
					// it against all representations.
					movingCompleteBalloons = 0;
					
					//store steady state grid - needs to be AFTER update of model
					mLevel.storeSteadyStateGrid();

					//reset poppedBalloons number (array list is empty)
					poppedBalloons = 0;
					
					//re-enable input
					inputAllowed = true;
				}
				break;
			
			case STATE_PREP_NEXTLVL:
				//waiting for transition to finish && state reordered
				if (levelTransitionDone && balloonsReordered)
				{
					// balloonsReordered is left set, so on the next frame RUNNING runs
					// checkLevelStatus on the new level.
					++currentLevel;
					mLevel.destroyLevel();
					remainingBalloons = mLevel.createNewLevel(currentLevel);
					setState(STATE_RUNNING);
					//need to reset levelTransitionDone
					levelTransitionDone = false;
					
					BalloonController.disablePowerSave(false);
				}
				break;
			
			case STATE_OVER:
				// logScore is set once by checkLevelStatus, so each game over records one score.
				if (logScore)
				{
					String scoreDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(new Date());
					lvlHighScore.addScore(scoreDate, currentLevel);
					logScore = false;
				}
				
				if (gameOverTransitionDone && balloonsReordered)
				{
					mLevel.destroyLevel();
					BalloonController.disablePowerSave(false);
					//need to reset gameOverTransitionDone
					gameOverTransitionDone = false;
					balloonsReordered = false;
					
					// A Message handed to a Handler cannot be sent again, so each send obtains a
					// new one.
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					b.putInt("viz", View.VISIBLE);
					msg.setData(b);
					GameThread.getInstance().sendMsgToMainThread(msg);
					
					try
					{
						// Blocks the game thread for 8 s while the overlay is visible. Nothing
						// updates or draws during that time.
						GameThread.sleep(GameData.ADVIEW_DISPLAY_TIME);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					msg = Message.obtain(); //get message from pool!
					b = new Bundle();
					b.putInt("viz", View.INVISIBLE);
					msg.setData(b);
					GameThread.getInstance().sendMsgToMainThread(msg);
					
					GameThread.getInstance().resumeGameThread();
					
					// STARTING calls newGame on the next update.
					setState(STATE_STARTING);
				}
				break;
		}
	}
	
	/**
	 * PAUSED, OVER and MAINMENU call the timer without a null check, so a timer must be registered
	 * first. UNINITIALIZED matches no case, so cleanup can use it after the timer is gone.
	 */
	public static void setState(int mode)
	{
		//state dependent timer modifications
		switch (mode)
		{
			case STATE_PAUSED:
				inputAllowed = false;
				mGameTimer.stop();
				break;
			case STATE_RUNNING:
				inputAllowed = true;
				//start timer if it wasn't inited already
				if (null != mGameTimer) mGameTimer.start();
				break;
			case STATE_OVER:
				mGameTimer.stop();
				break;
			case STATE_MAINMENU:
				mGameTimer.stop();
				break;
			case STATE_OPTIONSMENU:
				if (null != mGameTimer) mGameTimer.stop();
				break;
		}
		
		//update state variables
		mPrevState = mState;
		mState = mode;
	}
	
	/**
	 * Calling this twice in a row swaps back to the state it started from.
	 */
	public static void setPrevState()
	{
		setState(mPrevState);
	}
	
	/**
	 * balloonsPopped is set only when every balloon in the highlighted group has reported.
	 */
	public static void reportPoppedBalloon(BalloonEntity balloon)
	{
		balloon.putStateEvent(BalloonEntity.POPPED);
		++poppedBalloons;
		
		//check if ALL balloons have been popped
		if (poppedBalloons == activeBalloons.size())
		{
			balloonsPopped = true;
		}
	}
	
	public static void reportMoveComplete(BalloonEntity balloon)
	{
		balloon.putStateEvent(BalloonEntity.NORMAL);
		++movingCompleteBalloons;
		
		//check if ALL balloons finished moving
		if (movingCompleteBalloons == RepresentationManager.getNumberOfRepresentations()) balloonsReordered = true;
	}
	
	/**
	 * The bonus lasts only until the level transition ends.
	 */
	public static void reportLevelTransitionDone()
	{
		levelTransitionDone = true;
		bonusSpigos = false;
	}
	
	public static void reportGameOverTransitionDone()
	{
		gameOverTransitionDone = true;
	}
	
	public static int getGameState()
	{
		return mState;
	}
	
	public static boolean inputAllowed()
	{
		return inputAllowed;
	}
	
	/**
	 * The state is set last. The timer is already null by then, which UNINITIALIZED tolerates.
	 */
	public static void cleanup()
	{
		if (mLevel != null) 
		{
			mLevel.cleanup();
		}
		
		Renderer.getInstance().cleanup();
		
		mLevel = null;
			
		if (mGameTimer != null) 
		{
			mGameTimer.destroy();
			mGameTimer = null;
		}
		
		lvlHighScore = null;
		
		setState(STATE_UNINITIALIZED);
	}
	
	public static String gameModelInfo()
	{
		String ret = "GameModel - state: " + mState + ", level: " + currentLevel + ", inputAllowed: " + inputAllowed + "\n";
		ret = ret + "popped: " + balloonsPopped + ", reordered: " + balloonsReordered + ", lvlTrDone: " + levelTransitionDone + ", gOTrDone: " + gameOverTransitionDone + ", ";
		ret = ret + "popping: " + poppingBalloons + ", highlighting: " + highlightingBalloons + ", logScore: " + logScore + ", bonus: " + bonusSpigos + "\n";
		return ret;
	}
	
	/**
	 * Awards one brariro per waypoint, but only after a level was cleared with no balloons left.
	 */
	public static void bannerWayPointReached()
	{
		if (bonusSpigos) ++spigos;
	}
}

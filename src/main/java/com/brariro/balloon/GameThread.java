/*
 * Runs the game loop on one singleton thread that draws into a SurfaceHolder. initThread must run
 * before the thread starts, because the holder is also the monitor for every synchronized block
 * here. Each loop pass advances GameTimer, then handles input, entities and drawing under the
 * shutdown mutex. After two passes the thread sleeps on the holder until wakeupThread raises the
 * threadWork flag or setRunning(false) stops it. cleanup clears the singleton so getInstance
 * builds a fresh thread next time.
 */
package com.brariro.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

class GameThread extends Thread
{	
	private boolean mRun = false;
	
	private EntityManager mEntityMngr;
	private RepresentationManager mReprMngr;
	private ResourceManager mResMngr;
	private BalloonInputPipe mInputPipe;
	private HighScore lvlHighscore;
	private Handler mHandler;
	private Object mShutdownMutex;
	private SurfaceHolder mSurfaceHolder;
	
	private BalloonController mController;
	
	private boolean threadWork = false;
	
	//singleton thread stuff
	private GameThread()
	{}
	
	private static class SingletonHolder
	{
		private static GameThread INSTANCE = new GameThread();
	}
	
	public static GameThread getInstance()
	{
		// Builds a new instance when cleanup has cleared INSTANCE, since a Thread object cannot be
		// started twice.
		return (null != SingletonHolder.INSTANCE ? SingletonHolder.INSTANCE : (SingletonHolder.INSTANCE = new GameThread()));
	}
	
	public void initThread(SurfaceHolder surfaceHolder, Context context, BalloonInputPipe inputPipe, Object shutdownMutex, Handler handler)
	{
		mSurfaceHolder = surfaceHolder;
		mHandler = handler;
		mInputPipe = inputPipe;
		mShutdownMutex = shutdownMutex;
		
		mResMngr = ResourceManager.getInstance();
		mReprMngr = RepresentationManager.getInstance();
		mEntityMngr = EntityManager.getInstance();
		
		mResMngr.registerContext(context);
				
		mReprMngr.init();
		mEntityMngr.init();
		
		lvlHighscore = new HighScore(context, GameData.LEVEL_HIGHSCORE);

		mController = new BalloonController(context, mInputPipe, mEntityMngr, mResMngr, lvlHighscore, this);
	}
	
	public void setRunning(boolean b)
	{
		synchronized (mSurfaceHolder)
		{
			mRun = b;
			if (!b)
			{
				// Stopping also wakes the thread, so a loop blocked in wait sees mRun false and
				// leaves run.
				wakeupThread();
			}
		}
	}
	
	public void cleanup()
	{
		synchronized (mSurfaceHolder)
		{
			//free up the instance for a new thread on the next onResume()
			SingletonHolder.INSTANCE = null;

			GameModel.cleanup();
			
			mController.cleanup();
			mController = null;
			mResMngr.releaseResources();
			mResMngr = null;
			mReprMngr.cleanup();
			mReprMngr = null;
			
			mInputPipe = null;
			lvlHighscore = null;
			mHandler = null;
			mSurfaceHolder = null;
			mEntityMngr = null;
			mShutdownMutex = null;
		}
	}
	
	public void sendMsgToMainThread(Message msg)
	{
		synchronized (mSurfaceHolder)
		{
			mHandler.sendMessage(msg);
		}
	}
	
	public void wakeupThread()
	{		
		synchronized (mSurfaceHolder) 
		{
			setThreadWork(true);
			mSurfaceHolder.notify();
		}
	}
	
	public boolean isThreadWork()
	{
		synchronized (mSurfaceHolder)
		{
			return threadWork;
		}
	}
	
	public void setThreadWork(boolean workReady)
	{
		// The null check is needed because cleanup clears mSurfaceHolder, and the final
		// setThreadWork in run can come after that.
		if (mSurfaceHolder != null)
		{
			synchronized (mSurfaceHolder) 
			{
				threadWork = workReady;
			}
		}
	}
	
	@Override
	public void run()
	{
		// Counts down the passes left before the thread waits. It is reset to 2 after each wait,
		// so at most two frames run per wakeup.
		int runtimes = 2;
		GameTimer.startWorldTime();
		
		while (mRun)
		{
			--runtimes;
			
			synchronized (mShutdownMutex)
			{
				update();
			}
			
			synchronized (mSurfaceHolder)
			{
				mSurfaceHolder.notify();
			}
			
			//after a few updates wait until there is new work
			if (runtimes == 0)
			{
				synchronized (mSurfaceHolder) 
				{
					// The loop guards against spurious wakeups. Only a raised work flag or a stop
					// request ends the wait.
					while (!isThreadWork() && mRun)
					{
						try 
						{
							// Before blocking, it notifies any other thread waiting on the same
							// holder monitor.
							mSurfaceHolder.notify();
							mSurfaceHolder.wait();	
						} 
						catch (InterruptedException e)
						{
							Log.e(this.getClass().getName(), "run()::" + e);
						}
					}
					// Consumes the work request, so the next wait blocks again until new work is
					// signalled.
					setThreadWork(false);
					
					runtimes = 2;
				}
			}
		}
		
		setThreadWork(false);
	}
	
	private void update()
	{
		Canvas c = null;
		

		GameTimer.update();
		
		try 
		{
			// lockCanvas returns null while the surface is not ready. The frame is then skipped,
			// though GameTimer has already ticked.
			c = mSurfaceHolder.lockCanvas(null);
			if (c != null)
			{
				//handle input events
				mController.update();
				
				mEntityMngr.update();
				//update representations
				mReprMngr.update(c);
			}
		} 
		finally 
		{
			if (c != null)
			{
				// Posting in finally releases the canvas even when an update throws. It runs only
				// when a canvas was actually locked.
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public void pauseGameThread()
	{
		if (mController != null) mController.stopPeriodicTasks();
	}

	public void resumeGameThread()
	{
		if (mController != null) mController.startPeriodicTasks();
	}
}

/*
 * Measures game time for a set of timers that all share one per-frame clock. Each constructor adds
 * its timer to a static list, and destroy takes it out. The static update samples the wall clock
 * once per frame, sets the tick fields, and then calls updateTime on each registered timer. A
 * running timer's elapsed time is curTickMs minus start. Once past its limits, it calls its
 * callback's expiration or interval methods.
 */
package com.brariro.balloon;

import java.util.ArrayList;

public class GameTimer
{
	private static final int STATE_STOPPED = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_PAUSED = 2;
	
	private long start;
	private long current;
	public long currentMs;
	
	private long expiration = 0;
	private int interruptInterval = 0;
	private long accInterval = 0;
	
	private boolean expirationOn = false;
	private boolean interruptOn = false;
	
	private int mState = STATE_STOPPED;
	
	public static long lastTickMs;
	public static long curTickMs;
	public static long tickDeltaMs;
	
	private GameTimerInterface callback;
	
	private static ArrayList<GameTimer> timers = initTimerArray();
	private static long lastTick = 0;
	
	public GameTimer(GameTimerInterface cb)
	{
		timers.add(this);
		
		callback = cb;
	}
	
	private static ArrayList<GameTimer> initTimerArray()
	{
		return new ArrayList<GameTimer>(GameData.MAX_TIMERS);
	}
	
	public void reset()
	{
		mState = STATE_STOPPED;
		// With saved state, start is moved back by the saved play time. For example, secondsPlayed
		// 90 puts start 90000 ms before now.
		start = GameData.savedInstanceState.isEmpty() ? curTickMs : (System.currentTimeMillis() - GameData.savedInstanceState.getInt("secondsPlayed")*1000);
	}
	
	public void start()
	{		
		switch (mState)
		{
			case STATE_PAUSED:
				// Resuming shifts start back by the elapsed time already reached. A timer paused
				// at 5000 ms keeps counting from 5000 instead of jumping ahead.
				start = System.currentTimeMillis() - currentMs;
				break;
			case STATE_STOPPED:
				// Only the displayed elapsed time is zeroed here. start keeps the value set by
				// reset, so the next tick measures from it.
				current = 0;
				currentMs = current;
				break;
		}
		
		mState = STATE_RUNNING;
	}
	
	public void stop()
	{
		mState = STATE_PAUSED;
	}
	
	public void setExpiration(long expirationMs)
	{
		expiration = expirationMs;
		expirationOn = true;
	}
	
	public void setInterrupt(int intervalMs)
	{
		interruptInterval = intervalMs;
		interruptOn = true;
	}
	
	private void updateTime()
	{
		if (STATE_RUNNING == mState)
		{
			current = curTickMs - start;
			currentMs = current;
			
			//test for expiration
			if (callback != null) 
			{
				if (expirationOn && (current >= expiration))
				{
					callback.timerExpired();
					// An expired timer is set to stopped, so a later start zeroes the elapsed time
					// rather than continuing it.
					mState = STATE_STOPPED;
				}
				
				// The callback fires once elapsed time is strictly past the interval since the
				// last firing. With interval 1000, it fires at 1001 and then sets accInterval to
				// 1001.
				if (interruptOn && (current-accInterval > interruptInterval))
				{
					accInterval = current;
					callback.timerInterrupt();
				}	
			}
		}
	}
	
	public static void update()
	{
		long now = System.currentTimeMillis();
		lastTickMs = lastTick;
		curTickMs = now;
		// On the first tick, the delta is measured from startWorldTime.
		tickDeltaMs = now - lastTick;
		lastTick = now;
		
		if (!timers.isEmpty())
		{
			for (int i=0, size=timers.size(); i<size; ++i)
				timers.get(i).updateTime();
		}
	}
	
	public static void startWorldTime()
	{
		// Seeds lastTick, so the first delta is not measured from zero.
		lastTick = System.currentTimeMillis();
	}
	
	public void destroy()
	{
		timers.remove(this);
	}
}

package com.brariro.balloon;

/**
 * Callbacks run from GameTimer.update, and only while the timer is running.
 */
public interface GameTimerInterface
{
	//called when the timer expires
	void timerExpired();
	//called on each elapsed interrupt interval
	abstract void timerInterrupt();
}

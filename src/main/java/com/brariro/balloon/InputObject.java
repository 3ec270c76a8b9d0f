/*
 * A reusable, mutable holder for one input event (touch, key, surface resize or menu), tagged by
 * eventType and an action code. Each store method sets eventType and overwrites only its own
 * fields, so values from an earlier use stay in the others. Objects built with a pool queue are
 * put back into it through returnToPool.
 */
package com.brariro.balloon;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class InputObject {
	
	public static final byte EVENT_TYPE_INVALID=0;
	public static final byte EVENT_TYPE_TOUCH=1;
	public static final byte EVENT_TYPE_KEY=2;
	public static final byte EVENT_TYPE_SURFACE=3;
	public static final byte EVENT_TYPE_MENU=4;

	public static final byte ACTION_INVALID=0;
	public static final byte ACTION_KEY_DOWN=1;
	public static final byte ACTION_KEY_UP=2;
	public static final byte ACTION_KEY_MULTIPLE=3;

	/**
	 * Action ranges are key 1–3, touch 10–12, surface 15 and menu 20–32, all in the same action
	 * byte, so eventType should be checked first.
	 */
	public static final byte ACTION_TOUCH_DOWN=10;
	public static final byte ACTION_TOUCH_MOVE=11;
	public static final byte ACTION_TOUCH_UP=12;

	public static final byte ACTION_MENU_INVALID=20;
	public static final byte ACTION_MENU_NEWGAME=21;
	public static final byte ACTION_MENU_RESUMEGAME=22;
	public static final byte ACTION_MENU_QUITGAME=23;
	public static final byte ACTION_MENU_LOADGAME=25;
	public static final byte ACTION_MENU_SAVEGAME=26;
	public static final byte ACTION_MENU_SETTINGS=27;
	public static final byte ACTION_MENU_OPENOPTIONSMENU=28;
	public static final byte ACTION_MENU_CLOSEOPTIONSMENU=29;
	public static final byte ACTION_MENU_OPENMAINMENU=30;
	public static final byte ACTION_MENU_CLOSEMAINMENU=31;
	public static final byte ACTION_MENU_HELP=32;

	public static final byte ACTION_SURFACE_CHANGED=15;
	 
	public byte eventType=EVENT_TYPE_INVALID;
	public byte action;
	public int x,y;

	public int keyCode;
	public long time;

	private ArrayBlockingQueue<InputObject> pool;
	// surface
	public int surfaceWidth;
	public int surfaceHeight;
	
	
	/**
	 * Leaves pool null, so returnToPool must only be called on objects built with a queue.
	 */
	public InputObject(){
	}
	
	public InputObject(ArrayBlockingQueue<InputObject> pool){
		eventType=EVENT_TYPE_INVALID;
		this.pool=pool;
	}
	
	public void storeMotion(MotionEvent event){
		eventType=EVENT_TYPE_TOUCH;
		
		final int motionEventAction = event.getAction();
		// Any other action, such as cancel or a multi-touch pointer action, maps to
		// ACTION_INVALID.
		switch (motionEventAction) {
		case MotionEvent.ACTION_DOWN:action=ACTION_TOUCH_DOWN;break;
		case MotionEvent.ACTION_MOVE:action=ACTION_TOUCH_MOVE;break;
		case MotionEvent.ACTION_UP:	  action=ACTION_TOUCH_UP;break;
		default: action=ACTION_INVALID;
		}

		time=event.getEventTime();
		// The cast truncates toward zero, e.g. 12.7 becomes 12.
		x= (int)event.getX();
		y= (int)event.getY();
		
	}
	/**
	 * index must be below the event's history size; the action still comes from the event's
	 * current action, not from the historical sample.
	 */
	public void storeMotionHistory(MotionEvent event,int index){
		eventType=EVENT_TYPE_TOUCH;
		
		final int motionEventAction = event.getAction();
		switch (motionEventAction) {
		case MotionEvent.ACTION_DOWN:action=ACTION_TOUCH_DOWN;break;
		case MotionEvent.ACTION_MOVE:action=ACTION_TOUCH_MOVE;break;
		case MotionEvent.ACTION_UP:	  action=ACTION_TOUCH_UP;break;
		default: action=ACTION_INVALID;
		}

		time=event.getHistoricalEventTime(index);
		x= (int)event.getHistoricalX(index);
		y= (int)event.getHistoricalY(index);
		
	}
	public void storeKey(KeyEvent event){
		eventType=EVENT_TYPE_KEY;
		
		final int k_action = event.getAction();
		switch(k_action){
		case KeyEvent.ACTION_DOWN:action=ACTION_KEY_DOWN;break;
		case KeyEvent.ACTION_MULTIPLE:action=ACTION_KEY_MULTIPLE;break;
		case KeyEvent.ACTION_UP:action=ACTION_KEY_UP;break;
		default:action=ACTION_INVALID;
		}
		
		// x and y are not touched here and keep their previous values.
		keyCode=event.getKeyCode();
		time=event.getEventTime();
	}
	public void storeSurface(int width, int height){
		eventType=EVENT_TYPE_SURFACE;
		action=ACTION_SURFACE_CHANGED;
		surfaceWidth=width;
		surfaceHeight=height;
	}
	/**
	 * The code is stored as given, without checking it against the ACTION_MENU_* constants.
	 */
	public void storeMenu(byte action){
		eventType=EVENT_TYPE_MENU;
		this.action=action;
	}
	
	
	public void returnToPool(){
		// ArrayBlockingQueue.add throws IllegalStateException if the queue is already full.
		pool.add(this);
	}

}

/*
 * A SurfaceView that passes touch, menu and surface-size events to the shared game thread through
 * an input pipe, and starts and stops that thread along with the surface. The constructor
 * registers this view as the holder callback and prepares the thread. surfaceCreated marks the
 * surface ready and starts the thread. surfaceDestroyed stops the thread, waits for its work,
 * cleans up and joins it under the shutdown lock. The thread sends ad visibility back as Handler
 * messages, which fade the AdView given through setImageView in or out.
 */
package com.brariro.balloon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private GameThread thread;

	private SurfaceHolder mHolder;

	private AdView mAdView;

	private BalloonInputPipe mInputPipe;

	/**
	 * Lock handed to the game thread in initThread; surfaceDestroyed holds it for the whole
	 * shutdown sequence.
	 */
	public Object mShutdownMutex;

	public static int sWidth, sHeight;

	/**
	 * Static, so the Back-press window is shared by all instances; cancelBackPress clears it after
	 * GameData.BACK_BUTTON_REGISTER_TIME.
	 */
	private static boolean backJustPressed;

	public static Context mContext;

	private Handler mHandler = new Handler();

	/**
	 * Gates startThread so the thread is only started while a surface exists.
	 */
	private boolean surfaceReady;

	private Runnable cancelBackPress = new Runnable() {
		public void run() {
			GameView.backJustPressed = false;
		}
	};

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mInputPipe = new BalloonInputPipe(holder);
		mShutdownMutex = new Object();
		thread = createThread(holder);
		// make the view focusable so it can handle events
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		backJustPressed = false;
		this.surfaceReady = false;
	}

	/**
	 * Takes the GameThread singleton rather than constructing one, and binds the callback Handler
	 * to the looper of the thread running this method.
	 */
	public GameThread createThread(SurfaceHolder holder) {
		// create thread only; it's started in surfaceCreated()
		thread = GameThread.getInstance();
		thread.initThread(holder, mContext, mInputPipe, mShutdownMutex,
				new Handler() {
					@Override
					public void handleMessage(Message m) {
						// Only VISIBLE and INVISIBLE "viz" values act; any other value leaves the
						// ad untouched.
						if (m.getData().getInt("viz") == View.VISIBLE) {
							runFadeInAnimationOn();
						}
						if (m.getData().getInt("viz") == View.INVISIBLE) {
							runFadeOutAnimationOn();
						}
					}
				});
		return thread;
	}

	public Animation runFadeInAnimationOn() {
		// load the animation
		Animation mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_fadein);
		// The image is advanced and the fade started only on a hidden-to-visible change, so
		// repeated VISIBLE messages do not restart the animation.
		if (mAdView.getVisibility() != View.VISIBLE) {
			mAdView.setNextResource();
			mAdView.startAnimation(mAnimation);
		}
		// actually set the view visible
		mAdView.setVisibility(View.VISIBLE);
		return mAnimation;
	}

	public Animation runFadeOutAnimationOn() {
		// load the animation
		Animation mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_fadeout);
		// Fades out only if currently visible; the visibility is forced to INVISIBLE either way.
		if (mAdView.getVisibility() == View.VISIBLE) {
			mAdView.startAnimation(mAnimation);
		}
		mAdView.setVisibility(View.INVISIBLE);
		return mAnimation;
	}

	public GameThread getThread() {
		return thread;
	}

	/**
	 * Always consumes the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// feed touch events to thread
		InputObject o = mInputPipe.getInputObject();
		if (o != null) {
			o.storeMotion(event);
			if(thread!=null){
				thread.setThreadWork(true);
			}
			mInputPipe.feedInput(o);
		}else{
			// With no free pooled object the touch is dropped; the thread is only flagged and
			// woken through the holder's monitor.
			synchronized (mHolder) {
				if(thread!=null){
					thread.setThreadWork(true);
				}
				mHolder.notify();
			}
		}
		try {
			// Sleeping 30 ms on the UI thread after every event slows how fast further touch
			// events arrive.
			Thread.sleep(30);
		} catch (InterruptedException e) {
			Log
					.e(this.getClass().getName(), e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Standard override to get key-press events.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First Back press shows the quit toast and is consumed; a second press within the
			// window goes to the default handling.
			if (GameView.backJustPressed == false) {
				GameView.backJustPressed = true;
				Toast feedbackText = Toast.makeText(GameView.mContext,
						R.string.quit_toast_text, Toast.LENGTH_SHORT);
				feedbackText.show();
				mHandler.postDelayed(cancelBackPress, GameData.BACK_BUTTON_REGISTER_TIME);
				return true;
			} else {
				return super.onKeyDown(keyCode, msg);
			}
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}

	public void onMenuinput(byte menu_action) {
		InputObject o = mInputPipe.getInputObject();
		if (o != null) {
			o.storeMenu(menu_action);
			if(thread!=null){
				thread.setThreadWork(true);
			}
			mInputPipe.feedInput(o);
		}else{
			// Pool exhausted: the menu action is lost, and the thread is only woken.
			synchronized (mHolder) {
				if(thread!=null){
					thread.setThreadWork(true);
				}
				mHolder.notify();
			}
		}
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// give inputthread info about resize
		InputObject o = mInputPipe.getInputObject();
		// Unlike touch and menu input, a resize with no free pooled object is simply dropped, with
		// no wake-up.
		if (o != null) {
			o.storeSurface(width, height);
			if(thread!=null){
				thread.setThreadWork(true);
			}
			mInputPipe.feedInput(o);
		}
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// keep the reference to the holder for later use in onTouch event
		mHolder = holder;
		this.surfaceReady = true;
		startThread();
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
		boolean retry = true;
		// Holding the lock keeps the thread shutdown and the nulling of thread from interleaving
		// with other users of the lock.
		synchronized (mShutdownMutex) {
			if (thread != null) {
				thread.setRunning(false);
				// Polls every 25 ms until the thread reports its current work finished, before its
				// resources are released.
				while(thread.isThreadWork()){
					SystemClock.sleep(25);
				}
				mAdView.setImageBitmap(null);
				thread.cleanup();
				// Interrupted joins are logged and retried; afterwards thread is null, so a later
				// startThread does nothing.
				while (retry) {
					try {
						thread.join();
						thread = null;
						retry = false;
					} catch (InterruptedException e) {
						Log
								.e(this.getClass().getName(), "surfaceDestroyed()::" + e);
					}
				}
			}
		}
	}

	public void setImageView(AdView mAdView) {
		this.mAdView = mAdView;
	}

	public void startThread() {
		// A terminated thread is never restarted; exceptions from start(), such as starting an
		// already running thread, are only logged.
		if (thread != null && thread.getState() != Thread.State.TERMINATED) {
			if(surfaceReady==true){
				thread.setRunning(true);
				try {
					thread.start();
					} catch (Exception e) {
						Log
								.e(this.getClass().getName(), "startThread() - "
										+ e);
			}
			}
		}
	}
}

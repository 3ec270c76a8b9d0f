/*
 * Stand-in for the phone that Balloon runs on, on the Robolectric host. It does what a phone does
 * for the app and no more: it gives MediaPlayer its media, lets bindService reach the real
 * BalloonService, starts the Balloon activity, shows its surface (DeviceSurface) and runs the main
 * looper in step with real time. A finger (tap, drag, down, up), the menu and back keys, the
 * passing of time, the launcher and a look at the screen are its commands; DeviceConsole reads them
 * from standard input. Like a phone, it stays on when Balloon finishes and keeps the app's data.
 */
package com.brariro.balloon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = DeviceSurface.class)
public abstract class Device {
	/** How long a sound lasts, in ms */
	private static final int SOUND_MS = 400;

	protected ActivityController<Balloon> balloon;
	protected ServiceController<BalloonService> service;
	/** The activity that Balloon started and that is in front, or null */
	protected ActivityController<? extends Activity> started;
	private long mLastRealMs;
	private long mDownTime;
	private boolean mStopping;

	/** start
	 * 	Switches the phone on and starts Balloon, restoring it from saved state when given
	 */
	public void start(Bundle savedState) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		service = Robolectric.buildService(BalloonService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BalloonService.class),
				service.get().onBind(new Intent(app, BalloonService.class)));
		mLastRealMs = System.currentTimeMillis();
		balloon = Robolectric.buildActivity(Balloon.class);
		if (savedState == null) {
			balloon.setup();
		} else {
			balloon.setup(savedState);
		}
		surface().show();
		settle();
	}

	/** stop
	 * 	Leaves Balloon, hides its surface, waits for the game thread to end and switches off
	 */
	public void stop() {
		if (service == null || mStopping) {
			return;
		}
		mStopping = true;
		if (started != null) {
			started.pause().stop().destroy();
			started = null;
			balloon.destroy();
		} else if (running()) {
			balloon.pause();
			// a phone hides the window a moment after the pause, when the game has gone quiet
			settle();
			surface().hide();
			balloon.stop().destroy();
		}
		service.destroy();
		service = null;
		mStopping = false;
		BalloonController.balloonService = null;
	}

	public DeviceSurface surface() {
		return (DeviceSurface) Shadow.extract(gameView());
	}

	public GameView gameView() {
		return (GameView) balloon.get().findViewById(R.id.game_view);
	}

	/** command
	 * 	Runs one command line: tap X Y, drag X1 Y1 X2 Y2, down X Y, up X Y, menu ITEM, back, launch
	 * 	or wait S
	 */
	public void command(String line) {
		// the time since the last command reaches the game before this command's input, as on a phone
		pass(0);
		String[] word = line.trim().split("\\s+");
		switch (word[0]) {
			case "tap":
				tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "drag":
				drag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
				break;
			case "down":
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "up":
				touch(MotionEvent.ACTION_UP, Integer.parseInt(word[1]), Integer.parseInt(word[2]));
				break;
			case "launch":
				launch();
				return;
			case "menu":
				menu(word[1]);
				break;
			case "back":
				back();
				break;
			case "wait":
				pass((long) (Double.parseDouble(word[1]) * 1000));
				return;
			default:
				throw new IllegalArgumentException("unknown command: " + line);
		}
		settle();
	}

	/** launch
	 * 	The launcher starts Balloon again when it is not running, with the app's stored data kept
	 */
	public void launch() {
		if (!running()) {
			start(null);
		}
	}

	public boolean running() {
		return balloon != null && !balloon.get().isDestroyed();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			pass(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** touch
	 * 	A finger on the topmost window, at screen coordinates
	 */
	public void touch(int action, int x, int y) {
		View window = topWindow();
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x - left(window), y - top(window), 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		pass(10);
	}

	/** menu
	 * 	The menu key, then a press on options, help or quit, as a phone's options panel does it
	 */
	public void menu(String item) {
		Menu menu = openMenu();
		pass(300);
		int id = item.equals("options") ? R.id.menu_options : item.equals("help") ? R.id.menu_help : R.id.menu_quit;
		balloon.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		closeMenu(menu);
	}

	/** openMenu
	 * 	The options panel opens: created, then prepared
	 */
	public Menu openMenu() {
		Menu menu = new RoboMenu(balloon.get());
		balloon.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		balloon.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		pass(10);
		return menu;
	}

	public void closeMenu(Menu menu) {
		balloon.get().onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		pass(10);
	}

	/** back
	 * 	The back key on the topmost window
	 */
	public void back() {
		View window = topWindow();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pass(10);
	}

	/** pass
	 * 	Lets ms of real time pass, running the main looper in step with it
	 */
	public void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(Math.min(5, ms));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mLastRealMs));
			mLastRealMs = now;
			followActivities();
		} while (System.currentTimeMillis() < end);
	}

	/** settle
	 * 	Passes time until the game thread has waited for work for a while (at most 4 s)
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 4000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			pass(50);
			GameThread thread = running() ? gameView().getThread() : null;
			quiet = (thread == null || thread.getState() == Thread.State.WAITING) ? quiet + 1 : 0;
		}
	}

	/** followActivities
	 * 	Brings an activity that Balloon started to the front, and Balloon back when it finishes
	 */
	private void followActivities() {
		if (mStopping) {
			return;
		}
		Intent next = shadowOf(balloon.get()).getNextStartedActivity();
		if (next != null && next.getComponent() != null && started == null) {
			balloon.pause();
			started = Robolectric.buildActivity(activityClass(next), next).setup();
			settle();
			surface().hide();
			balloon.stop().saveInstanceState(new Bundle());
		}
		if (started != null && started.get().isFinishing()) {
			started.pause();
			balloon.restart().resume();
			surface().show();
			started.stop().destroy();
			started = null;
		}
		if (balloon.get().isFinishing() && running()) {
			stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The window in front: a dialog, an activity that Balloon started, or Balloon's own */
	public View topWindow() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		if (started != null) {
			return started.get().getWindow().getDecorView();
		}
		return balloon.get().getWindow().getDecorView();
	}

	/** Windows smaller than the screen, dialogs, stand in its middle */
	static int left(View window) {
		return (DeviceSurface.WIDTH - window.getWidth()) / 2;
	}

	static int top(View window) {
		return (DeviceSurface.HEIGHT - window.getHeight()) / 2;
	}

	/** status
	 * 	One line: game state, level, spigos and balloons left
	 */
	public String status() {
		int balloons;
		try {
			balloons = RepresentationManager.getNumberOfRepresentations();
		} catch (NullPointerException e) {
			balloons = 0;
		}
		return "state " + GameModel.getGameState() + " level " + GameModel.currentLevel + " spigos " + GameModel.spigos
				+ " balloons " + balloons;
	}

	/** screen
	 * 	What the screen shows: the game's surface, Balloon's views over it, and a dialog or a
	 * 	started activity over those
	 */
	public Bitmap screen() {
		Bitmap screen = Bitmap.createBitmap(DeviceSurface.WIDTH, DeviceSurface.HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(0xff000000);
		if (!running()) {
			return screen;
		}
		canvas.drawBitmap(surface().frame(), 0, 0, null);
		// Balloon's views over the surface; its window background stays behind the surface
		draw(canvas, balloon.get().findViewById(android.R.id.content));
		View top = topWindow();
		if (top != balloon.get().getWindow().getDecorView()) {
			draw(canvas, top);
		}
		return screen;
	}

	private static void draw(Canvas canvas, View window) {
		Bitmap layer = Bitmap.createBitmap(DeviceSurface.WIDTH, DeviceSurface.HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layer);
		layerCanvas.translate(left(window), top(window));
		window.draw(layerCanvas);
		canvas.drawBitmap(layer, 0, 0, null);
	}

	public void saveScreen(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

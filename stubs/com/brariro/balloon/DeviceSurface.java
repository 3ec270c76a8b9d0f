/*
 * Stand-in for the device's display surface, for running Balloon on the Robolectric host.
 * Robolectric's own SurfaceView holder gives no canvas and calls no callbacks; this shadow gives
 * a 480x320 canvas paced like a display (a frame about every 16 ms), keeps the last posted frame,
 * and tells the callbacks when the surface is shown and hidden.
 */
package com.brariro.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 320;
	private static final long FRAME_MS = 16;

	private final Holder mHolder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	/** show
	 * 	The surface exists: surfaceCreated, then surfaceChanged at the display's size
	 */
	public void show() {
		if (!mHolder.created) {
			mHolder.created = true;
			for (SurfaceHolder.Callback callback : mHolder.callbacks) {
				callback.surfaceCreated(mHolder);
				callback.surfaceChanged(mHolder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			}
		}
	}

	/** hide
	 * 	The surface is gone: surfaceDestroyed
	 */
	public void hide() {
		if (mHolder.created) {
			mHolder.created = false;
			for (SurfaceHolder.Callback callback : mHolder.callbacks) {
				callback.surfaceDestroyed(mHolder);
			}
		}
	}

	/** frame
	 * 	A copy of the last posted frame
	 */
	public Bitmap frame() {
		synchronized (mHolder.frameLock) {
			return mHolder.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private static class Holder implements SurfaceHolder {
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		final Object frameLock = new Object();
		final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		volatile boolean created;
		private long lastPostMs;

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** A display hands out the next buffer only at its refresh */
		public Canvas lockCanvas(Rect dirty) {
			long waitMs = lastPostMs + FRAME_MS - System.currentTimeMillis();
			if (waitMs > 0) {
				try {
					Thread.sleep(waitMs);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return created ? new Canvas(back) : null;
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frameLock) {
				front.eraseColor(0);
				new Canvas(front).drawBitmap(back, 0, 0, null);
			}
			lastPostMs = System.currentTimeMillis();
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		public Surface getSurface() {
			return null;
		}
	}
}

package com.brariro.balloon;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** A game on the device, set up through the game's own restore path */
abstract class GameCase extends Device {

	@After
	public void switchOff() {
		stop();
	}

	/** Starts Balloon restoring that level and spigos, one string of colours per grid row */
	void startAt(int level, int spigos, String... rows) {
		Bundle saved = new Bundle();
		saved.putInt("currentLevel", level);
		saved.putInt("spigos", spigos);
		saved.putInt("size_i", rows.length);
		for (int i = 0; i < rows.length; i++) {
			saved.putInt("balloonCount_" + i, rows[i].length());
			for (int j = 0; j < rows[i].length(); j++) {
				saved.putInt("balloonColor_" + i + "_" + j, rows[i].charAt(j) - '0');
			}
		}
		start(saved);
	}

	/** Taps the balloon in grid row i, place j */
	void tapBalloon(int i, int j) {
		tap(x(i), y(j));
		settle();
	}

	int x(int i) {
		return RepresentationLogic.leftRef + i * BalloonRepresentation.balloonWidth + 14;
	}

	int y(int j) {
		return RepresentationLogic.topRef + j * BalloonRepresentation.balloonHeight + 20;
	}

	/** The level's grid, one string of colours per row */
	static String grid() {
		StringBuilder grid = new StringBuilder();
		for (int i = 0; GameModel.mLevel.getBalloon(i, 0) != null; i++) {
			grid.append(i > 0 ? " " : "");
			for (int j = 0; GameModel.mLevel.getBalloon(i, j) != null; j++) {
				grid.append(GameModel.mLevel.getBalloon(i, j).getColor());
			}
		}
		return grid.toString();
	}

	void tapOn(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		tap(left(window) + at[0] + view.getWidth() / 2, top(window) + at[1] + view.getHeight() / 2);
		settle();
	}

	/** Passes time until the condition holds, at most ms */
	boolean passUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pass(50);
		}
		return condition.getAsBoolean();
	}

	static boolean played(MediaPlayer player) {
		State state = shadowOf(player).getState();
		return state == State.STARTED || state == State.PLAYBACK_COMPLETED;
	}
}

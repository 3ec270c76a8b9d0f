/*
 * Checks that the game follows the sound and vibration switches. With both on, pressing a group
 * gives the vibration pattern for its size. With both turned off in Prefs, the same kind of press
 * and release pops the group with no vibration, no pop, spigo or level sounds, and no change to
 * the ambient players.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PrefsTest extends GameCase {

	@Test
	public void vibrationFollowsTheGroupSize() {
		// Three joined 0s in row 0 make a group of three, so the pattern is vibrate3bal.
		startAt(1, 0, "0001", "123");
		touch(MotionEvent.ACTION_DOWN, x(0), y(0));
		passUntil(() -> shadowOf(Renderer.vibrator).getPattern() != null, 2000);
		assertArrayEquals(GameData.vibrate3bal, shadowOf(Renderer.vibrator).getPattern());
	}

	@Test
	public void switchedOffTheGameIsSilentAndStill() {
		// Popping the five 0s earns one spigo and leaves one balloon, so the level ends right
		// after the pop.
		startAt(1, 0, "00000", "1");
		menu("options");
		ListView list = ((Prefs) started.get()).getListView();
		// The list's first two rows act as the sound and vibration switches, as the two asserts
		// below confirm.
		tapOn(list.getChildAt(0));
		tapOn(list.getChildAt(1));
		assertFalse(Prefs.getSound(balloon.get()));
		assertFalse(Prefs.getVibration(balloon.get()));
		back();
		settle();
		assertNull(started);
		MediaPlayer[] ambient = ReflectionHelpers.getField(service.get(), "ambientPlayerArray");
		// Ambient states are captured once Prefs has closed. Any difference at the end would mean
		// an ambient sound started.
		String before = states(ambient);
		touch(MotionEvent.ACTION_DOWN, x(0), y(0));
		passUntil(() -> GameModel.mLevel.getBalloon(0, 0).getState() == BalloonEntity.HIGHLIGHTED, 2000);
		pass(100);
		assertNull(shadowOf(Renderer.vibrator).getPattern());
		touch(MotionEvent.ACTION_UP, x(0), y(0));
		settle();
		assertEquals(GameModel.STATE_PREP_NEXTLVL, GameModel.getGameState());
		assertEquals(1, GameModel.spigos);
		ResourceManager resources = ResourceManager.getInstance();
		// A five-balloon pop uses balloonPoppingSound[3], as in SelectPopTest, so its silence here
		// comes from the switch.
		assertFalse(played(resources.balloonPoppingSound[3]));
		assertFalse(played(resources.earnSpigosSound));
		assertFalse(played(resources.levelCompleteSound));
		pass(1500);
		assertEquals(before, states(ambient));
	}

	private static String states(MediaPlayer[] players) {
		String states = "";
		for (MediaPlayer player : players) {
			states += shadowOf(player).getState() + " ";
		}
		return states;
	}
}

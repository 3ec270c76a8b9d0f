/*
 * Checks three ways the game survives leaving the screen: a pause that saves into
 * GameData.savedInstanceState and then resumes, a stop behind Prefs that rebuilds the game from
 * that save, and a full recreate from the framework's bundle. Each test starts at level 2 with 4
 * spigos, so restored values differ from a fresh start.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

public class SaveRestoreTest extends GameCase {

	@Test
	public void pausingSavesTheGameAndResumingPlaysOn() {
		startAt(2, 4, "001", "123", "230");
		balloon.pause();
		settle();
		assertEquals(GameModel.STATE_PAUSED, GameModel.getGameState());
		Bundle saved = GameData.savedInstanceState;
		assertEquals(2, saved.getInt("currentLevel"));
		assertEquals(4, saved.getInt("spigos"));
		assertTrue(saved.containsKey("secondsPlayed"));
		assertEquals(3, saved.getInt("size_i"));
		// Row 1 is 123, so place 2 holds colour 3, under the per-balloon key that startAt also
		// writes.
		assertEquals(3, saved.getInt("balloonColor_1_2"));
		balloon.resume();
		settle();
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		// The save is emptied once the resume has used it.
		assertTrue(GameData.savedInstanceState.isEmpty());
		tapBalloon(0, 1);
		assertEquals("1 123 230", grid());
	}

	@Test
	public void stoppedBehindAnotherActivityTheGameIsRebuiltFromTheSave() {
		startAt(2, 4, "001", "123", "230");
		tapBalloon(0, 1);
		menu("options");
		assertNotNull(started);
		// Behind Prefs the game thread is gone, so the game has to be rebuilt when Balloon
		// returns.
		assertNull(gameView().getThread());
		back();
		settle();
		assertNull(started);
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		assertEquals(2, GameModel.currentLevel);
		assertEquals(4, GameModel.spigos);
		assertEquals("1 123 230", grid());
		// Seven representations match the seven balloons left after the first pop.
		assertEquals(7, RepresentationManager.getNumberOfRepresentations());
		tapBalloon(0, 0);
		// The lone 1 is joined to the first 1 of row 1, so both pop, the emptied row 0 drops out,
		// and 123 becomes 23.
		assertEquals("23 230", grid());
	}

	@Test
	public void aRecreatedActivityRebuildsTheGameFromTheFrameworksSave() {
		startAt(2, 4, "001", "123", "230");
		tapBalloon(0, 1);
		// a configuration change: saved and destroyed, then created again from the framework's bundle
		balloon.pause();
		settle();
		// The surface goes first, and then the activity is stopped, saved and destroyed, as on a
		// configuration change.
		surface().hide();
		Bundle outState = new Bundle();
		balloon.stop().saveInstanceState(outState).destroy();
		service.destroy();
		start(outState);
		assertEquals(2, GameModel.currentLevel);
		assertEquals(4, GameModel.spigos);
		assertEquals("1 123 230", grid());
	}
}

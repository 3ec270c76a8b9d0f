/*
 * Checks each entry of the options menu against a running game: opening and closing the menu,
 * help, options and quit. Every test starts from the same 001 / 123 / 230 grid, so a tap on row 0
 * place 1 afterwards shows whether input reaches the game again.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class MenuTest extends GameCase {

	@Test
	public void openingTheMenuPausesTheGameAndClosingItResumes() {
		startAt(1, 0, "001", "123", "230");
		Menu menu = openMenu();
		settle();
		assertEquals(GameModel.STATE_OPTIONSMENU, GameModel.getGameState());
		closeMenu(menu);
		settle();
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		// Tapping the 00 pair leaves row 0 as the lone 1, which proves taps work after the resume.
		tapBalloon(0, 1);
		assertEquals("1 123 230", grid());
	}

	@Test
	public void helpShowsTheTextAndVersionAndPausesUntilOk() {
		startAt(1, 0, "001", "123", "230");
		menu("help");
		settle();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(balloon.get().getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_textview)).getText().toString());
		// 1.0 is the package's versionName, the same value PartsTest finds in a report.
		assertEquals("1.0", ((TextView) help.findViewById(R.id.help_version_textview)).getText().toString());
		// The dialog pauses the game, and its OK button resumes it.
		assertEquals(GameModel.STATE_PAUSED, GameModel.getGameState());
		tapOn(help.findViewById(R.id.help_ok_button));
		assertFalse(help.isShowing());
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		tapBalloon(0, 1);
		assertEquals("1 123 230", grid());
	}

	@Test
	public void optionsStartsPrefs() {
		startAt(1, 0, "001", "123", "230");
		menu("options");
		assertTrue(started.get() instanceof Prefs);
	}

	@Test
	public void quitFinishesBalloonAndEndsTheGameThread() {
		startAt(1, 0, "001", "123", "230");
		GameThread thread = gameView().getThread();
		ResourceManager resources = ResourceManager.getInstance();
		// These are kept before quitting so that their END state can be checked once they are
		// released.
		MediaPlayer[] sounds = { resources.earnSpigosSound, resources.levelCompleteSound,
				resources.levelCompleteAllClearedSound, resources.gameOverSound };
		menu("quit");
		assertTrue(balloon.get().isFinishing());
		assertFalse(thread.isAlive());
		for (MediaPlayer sound : sounds) {
			assertEquals(State.END, shadowOf(sound).getState());
		}
		// menu input after the surface is gone, more than the input pool holds
		for (int i = 0; i < 41; i++) {
			// The test passes if these calls run through without an exception, because no
			// assertion follows them.
			gameView().onMenuinput((byte) 29);
		}
	}
}

/*
 * Follows a fresh start with no saved state. The intro sound plays and BalloonService starts, the
 * two splash views hand over after about 3.5 and 9.5 s, and then level one runs with a new grid
 * drawn.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends GameCase {

	@Test
	public void introEndsInLevelOneWithItsBalloonsDrawn() {
		start(null);
		assertTrue(played(ReflectionHelpers.getField(balloon.get(), "introSoundPlayer")));
		assertEquals(BalloonService.class.getName(),
				shadowOf(balloon.get()).getNextStartedService().getComponent().getClassName());
		assertEquals(GameModel.STATE_MAINMENU, GameModel.getGameState());
		assertEquals(View.VISIBLE, balloon.get().findViewById(R.id.splash1_view).getVisibility());
		pass(3500);
		assertEquals(View.GONE, balloon.get().findViewById(R.id.splash1_view).getVisibility());
		assertEquals(View.VISIBLE, balloon.get().findViewById(R.id.splash2_view).getVisibility());
		pass(6000);
		settle();
		assertEquals(View.GONE, balloon.get().findViewById(R.id.splash2_view).getVisibility());
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		assertEquals(1, GameModel.currentLevel);
		// 84 is the count a new level one gives here, against 7 or 9 for the small restored grids
		// in other tests.
		assertEquals(84, RepresentationManager.getNumberOfRepresentations());
		assertEquals(6, grid().split(" ")[0].length());
		// Only colours 0 to 3 occur, and the first row holds six balloons.
		assertTrue(grid().matches("[0-3 ]+"));
		// a balloon is drawn where the first one stands, over the spring background
		assertNotEquals(surface().frame().getPixel(3, 100), surface().frame().getPixel(x(0), y(0)));
	}
}

/*
 * Checks selection and popping by touch. Pressing highlights the group under the finger, and
 * releasing on it pops the group and lets the rest float up. Releasing off the grid cancels the
 * selection, and a drag moves the selection to the group where it ends.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class SelectPopTest extends GameCase {

	@Test
	public void releaseOnAGroupPopsItAndTheRestFloatUp() {
		startAt(1, 0, "0001", "0012", "2301");
		touch(MotionEvent.ACTION_DOWN, x(0), y(1));
		// After (1,1) lights up, the checks below show that joined 0s are highlighted while their
		// neighbours of other colours stay normal.
		passUntil(() -> GameModel.mLevel.getBalloon(1, 1).getState() == BalloonEntity.HIGHLIGHTED, 2000);
		assertEquals(BalloonEntity.HIGHLIGHTED, GameModel.mLevel.getBalloon(0, 2).getState());
		assertEquals(BalloonEntity.NORMAL, GameModel.mLevel.getBalloon(0, 3).getState());
		assertEquals(BalloonEntity.NORMAL, GameModel.mLevel.getBalloon(1, 2).getState());
		touch(MotionEvent.ACTION_UP, x(0), y(1));
		settle();
		assertEquals(7, RepresentationManager.getNumberOfRepresentations());
		// The five 0s are gone: row 0 keeps its 1 and row 1 keeps 12, both closed up toward place
		// 0.
		assertEquals("1 12 2301", grid());
		assertTrue(GameModel.inputAllowed());
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		assertTrue(played(ResourceManager.getInstance().balloonPoppingSound[3]));
		// five popped earn a spigo
		assertEquals(1, GameModel.spigos);
		assertTrue(played(ResourceManager.getInstance().earnSpigosSound));
	}

	@Test
	public void releaseOffTheBalloonsCancelsTheSelection() {
		startAt(1, 0, "001", "123", "230");
		// 470, 310 lies outside the grid, near the corner of the screen.
		drag(x(0), y(0), 470, 310);
		settle();
		assertEquals(BalloonEntity.NORMAL, GameModel.mLevel.getBalloon(0, 0).getState());
		assertEquals(BalloonEntity.NORMAL, GameModel.mLevel.getBalloon(0, 1).getState());
		assertEquals(9, RepresentationManager.getNumberOfRepresentations());
		assertEquals("001 123 230", grid());
	}

	@Test
	public void draggingOntoAnotherGroupSelectsThatGroup() {
		startAt(1, 0, "001", "122", "230");
		drag(x(0), y(0), x(1), y(2));
		settle();
		// Only the 22 pair under the release point pops, which leaves row 1 as 1; the 00 pair
		// where the drag began stays.
		assertEquals("001 1 230", grid());
	}
}

/*
 * Checks the two-press exit: the first back press shows the quit toast and keeps Balloon open, and
 * a second press quits only within four seconds.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BackKeyTest extends GameCase {

	@Test
	public void firstBackShowsTheHintAndASecondWithinFourSecondsLeaves() {
		startAt(1, 0, "001", "123", "230");
		back();
		assertEquals(balloon.get().getString(R.string.quit_toast_text), ShadowToast.getTextOfLatestToast());
		assertFalse(balloon.get().isFinishing());
		// 4.1 s is past the window, so the next press shows the hint again, and the press after
		// that quits.
		pass(4100);
		back();
		assertFalse(balloon.get().isFinishing());
		back();
		assertTrue(balloon.get().isFinishing());
	}
}

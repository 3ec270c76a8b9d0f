/*
 * Checks the ambient sound timing on a spring level: one of the first two ambient players plays
 * within three seconds, the next play comes only about eighteen to twenty-one seconds later, and
 * nothing plays while Balloon is paused.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class AmbientTest extends GameCase {

	/**
	 * Completion counts, indexed like ambientPlayerArray, which the listeners fill.
	 */
	private final int[] plays = new int[9];

	private int allPlays() {
		int sum = 0;
		for (int count : plays) {
			sum += count;
		}
		return sum;
	}

	@Test
	public void aSpringSoundPlaysEveryEighteenToTwentyOneSecondsUntilThePause() {
		startAt(1, 0, "001", "123", "230");
		MediaPlayer[] ambient = ReflectionHelpers.getField(service.get(), "ambientPlayerArray");
		for (int i = 0; i < ambient.length; i++) {
			final int index = i;
			ambient[i].setOnCompletionListener(player -> plays[index]++);
		}
		passUntil(() -> allPlays() > 0, 3000);
		assertEquals(1, allPlays());
		assertEquals(1, plays[0] + plays[1]);
		// the interval is long: the main looper runs ahead of real time here
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
		assertEquals(1, allPlays());
		// Another 4.5 s, 21.5 s in all, passes the window, so exactly one more play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(2, allPlays());
		assertEquals(2, plays[0] + plays[1]);

		balloon.pause();
		// Thirty paused seconds is longer than any interval, so an unchanged count shows the timer
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, allPlays());
		balloon.resume();
	}
}

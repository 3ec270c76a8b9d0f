package com.brariro.balloon;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class CrashReportTest extends GameCase {

	private boolean reported(String text) {
		try {
			for (File report : balloon.get().getFilesDir().listFiles()) {
				if (new String(Files.readAllBytes(report.toPath())).contains(text)) {
					return true;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	@Test
	public void aBalloonOffTheGridLeavesTheLevelsDamageReportAlsoAfterARebuild() {
		startAt(1, 0, "001", "123", "230");
		// Prefs in front: the game is rebuilt from its save when it comes back
		menu("options");
		back();
		settle();
		BalloonEntity balloon = GameModel.mLevel.getBalloon(2, 0);
		balloon.setIndex(99, 0);
		GameModel.highlightBalloons(balloon);
		balloon.setIndex(2, 0);
		assertTrue(reported(BalloonOOBCustomException.class.getName()));
		assertTrue(reported("SSbundle: 2, 2"));
	}

	@Test
	public void anUncaughtExceptionOnTheGameThreadLeavesAReport() {
		startAt(1, 0, "001", "123", "230");
		GameThread thread = gameView().getThread();
		// the next frame reads the time from a timer that is gone
		GameModel.mGameTimer.destroy();
		GameModel.mGameTimer = null;
		assertTrue(passUntil(() -> !thread.isAlive(), 3000));
		assertTrue(reported("NullPointerException"));
		assertTrue(reported("Renderer.drawGameTimer"));
		// a phone ends the crashed app; here its game thread's parts are let go without it
		ReflectionHelpers.setField(gameView(), "thread", null);
		thread.cleanup();
	}
}

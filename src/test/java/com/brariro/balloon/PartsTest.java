/*
 * Tests single parts outside a running game, on a 480 x 320 landscape screen: glyph cutting in
 * ResourceManager, the Prefs switches, the HighScore table and the report handler. Each test
 * builds only what it needs from the application context or from a bare activity.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PartsTest {
	/**
	 * Everything written here through this context, prefs and score files alike, is read back
	 * through the same context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void resourcesCutBothFontStripsIntoTheirGlyphs() {
		ResourceManager resources = ResourceManager.getInstance();
		resources.registerContext(context);
		InputObject surface = new InputObject();
		// A 480 x 320 surface matches the configured screen, and the balloon size checked below
		// follows from it.
		surface.storeSurface(480, 320);
		resources.init(surface);
		HashSet<Integer> colours = new HashSet<Integer>();
		for (char glyph : "1234567890.,:".toCharArray()) {
			assertEquals(12, resources.panelNumberMap.get(glyph).getWidth());
			// One pixel per glyph: 13 distinct colours for 13 glyphs show that each glyph was cut
			// from a different part of its strip.
			colours.add(resources.panelNumberMap.get(glyph).getPixel(6, 12));
		}
		assertEquals(13, colours.size());
		colours.clear();
		for (char glyph : "0123456789".toCharArray()) {
			assertEquals(18, resources.bannerNumberMap.get(glyph).getWidth());
			colours.add(resources.bannerNumberMap.get(glyph).getPixel(9, 12));
		}
		// Likewise 10 distinct colours show that the ten banner digits are distinct cuts.
		assertEquals(10, colours.size());
		// 28 by 40 is the balloon size this screen gives.
		assertEquals(28, resources.balloonWidth);
		assertEquals(40, resources.balloonHeight);
		resources.releaseResources();
	}

	@Test
	public void prefsAreOnByDefaultAndFollowTheStoredSwitches() {
		// Nothing is stored yet, so both switches read their defaults, which are on.
		assertTrue(Prefs.getSound(context));
		assertTrue(Prefs.getVibration(context));
		// Prefs reads "sound" and "vibration" through GameData's option keys, and turning one off
		// leaves the other as it was.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound", false).commit();
		assertFalse(Prefs.getSound(context));
		assertTrue(Prefs.getVibration(context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("vibration", false).commit();
		assertFalse(Prefs.getVibration(context));
	}

	@Test
	public void highScoreKeepsTheTenBestLevelsBestFirst() {
		// Its own file name keeps this table apart from the game's LEVEL_HIGHSCORE table.
		HighScore scores = new HighScore(context, "test_scores");
		scores.addScore("first", 5);
		scores.addScore("better", 7);
		scores.addScore("worse", 3);
		SharedPreferences table = context.getSharedPreferences("test_scores", 0);
		// Trace: 5 goes to place 0, 7 beats it and pushes it to place 1, and 3 stops behind both
		// at place 2.
		assertEquals("better 7 first 5 worse 3", table.getString("name0", "-") + " " + table.getLong("score0", 0) + " "
				+ table.getString("name1", "-") + " " + table.getLong("score1", 0) + " " + table.getString("name2", "-") + " "
				+ table.getLong("score2", 0));
		// Each score from 10 to 17 beats everything before it and enters at place 0. That makes
		// eleven entries, so worse (3) is pushed past place 9 and dropped, and first (5) ends at
		// place 9.
		for (int level = 10; level < 18; level++) {
			scores.addScore("level" + level, level);
		}
		assertEquals("level17", table.getString("name0", "-"));
		assertEquals("first", table.getString("name9", "-"));
		// The shift loop writes no higher than place 9, so there is never a tenth key.
		assertFalse(table.contains("name10"));
		// 1 is below all ten entries, so the place search reaches MAX_ENTRIES and addScore returns
		// without writing.
		scores.addScore("too low", 1);
		assertEquals(5, table.getLong("score9", 0));
	}

	@Test
	public void reportHandlerWritesSubmittedReportsAndHandsCrashesOn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This lambda is the default that run() captures and that uncaughtException hands the
		// crash on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			PostMortemReportExceptionHandler handler = new PostMortemReportExceptionHandler(activity);
			handler.run();
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
			handler.submit(new IllegalStateException("damage"));
			File[] reports = activity.getFilesDir().listFiles();
			// The bare activity's files folder starts empty, and submit writes one file per call.
			assertEquals(1, reports.length);
			String report = new String(Files.readAllBytes(reports[0].toPath()));
			assertTrue(report.contains("IllegalStateException: damage"));
			// The version line comes from getVersionName, which reads the package's versionName.
			assertTrue(report.contains("Version: 1.0"));
			RuntimeException crash = new RuntimeException("crash");
			// Called directly: the report is written, then the crash goes on to the captured
			// handler.
			handler.uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}

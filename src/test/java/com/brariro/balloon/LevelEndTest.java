/*
 * Drives the three ways a level ends, each from a small restored grid: every balloon cleared,
 * fewer than eight left, and eight or more left. The first two are followed through their sound
 * and the start of the next level. Game over is followed through the score table, the ad and the
 * restart at level one.
 */
package com.brariro.balloon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LevelEndTest extends GameCase {

	/**
	 * True once the model has moved to that level and runs again, so the callers can wait out the
	 * banner and the change of level.
	 */
	private boolean nextLevelRunning(int level) {
		return GameModel.currentLevel == level && GameModel.getGameState() == GameModel.STATE_RUNNING;
	}

	@Test
	public void clearingEveryBalloonGivesTheBonusAndLevelFourIsSummer() {
		// Level 3 with 2 spigos and a single pair: popping the pair empties the grid, so the bonus
		// applies and level 4 follows.
		startAt(3, 2, "00");
		tapBalloon(0, 0);
		assertEquals(GameModel.STATE_PREP_NEXTLVL, GameModel.getGameState());
		assertTrue(played(ResourceManager.getInstance().levelCompleteAllClearedSound));
		assertFalse(played(ResourceManager.getInstance().levelCompleteSound));
		// the banner flies in with the next level's number, 4, the fifth glyph of the banner font
		Bitmap frame = surface().frame();
		int four = ResourceManager.getInstance().bannerNumberMap.get('4').getPixel(5, 5);
		boolean numberShown = false;
		for (int x = 0; x < frame.getWidth(); x++) {
			numberShown |= frame.getPixel(x, 175) == four;
		}
		assertTrue(numberShown);
		assertTrue(passUntil(() -> nextLevelRunning(4), 15000));
		settle();
		assertEquals(84, RepresentationManager.getNumberOfRepresentations());
		// The bonus adds ADVANCE_BALLOON_NUMBER_THRESHOLD to the 2 spigos the level began with,
		// because a pair of two earns none itself.
		assertEquals(2 + GameData.ADVANCE_BALLOON_NUMBER_THRESHOLD, GameModel.spigos);
		assertEquals(Level.SEASON_SUMMER, (int) ReflectionHelpers.getField(service.get(), "season"));
		// Pixel (3, 100) is background, so a match with the summer image shows that the season
		// changed on screen as well.
		assertEquals(ResourceManager.getInstance().bgSummerImage.getPixel(3, 100), surface().frame().getPixel(3, 100));
	}

	@Test
	public void fewerThanEightLeftClearsTheLevelWithoutBonus() {
		// Popping the 00 pair leaves one balloon, fewer than eight, so the level ends without the
		// bonus and spigos stay at 2.
		startAt(1, 2, "00", "1");
		tapBalloon(0, 0);
		assertTrue(played(ResourceManager.getInstance().levelCompleteSound));
		assertFalse(played(ResourceManager.getInstance().levelCompleteAllClearedSound));
		assertTrue(passUntil(() -> nextLevelRunning(2), 15000));
		assertEquals(2, GameModel.spigos);
		assertEquals(Level.SEASON_SPRING, (int) ReflectionHelpers.getField(service.get(), "season"));
	}

	@Test
	public void eightOrMoreLeftEndTheGameStoreTheScoreShowTheNextAdAndStartAgain() {
		// After this tap at least eight balloons remain, so the game ends at level 2.
		startAt(2, 3, "0101", "1010", "0100");
		tapBalloon(2, 3);
		assertEquals(GameModel.STATE_OVER, GameModel.getGameState());
		assertTrue(played(ResourceManager.getInstance().gameOverSound));
		SharedPreferences scores = balloon.get().getSharedPreferences(GameData.LEVEL_HIGHSCORE, 0);
		// The stored score is the level reached, 2, not the spigos, and its name is today's long
		// US date.
		assertEquals(2, scores.getLong("score0", 0));
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(new Date()), scores.getString("name0", "-"));

		View ad = balloon.get().findViewById(R.id.ad_view);
		assertTrue(passUntil(() -> ad.getVisibility() == View.VISIBLE, 15000));
		Bitmap banner = ((BitmapDrawable) ((AdView) ad).getDrawable()).getBitmap();
		// One pixel compared with adbanner2 shows which banner the ad view has.
		assertEquals(((BitmapDrawable) balloon.get().getDrawable(R.drawable.adbanner2)).getBitmap().getPixel(1, 1), banner.getPixel(1, 1));
		assertTrue(passUntil(() -> ad.getVisibility() == View.INVISIBLE, 12000));
		assertTrue(passUntil(() -> nextLevelRunning(1), 3000));
		settle();
		// After game over, the restart resets spigos to 0 and builds a full level one.
		assertEquals(0, GameModel.spigos);
		assertEquals(84, RepresentationManager.getNumberOfRepresentations());
	}
}

package com.brariro.balloon;

import android.content.Context;
import android.content.SharedPreferences;

/** Ranked score table
 * 
 * Keeps the ten best scores in the SharedPreferences file of the given name,
 * under name<i> and score<i>, best first from i = 0.
 */
public class HighScore {

	private static final int MAX_ENTRIES = 10;

	private SharedPreferences mPrefs;

	public HighScore(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** addScore
	 * 
	 * Inserts the score behind every entry that is as good or better,
	 * the entries below move down one place and the last one drops off.
	 * @param name
	 * @param score
	 */
	public void addScore(String name, int score) {
		int place = 0;
		while (place < MAX_ENTRIES && mPrefs.getLong("score" + place, -1) >= score) {
			place++;
		}
		if (place == MAX_ENTRIES) {
			return;
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		for (int i = MAX_ENTRIES - 1; i > place; i--) {
			if (mPrefs.contains("name" + (i - 1))) {
				editor.putString("name" + i, mPrefs.getString("name" + (i - 1), "-"));
				editor.putLong("score" + i, mPrefs.getLong("score" + (i - 1), 0));
			}
		}
		editor.putString("name" + place, name);
		editor.putLong("score" + place, score);
		editor.commit();
	}
}

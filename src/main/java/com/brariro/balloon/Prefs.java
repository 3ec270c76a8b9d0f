package com.brariro.balloon;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/** Options screen
 * 
 * Sound and vibration switches, read by the game and BalloonService
 *
 */
public class Prefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	/** getSound
	 * 	True while the sound switch is on
	 */
	public static boolean getSound(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GameData.OPT_SOUND, GameData.OPT_SOUND_DEF);
	}

	/** getVibration
	 * 	True while the vibration switch is on
	 */
	public static boolean getVibration(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GameData.OPT_VIBRATION, GameData.OPT_VIBRATION_DEF);
	}
}

/*
 * Plays random seasonal ambient sounds for clients that bind through the IBalloonService binder.
 * onCreate loads nine MediaPlayers grouped by season. setSeason picks the group, and
 * startAmbientSoundsTask posts ambientSoundTask on mHandler. Each run plays one sound and then
 * posts itself again. stopAmbientSoundsTask silences the players and drops pending runs, while
 * onDestroy also releases the players; the season field is shared between the binder calls and the
 * runnable.
 */
package com.brariro.balloon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.util.Random;

public class BalloonService extends Service {

    /**
     * Spring uses indices 0-1, summer 2-4, autumn 5-6 and winter 7-8. An entry stays null if
     * MediaPlayer.create fails, which is why the cleanup loops check for null.
     */
    private MediaPlayer[] ambientPlayerArray = new MediaPlayer[9];
    // offsets into ambientPlayerArray where the sounds of each season start
    private static final int summerSoundOffet = 2;
    private static final int autumnSoundOffet = 5;
    private static final int winterSoundOffet = 7;

    private Context mContext = null;
    private Handler mHandler = new Handler();
    private Random mRandom = new Random();
    private int season;

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Each start call posts one more run of the task. A stop removes every pending post of that
     * runnable, so one stop ends all chains. The mHandler checks skip calls that arrive after
     * onDestroy has nulled it.
     */
    private final IBalloonService.Stub mBinder = new IBalloonService.Stub() {
        @Override
        public void startAmbientSoundsTask() {
            // The first sound comes after 18000 / 18 = 1000 ms rather than a full gap.
            if (mHandler != null)
                mHandler.postDelayed(ambientSoundTask, GameData.AMBIENT_SOUND_DELAY / 18);
        }

        @Override
        public void stopAmbientSoundsTask() {
            stopAllAmbientPlayback();
            if (mHandler != null)
                mHandler.removeCallbacks(ambientSoundTask);
        }

        @Override
        public void setSeason(int season) {
            updateSeason(season);
        }
    };

    /*
     * runnable that plays a random sound of the current season
     * every 18 to 21 seconds
     */
    private Runnable ambientSoundTask = new Runnable() {

        @Override
        public void run() {
            int soundIndex;
            // Summer draws 0-2 and other seasons 0-1, matching the size of each season's slice;
            // for example, summer index 2 plays player 2 + 2 = 4.
            if (season == Level.SEASON_SUMMER) {
                // summer has three sounds
                soundIndex = mRandom.nextInt(3);
            } else {
                soundIndex = mRandom.nextInt(2);
            }
            // The sound preference is read on every run. While season is still -1 nothing plays,
            // but the task keeps rescheduling.
            if (Prefs.getSound(mContext)) {
                if (season >= 0) {
                    switch (season) {
                        case Level.SEASON_SPRING:
                            ambientPlayerArray[soundIndex].start();
                            break;
                        case Level.SEASON_SUMMER:
                            ambientPlayerArray[soundIndex + summerSoundOffet].start();
                            break;
                        case Level.SEASON_AUTUMN:
                            ambientPlayerArray[soundIndex + autumnSoundOffet].start();
                            break;
                        case Level.SEASON_WINTER:
                            ambientPlayerArray[soundIndex + winterSoundOffet].start();
                            break;
                    }
                }
            }
            // The gap is 18000 plus 0, 1000, 2000 or 3000 ms, that is 18 to 21 seconds, and it is
            // rescheduled whether or not a sound played.
            mHandler.postDelayed(ambientSoundTask,
                    GameData.AMBIENT_SOUND_DELAY + mRandom.nextInt(4) * 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        season = -1; // this means none is set
        initSoundRes();
    }

    private void initSoundRes() {
        //spring sounds
        ambientPlayerArray[0] = MediaPlayer.create(mContext, R.raw.bees);
        ambientPlayerArray[1] = MediaPlayer.create(mContext, R.raw.springambient);

        //summer sounds
        ambientPlayerArray[2] = MediaPlayer.create(mContext, R.raw.hawk_screech);
        ambientPlayerArray[3] = MediaPlayer.create(mContext, R.raw.bees);
        ambientPlayerArray[4] = MediaPlayer.create(mContext, R.raw.summerambient);

        //autumn sounds
        ambientPlayerArray[5] = MediaPlayer.create(mContext, R.raw.raven);
        ambientPlayerArray[6] = MediaPlayer.create(mContext, R.raw.autumnambient);

        //winter sounds
        ambientPlayerArray[7] = MediaPlayer.create(mContext, R.raw.windgust);
        ambientPlayerArray[8] = MediaPlayer.create(mContext, R.raw.windgusts);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending runs are removed before the players are released, so the task cannot start a
        // released player.
        mHandler.removeCallbacks(ambientSoundTask);

        for (int i = 0; i < ambientPlayerArray.length; i++) {
            if (ambientPlayerArray[i] != null) {
                ambientPlayerArray[i].release();
                ambientPlayerArray[i] = null;
            }
        }
        mContext = null;
        mHandler = null;
        mRandom = null;
    }

    private void updateSeason(int season) {
        this.season = season;
    }

    void stopAllAmbientPlayback() {
        for (int i = 0; i < ambientPlayerArray.length; i++) {
            if (ambientPlayerArray[i] != null) {
                if (ambientPlayerArray[i].isPlaying()) {
                    // A stopped MediaPlayer must be prepared again before start() works, so the
                    // task can reuse it later.
                    ambientPlayerArray[i].stop();
                    try {
                        ambientPlayerArray[i].prepare();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}

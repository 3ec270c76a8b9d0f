/*
 * Flies a bird towing a banner from the right screen edge until it is fully past the left edge. It
 * draws the banner with either the next level number or a game-over caption. init needs
 * ResourceManager's images loaded, since it derives the destination and evenly spaced way points
 * from them. Each frame, updateAnimation advances mX by elapsed time and reports passed way points
 * to GameModel, then a draw method renders at mX.
 */
package com.brariro.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Banner {

    /**
     * -1 matches no level, so the first drawNextLevel call always loads the digit bitmaps.
     */
    private int bannerNextLevelInt = -1;
    private Bitmap tensLevelNumberBitmap = null;
    private Bitmap onesLevelNumberBitmap = null;
    private ResourceManager mResMngr = ResourceManager.getInstance();
    private int currAnimFrame = 0;
    /**
     * Top-Left Banner position
     */
    private float mX = 0;
    private float mY = 0;
    private float mXDest;
    // Way-Points for intermediate stops rather than flying straight to the
    // destination
    private int wayPointsCounter = 0;
    private float[] wayPoints = new float[GameData.BONUS_SPIGOS_COUNT];
    private int delayRemainder = GameData.FRAME_DELAY;

    public Banner() {
    }

    public void init() {
        resetPos();
        // Placing the destination this far left of zero puts both banner and bird off screen on
        // arrival.
        mXDest = 0 - mResMngr.bannerImages[0].getWidth()
                - mResMngr.flyingBirdImages[0].getWidth();

        // The path splits into BONUS_SPIGOS_COUNT + 1 equal steps: with screen width 800 and
        // destination -600, 1400 / 6 ≈ 233.3 gives way points near 566.7, 333.3, 100, -133.3 and
        // -366.7.
        float wpDist = ((Math.abs(mX) + Math.abs(mXDest)) / (GameData.BONUS_SPIGOS_COUNT + 1));
        for (int i = 0; i < GameData.BONUS_SPIGOS_COUNT; i++) {
            wayPoints[i] = mX - ((i + 1) * wpDist);
        }
    }

    public void resetPos() {
        mX = mResMngr.screenWidth;
        mY = mResMngr.screenHeight / 2
                - mResMngr.flyingBirdImages[0].getHeight() / 2;
        wayPointsCounter = 0;
    }

    public boolean updateAnimation() {
        boolean ret = false;
        if (mX != mXDest) {
            // Integer pixels at 175 px/s: a 16 ms tick gives 2800 / 1000 = 2, and ticks under 6 ms
            // give 0, so the banner stays put that frame.
            long moveThis = (GameTimer.tickDeltaMs * GameData.MOVE_SPEED_BANNER) / 1000;
            float diff = mX - mXDest;
            // A step longer than the remaining distance snaps to the destination and returns
            // false, as do all later calls. true means the banner moved without arriving.
            if (moveThis > Math.abs(diff))
                mX = mXDest;
            else {
                if (wayPointsCounter < GameData.BONUS_SPIGOS_COUNT) {
                    float diffWayPoint = mX - wayPoints[wayPointsCounter];
                    // At most one way point is reported per call, when this step exceeds the
                    // distance to it.
                    if (moveThis > Math.abs(diffWayPoint)) {
                        // If we made it to one of the way points, tell the Game
                        // Model
                        // so that we can flip the animation flag
                        GameModel.bannerWayPointReached();
                        wayPointsCounter++;
                    }
                }
                mX = (diff > 0 ? (mX - moveThis) : (mX + moveThis));
                delayRemainder -= GameTimer.tickDeltaMs;
                // Frames advance only while moving, after more than FRAME_DELAY ms accumulate, and
                // wrap after the last bird frame.
                if (delayRemainder < 0) {
                    currAnimFrame++;
                    delayRemainder = GameData.FRAME_DELAY;
                    if (currAnimFrame >= ResourceManager.FLYING_BIRD_FRAMES) {
                        currAnimFrame = 0;
                    }
                }
                ret = true;
            }
        }
        return ret;
    }

    public void drawNextLevel(Canvas canvas, int nextlvl) {
        if (nextlvl != bannerNextLevelInt) {
            bannerNextLevelInt = nextlvl;
            Character tensLevel =
                    mResMngr.cnvInt2Char(bannerNextLevelInt / 10);
            Character onesLevel =
                    mResMngr.cnvInt2Char(bannerNextLevelInt % 10);
            tensLevelNumberBitmap = mResMngr.bannerNumberMap.get(tensLevel);
            onesLevelNumberBitmap = mResMngr.bannerNumberMap.get(onesLevel);
        }
        // Bird, banner and shadow share one frame index, so each array needs FLYING_BIRD_FRAMES
        // entries. Later draws land on top.
        canvas.drawBitmap(mResMngr.flyingBirdImages[currAnimFrame], mX, mY,
                null);
        canvas.drawBitmap(mResMngr.bannerImages[currAnimFrame],
                mX + GameData.OFFSET_X_BANNER, mY
                        + GameData.OFFSET_Y_BANNER_SHADOW, null);

        canvas.drawBitmap(mResMngr.bannerLevelTextImage, mX
                + GameData.OFFSET_X_BANNER_LEVEL_TEXT, mY
                + GameData.OFFSET_Y_BANNER_LEVEL_TEXT_NUMBER, null);
        canvas.drawBitmap(mResMngr.bannerShadowImages[currAnimFrame], mX
                + GameData.OFFSET_X_SHADOW, mY
                + GameData.OFFSET_Y_BANNER_SHADOW, null);
        // Digits go right to left: the ones digit at this x, then the tens digit shifted left by
        // its width, only for levels of 10 or more. For level 12 these are 1 and 2.
        int nextLetterPos = (int) (mX + GameData.OFFSET_X_BANNER_LEVEL_NUMBER);

        // ones
        canvas.drawBitmap(onesLevelNumberBitmap, nextLetterPos, mY
                + GameData.OFFSET_Y_BANNER_LEVEL_TEXT_NUMBER, null);

        // tens
        if (bannerNextLevelInt / 10 > 0) {
            nextLetterPos -= tensLevelNumberBitmap.getWidth();
            canvas.drawBitmap(tensLevelNumberBitmap, nextLetterPos, mY
                    + GameData.OFFSET_Y_BANNER_LEVEL_TEXT_NUMBER, null);
        }
    }

    public void drawGameOver(Canvas canvas) {
        canvas.drawBitmap(mResMngr.flyingBirdImages[currAnimFrame], mX,
                mY, null);
        canvas.drawBitmap(mResMngr.bannerImages[currAnimFrame],
                mX + GameData.OFFSET_X_BANNER, mY
                        + GameData.OFFSET_Y_BANNER_SHADOW, null);
        canvas.drawBitmap(mResMngr.bannerGameOverTextImage, mX
                + GameData.OFFSET_X_BANNER_GAME_OVER_TEXT, mY
                + GameData.OFFSET_Y_BANNER_LEVEL_TEXT_NUMBER, null);
        canvas.drawBitmap(mResMngr.bannerShadowImages[currAnimFrame], mX
                + GameData.OFFSET_X_SHADOW, mY
                + GameData.OFFSET_Y_BANNER_SHADOW, null);
    }

}

package com.brariro.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.ArrayBlockingQueue;

/** The actual animation
 * 
 *  Here we actually run the
 *  animation engine to move the
 *  balloons from movable pos to grid pos,
 *  pop them etc...
 *
 */
public class BalloonRepresentation implements EntityRepresentation {

	private ResourceManager mResMngr;
	
	private ArrayBlockingQueue<EntityRepresentation> mRepPool;
	
	private BalloonEntity mEntity;
	
	private double mAngle;
	// Offset on the highlight circle
	private float mXCircle;
	private float mYCircle;
	
	private float mXDest;
	private float mYDest;
	
	public float mXBase;
	public float mYBase;
	public float mX;
	public float mY;
	private Bitmap mBitmap;
	
	private int mColor;
	
	private int delayRemainder;
	
	// Pop animation
	private int currAnimFrame;
	
	public static int balloonWidth;
	public static int balloonHeight;
	
	private boolean gridPosInit = false;
	
	public BalloonRepresentation(ArrayBlockingQueue<EntityRepresentation> representationPool) {
		mResMngr = ResourceManager.getInstance();
		mRepPool = representationPool;
	}
	
	public void init(BalloonEntity entity) {
		mEntity = entity;
		
		// A random start angle in [0, π) keeps highlighted balloons from circling in step.
		mAngle = mResMngr.mRandom.nextDouble() * Math.PI;
		
		// Reset the animation
		currAnimFrame = 0;
		// Timer for animation graphic changes
		delayRemainder = GameData.FRAME_DELAY;
		
		// Adds 5 spacing to each dimension, so a 40-wide image gives 45. The values are static and
		// shared by all representations.
		balloonWidth = mResMngr.balloonWidth+GameData.BALLOON_PADDING;
		balloonHeight = mResMngr.balloonHeight+GameData.BALLOON_PADDING;
			
	}
	
	private final void calcBasePosition() {
		// Rows map to x and columns to y. Row 2 with width 45 and leftRef 10 gives x = 100.
		mXBase = balloonWidth
				* (mEntity.getRow()) + RepresentationLogic.leftRef;
		mYBase = balloonHeight
				* (mEntity.getColumn()) + RepresentationLogic.topRef;
	}
	
	private void calcDestPosition(int entityState) {
			if(BalloonEntity.MOVING == entityState) {
				mXDest = balloonWidth
						* (mEntity.getRow()) + RepresentationLogic.leftRef;
				mYDest = balloonHeight
						* (mEntity.getColumn()) + RepresentationLogic.topRef;
				
			}
			else if(BalloonEntity.EXIT == entityState) {
				mXDest = mXBase;
				// The exit target is straight up, one balloon height above the top edge, so the
				// balloon leaves the screen.
				mYDest = -balloonHeight;
			}
	}
	
	public BalloonEntity getBalloonEntity() {
		return mEntity;
	}
	
	public void update(Canvas canvas)
	{
		int entityState;
		// The base position is computed once per reuse, and returnToPool resets the flag.
		if(!gridPosInit) {
			calcBasePosition();
			gridPosInit = true;
		}
		entityState = mEntity.getState();
		switch(entityState) {
		case BalloonEntity.NORMAL:
			mColor = mEntity.getColor();
			mX = mXBase;
			mY = mYBase;
			mBitmap = mResMngr.balloonImages[mColor][0];
			
			break;
			
		case BalloonEntity.HIGHLIGHTED:
			// x = x0 +r * cos(angle)
			// y = y0 +r * sin(angle)
			updateHighlightAnimation();
			break;
			
		case BalloonEntity.MOVING:
			calcDestPosition(entityState);
			// Moving balloons travel at 100 per second in x and 600 per second in y. Exiting
			// balloons rise at 100.
			updateMovingAnimation(GameData.BALLOON_REORDER_SPEED_X, GameData.BALLOON_REORDER_SPEED_Y);
			// We are ready, when mX and mY are equal to mXDest and mYDest 
			break;
			
		case BalloonEntity.EXIT:
			calcDestPosition(entityState);
			updateMovingAnimation(GameData.BALLOON_REORDER_SPEED_X, GameData.BALLOON_FLOAT_SPEED_Y);
			// We are ready, when mX and mY are equal to mXDest and mYDest
			break;
			
		case BalloonEntity.POPPING:
			// Pop at the base position
			mX = mXBase;
			mY = mYBase;
			updatePoppingAnimation();
			break;
			
		case BalloonEntity.POPPED:
			break;
			
		}
		
		canvas.drawBitmap(mBitmap, mX, mY, null);
	}
	
	public Entity getEntity() {
		return mEntity;
	}
	
	private void updateHighlightAnimation() {
		// One full circle per 400 ms
		double speed = GameTimer.tickDeltaMs/(double)GameData.CIRCLE_TIME * 2 * Math.PI;
		// A 40 ms tick is 0.1 of a turn, which adds about 0.63 radians.
		mAngle +=speed;
		
		// The balloon circles with radius 4 around its base position.
		mXCircle = (float) (GameData.CIRCLE_RADIUS * Math.cos(mAngle));
		mYCircle = (float) (GameData.CIRCLE_RADIUS * Math.sin(mAngle));
		
		mX = mXBase + mXCircle;
		mY = mYBase + mYCircle;
		mBitmap = mResMngr.balloonImagesHighlights[mColor];
	}
	
	private void updateMovingAnimation(int speedX, int speedY) {
		
		float moveThis;
		float diff;
		boolean needToMove = false;
		
		if(mYBase != mYDest) {
			// Simpler y = vt
			// Check that we dont go beyond the dest coordinate
				moveThis = (GameTimer.tickDeltaMs*speedY)/1000;
			
				// y only decreases here, so a destination below the base is reached in one step.
				// With a 20 ms tick at 600, each step moves 12.
				diff = (mYBase - mYDest);
				if(moveThis > diff) {
					mYBase = mYDest;
				}
				else {
					mYBase-=moveThis;
				}
			needToMove = true;
		}
		
		if(mXBase != mXDest) {
				// Check that we dont go beyond the dest coordinate
				moveThis = GameTimer.tickDeltaMs*speedX/1000;
				
				diff = mXBase - mXDest;
				// It snaps to the destination when the gap is smaller than one step, so it never
				// overshoots.
				if(moveThis > Math.abs(diff)) {
					mXBase = mXDest;
				}
				else if(diff > 0) {
					mXBase-=moveThis;
				}
				else {
					mXBase+=moveThis;
				}
			needToMove = true;
			
		}
		
		// This is reported on every frame in which both coordinates already match, until the
		// entity state changes.
		if(!needToMove) {
			// Report animation complete to level
			GameModel.reportMoveComplete(mEntity);
		}
		mX = mXBase;
		mY = mYBase;
		mBitmap = mResMngr.balloonImages[mColor][0];

	}
	
	private void updatePoppingAnimation() {
		delayRemainder -= GameTimer.tickDeltaMs;
		// The frame advances every 50 ms. After frames 0 to 4 the pop is reported and the frame
		// resets to 0.
		if(delayRemainder < 0) {
				currAnimFrame++;
				delayRemainder = GameData.FRAME_DELAY;
				if(currAnimFrame >= ResourceManager.BALLOON_POP_FRAMES) {
					currAnimFrame = 0;
					
					// Report the 'pop' to level
					GameModel.reportPoppedBalloon(mEntity);
					// Returning before the bitmap lookup means index 5 is never used, and the
					// previous frame stays drawn.
					return;
				}
		}
		mBitmap = mResMngr.balloonImages[mColor][currAnimFrame];
		
	}

	// Push back to pool
	public void returnToPool() {
		// Set flag again
		gridPosInit = false;
		// The flag is reset first, so the next use recomputes the grid position.
		mRepPool.add(this);
	}
}

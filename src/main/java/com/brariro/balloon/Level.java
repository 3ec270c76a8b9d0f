/*
 * Level keeps a grid of balloons as a list of rows, where each row is a list of BalloonEntity
 * taken from fixed-size pools that the constructor fills. createNewLevel fills rows either with
 * random colors or from GameData.savedInstanceState. It then recolors isolated balloons and
 * snapshots the colors into a steady-state Bundle, which saveState copies out. Neighbor searches
 * look at the up, left, down and right cells by row and column position. removeFromGrid drops
 * popped balloons and pools emptied rows, destroyLevel returns balloons and rows to the pools, and
 * cleanup nulls the references.
 */
package com.brariro.balloon;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class Level {
	/**
	 * Season indices; createNewLevel always derives a value from 0 to NUMBER_OF_SEASONS - 1.
	 */
	public static final byte SEASON_SPRING = 0;
	public static final byte SEASON_SUMMER = 1;
	public static final byte SEASON_AUTUMN = 2;
	public static final byte SEASON_WINTER = 3;
	public static final byte NUMBER_OF_SEASONS = 4;

	/* level constants */
	private int rows;
	private int columns;
	private int season;

	/* model */
	private ArrayBlockingQueue<BalloonEntity> balloonPool;
	/**
	 * Scratch reference used by createNewLevel while it fills cells.
	 */
	private BalloonEntity tempBalloon;

	/* the row array is used for two different data structures */
	private ArrayBlockingQueue<ArrayList<BalloonEntity>> rowArrayPool;
	/**
	 * Rows that still hold balloons; removeFromGrid drops emptied rows, so this list can hold
	 * fewer than rows entries, and a row index means a position in this list.
	 */
	private ArrayList<ArrayList<BalloonEntity>> balloonsInLevel;

	// this bundle stores the state of the grid without any balloon being popped
	// it is used as a way to restore the game to its initial state
	private Bundle balloonsInLevelSteadyStateBundle;

	/**
	 * Reused scratch list of balloons with no same-colored neighbor, filled and cleared by
	 * postProcessingOfBalloonColors.
	 */
	private Vector<BalloonEntity> problemBalloonsVector;
	/**
	 * Scratch list for isNearbyBalloonsSameColor, cleared after each use.
	 */
	private ArrayList<BalloonEntity> tempBalloonsArray;
	/**
	 * Collects rows that removeFromGrid leaves empty.
	 */
	private ArrayList<ArrayList<BalloonEntity>> tempRowsArray;

	/* framework */
	private ResourceManager mResMngr;

	public Level(EntityManager entityMngr) {
		// Grid size is read from LevelResource here, so LevelResource.init must have run first;
		// with zero rows the ArrayBlockingQueue constructors below throw.
		this.rows = LevelResource.gridRows;
		this.columns = LevelResource.gridColumns;

		// One pooled balloon per cell, e.g. 14 rows by 6 columns gives 84; each balloon receives
		// the pool so it can put itself back.
		balloonPool = new ArrayBlockingQueue<BalloonEntity>(rows * columns);

		rowArrayPool = new ArrayBlockingQueue<ArrayList<BalloonEntity>>(rows);

		balloonsInLevel = new ArrayList<ArrayList<BalloonEntity>>(rows);

		this.balloonsInLevelSteadyStateBundle = new Bundle();

		problemBalloonsVector = new Vector<BalloonEntity>();

		tempBalloonsArray = new ArrayList<BalloonEntity>();

		tempRowsArray = new ArrayList<ArrayList<BalloonEntity>>(rows);

		mResMngr = ResourceManager.getInstance();
		/* initialize arrays & row-arrays */
		int i = 0;
		while (i < (this.rows * this.columns)) {
			balloonPool.add(new BalloonEntity(entityMngr, balloonPool));
			i++;
		}
		i = 0;
		while (i < this.rows) {
			rowArrayPool.add(new ArrayList<BalloonEntity>(this.columns));
			i++;
		}
	}

	/*
	 * GET A NEW FULL LEVEL FILLED WITH NEW RANDOM BALLOONS
	 */
	public int createNewLevel(int level) {
		int i, j;
		int rowCount = 0, balloonCount = 0;
		int colorsToUse;
		// Levels above the threshold use every balloon color; earlier levels use four.
		if (level > GameData.ADVANCE_BALLOON_NUMBER_THRESHOLD) {
			colorsToUse = ResourceManager.BALLOON_COLORS;
		} else {
			colorsToUse = 4;
		}
		rowCount = this.rows;
		// A non-empty saved state rebuilds the grid from it, and its "size_i" gives the row count
		// instead of rows.
		if (!GameData.savedInstanceState.isEmpty()) {
			rowCount = GameData.savedInstanceState.getInt("size_i");
		}
		for (i = 0; i < rowCount; i++) {
			try {
				// take blocks while the row pool is empty; an interruption is only reported.
				balloonsInLevel.add(rowArrayPool.take());
			} catch (InterruptedException e) {
				mResMngr.mExReporter.submit(e);
			}
		}
		for (i = 0; i < rowCount; i++) {
			for (j = 0; j < this.columns; j++) {
				// Every cell takes a balloon, even one that the saved state skips; remove throws
				// if the pool is empty.
				tempBalloon = balloonPool.remove();
				if (GameData.savedInstanceState.isEmpty()) {
					tempBalloon.setColor(mResMngr.mRandom.nextInt(colorsToUse));
					tempBalloon.insertInGrid(i, j);
					balloonsInLevel.get(i).add(tempBalloon);
					balloonCount++;
				} else {
					// Cells missing from the saved bundle hand the balloon straight back, so the
					// restored row can be shorter than columns.
					if (GameData.savedInstanceState.containsKey("balloonColor_" + i + "_" + j)) {
						tempBalloon.setColor(GameData.savedInstanceState.getInt("balloonColor_" + i + "_" + j));
						tempBalloon.insertInGrid(i, j);
						balloonsInLevel.get(i).add(tempBalloon);
						balloonCount++;
					} else {
						// don't use this balloon
						tempBalloon.returnToPool();
					}
				}
			}
		}

		// For example, if LEVELS_PER_SEASON were 10, levels 1 to 10 give season 0, level 11 gives
		// 1, and level 41 wraps back to 0.
		this.season = ((level - 1) / GameData.LEVELS_PER_SEASON) % NUMBER_OF_SEASONS;
		try {
			// A failed remote call is only logged, and the level still gets its background.
			BalloonController.balloonService.setSeason(this.season);
		} catch (RemoteException e) {
			Log.e(this.getClass().getName(), "createNewLevel()" + e);
		}

		Renderer.getInstance().setBackgroundBitmap(this.season);

		/* set ref point in grid representation components, with data from gamemodel */
		RepresentationLogic.calcGridTopLeftReference(balloonsInLevel.size());

		// Recoloring applies only to fresh levels, so a restored grid keeps its saved colors.
		if (GameData.savedInstanceState.isEmpty()) {
			postProcessingOfBalloonColors(level);
		}
		// The snapshot is taken after recoloring, so it matches the grid the player starts with.
		storeSteadyStateGrid();
		return balloonCount;
	}

	/**
	 * Copies the last snapshot, not the current grid, so a restore brings back the level's
	 * starting layout.
	 */
	public void saveState(Bundle icicle) {
		if (this.balloonsInLevelSteadyStateBundle != null) {
			icicle.putAll(this.balloonsInLevelSteadyStateBundle);
		}
	}

	public void storeSteadyStateGrid() {
		if (this.balloonsInLevelSteadyStateBundle != null && this.balloonsInLevel != null) {
			this.balloonsInLevelSteadyStateBundle.clear();
			// Keys written: "size_i" for the row count, "balloonCount_i" for each row's length,
			// and "balloonColor_i_j" for each color; createNewLevel reads "size_i" and the color
			// keys.
			this.balloonsInLevelSteadyStateBundle.putInt("size_i", this.balloonsInLevel.size());
			for (int i = 0; i < this.balloonsInLevel.size(); i++) {
				this.balloonsInLevelSteadyStateBundle.putInt("balloonCount_" + i, this.balloonsInLevel.get(i).size());
				for (int j = 0; j < this.balloonsInLevel.get(i).size(); j++) {
					this.balloonsInLevelSteadyStateBundle.putInt("balloonColor_" + i + "_" + j, this.balloonsInLevel.get(i).get(j)
							.getColor());
				}
			}
		}
	}

	/**
	 * Returns null for any index outside the current rows or outside that row's length, which lets
	 * neighbor lookups at the edges skip their own bounds checks.
	 */
	public BalloonEntity getBalloon(int indexI, int indexJ) {
		if (indexI < 0 || indexI > this.balloonsInLevel.size() - 1) {
			return null;
		}
		if (indexJ < 0 || indexJ > this.balloonsInLevel.get(indexI).size() - 1) {
			return null;
		}

		return this.balloonsInLevel.get(indexI).get(indexJ);
	}

	/**
	 * Scans rows in order and returns true at the first balloon that has a same-colored connected
	 * neighbor.
	 */
	public boolean checkPoppableBalloons() {
		BalloonEntity tempBalloon;
		boolean foundPoppable = false;
		int i = 0;
		while (i < this.balloonsInLevel.size() && !foundPoppable) {
			int j = 0;
			while (j < this.balloonsInLevel.get(i).size() && !foundPoppable) {
				tempBalloon = getBalloon(i, j);
				if (isNearbyBalloonsSameColor(tempBalloon)) {
					return true;
				}
				j++;
			}
			if (!foundPoppable) {
				i++;
			}
		}
		return foundPoppable;
	}

	/**
	 * Returns false when no rows remain. Otherwise each balloon's index is reset to its current
	 * list position before the event is delivered, which keeps indices in step after rows were
	 * removed.
	 */
	public boolean sendEventToGridBalloons(byte event) {
		int currentRows = balloonsInLevel.size();

		if (currentRows == 0) {
			return false;
		}
		for (int i = 0; i < currentRows; i++) {
			int currentColumn = balloonsInLevel.get(i).size();
			for (int j = 0; j < currentColumn; j++) {
				BalloonEntity tempBalloon = balloonsInLevel.get(i).get(j);
				tempBalloon.setIndex(i, j);
				tempBalloon.putStateEvent(event);
			}
		}
		return true;
	}

	private void postProcessingOfBalloonColors(int levelIndex) {
		/* check if there are any balloons that would be impossible to pop */
		int numberofProblemsBallonsToBeLeft;
		// Sets how many isolated balloons may stay; odd levels allow one more, e.g. level 7 gives
		// 15 + 1 = 16.
		if (levelIndex < 5) {
			numberofProblemsBallonsToBeLeft = GameData.NUMBER_OF_PROBLEM_BALLOONS_OFFSET + (levelIndex % 2);
		} else {
			numberofProblemsBallonsToBeLeft = 15 + (levelIndex % 2);
		}

		detectProblemBalloons(problemBalloonsVector);

		// Each pass recolors five randomly picked problem balloons and then rescans the whole
		// grid, because a recolor can fix or create isolation around it.
		while (problemBalloonsVector.size() > numberofProblemsBallonsToBeLeft) {
			for (int i = 0; i < 5; i++) {
				// find a problem balloon in the grid
				int indexOfProblemBalloon = mResMngr.mRandom.nextInt(problemBalloonsVector.size());
				// check balloons up,down,left and right. Choice random between them of the one color to use
				processProblemBalloon(problemBalloonsVector.get(indexOfProblemBalloon));
				// Removing the picked entry keeps it from being picked again in the same pass.
				problemBalloonsVector.remove(indexOfProblemBalloon);
			}
			problemBalloonsVector.clear();
			detectProblemBalloons(problemBalloonsVector);
		}

		problemBalloonsVector.clear();
	}

	private void detectProblemBalloons(Vector<BalloonEntity> problemBalloons) {
		for (int i = 0; i < this.balloonsInLevel.size(); i++) {
			for (int j = 0; j < this.balloonsInLevel.get(i).size(); j++) {
				BalloonEntity tempBalloon = getBalloon(i, j);
				if (!isNearbyBalloonsSameColor(tempBalloon)) {
					problemBalloons.add(tempBalloon);
				}
			}
		}
	}

	/**
	 * Copies the color of a random orthogonal neighbor so the balloon matches at least that one;
	 * it needs at least one neighbor, since nextInt(0) throws.
	 */
	private void processProblemBalloon(BalloonEntity modelBalloon) {
		Vector<BalloonEntity> matchingBalloons = findBalloonsNextTo(modelBalloon.getRow(), modelBalloon.getColumn());
		int newColor = matchingBalloons.get(mResMngr.mRandom.nextInt(matchingBalloons.size())).getColor();
		modelBalloon.setColor(newColor);
	}

	/**
	 * Seeds the scratch list with the balloon and runs the flood fill; true means at least one
	 * connected balloon shares its color. An exception is reported, and the answer comes from
	 * whatever the list holds.
	 */
	private boolean isNearbyBalloonsSameColor(BalloonEntity checkBalloon) {

		boolean foundMatchingBalloon = false;

		tempBalloonsArray.add(checkBalloon);

		try {
			tempBalloonsArray = findMatchingNeighborBalloons(tempBalloonsArray, 0);
		} catch (Exception e) {
			mResMngr.mExReporter.submit(e);
		}

		int currentlyCheckedColor = checkBalloon.getColor();

		for (int j = 1; j < tempBalloonsArray.size(); j++) {
			if (currentlyCheckedColor == tempBalloonsArray.get(j).getColor()) {
				foundMatchingBalloon = true;
				break;
			}
		}

		// reset tempBalloonsArray
		tempBalloonsArray.clear();
		return foundMatchingBalloon;
	}

	/**
	 * Recursive flood fill: each call checks the four neighbors of entry vectorIndex and appends
	 * those with entry 0's color that are not already listed, then recurses on the next entry. For
	 * example, [A] with a matching right neighbor B becomes [A,B] and recurses with index 1; B
	 * adds nothing and is last, so the list returns. Recursion depth equals the group size, and
	 * any indexing failure is rethrown with a diagnostic dump.
	 */
	public ArrayList<BalloonEntity> findMatchingNeighborBalloons(ArrayList<BalloonEntity> poppableBalloons, int vectorIndex)
			throws BalloonOOBCustomException {
		int indexI = poppableBalloons.get(vectorIndex).getRow(), indexJ = poppableBalloons.get(vectorIndex).getColumn();
		int neighborColor = -1;
		BalloonEntity matchBalloon;

		/* find matching balloon colors of neighboring cells */

		int matchColor = poppableBalloons.get(0).getColor();

		if (indexI > 0) {
			try {
				// Rows can be shorter than others, so the cell above exists only if the column
				// fits that row's length.
				if (indexJ <= this.balloonsInLevel.get(indexI - 1).size() - 1) {
					matchBalloon = this.balloonsInLevel.get(indexI - 1).get(indexJ);
					if (matchBalloon != null) {
						neighborColor = matchBalloon.getColor();
						if (neighborColor == matchColor && !poppableBalloons.contains(matchBalloon)) {
							poppableBalloons.add(matchBalloon);
						}
					}
				}
			} catch (Exception e) {
				// Builds a dump of snapshot cells, the representation, the grid and the model for
				// the thrown exception.
				String result = getSteadyStateGrid() + RepresentationManager.getInstance().toString() + toString();
				for (int i = 0; i < poppableBalloons.size(); i++) {
					result += "poppableBalloons: " + poppableBalloons.get(i).toString() + "\n";
				}
				result += "vectorIndex: " + vectorIndex + "\n";
				result += "indexI: " + indexI + "indexJ: " + indexJ + "\n";
				result += GameModel.gameModelInfo();
				throw new BalloonOOBCustomException(result);
			}
		}
		if (indexJ > 0) {
			try {
				matchBalloon = this.balloonsInLevel.get(indexI).get(indexJ - 1);
				if (matchBalloon != null) {
					neighborColor = matchBalloon.getColor();
					if (neighborColor == matchColor && !poppableBalloons.contains(matchBalloon)) {
						poppableBalloons.add(matchBalloon);
					}
				}
			} catch (Exception e) {
				String result = getSteadyStateGrid() + RepresentationManager.getInstance().toString() + toString();
				for (int i = 0; i < poppableBalloons.size(); i++) {
					result += "poppableBalloons: " + poppableBalloons.get(i).toString() + "\n";
				}
				result += "vectorIndex: " + vectorIndex + "\n";
				result += "indexI: " + indexI + "indexJ: " + indexJ + "\n";
				result += GameModel.gameModelInfo();
				throw new BalloonOOBCustomException(result);
			}
		}

		// process subrows
		try {
			// The row below exists only if this is not the last row and the column fits its
			// length.
			if (indexI < this.balloonsInLevel.size() - 1 && indexJ <= this.balloonsInLevel.get(indexI + 1).size() - 1) {
				matchBalloon = this.balloonsInLevel.get(indexI + 1).get(indexJ);
				if (matchBalloon != null) {
					neighborColor = matchBalloon.getColor();
					if (neighborColor == matchColor && !poppableBalloons.contains(matchBalloon)) {
						poppableBalloons.add(matchBalloon);
					}
				}
			}
		} catch (Exception e) {
			String result = getSteadyStateGrid() + RepresentationManager.getInstance().toString() + toString();
			for (int i = 0; i < poppableBalloons.size(); i++) {
				result += "poppableBalloons: " + poppableBalloons.get(i).toString() + "\n";
			}
			result += "vectorIndex: " + vectorIndex + "\n";
			result += "indexI: " + indexI + "indexJ: " + indexJ + "\n";
			result += GameModel.gameModelInfo();
			throw new BalloonOOBCustomException(result);
		}
		try {
			if (indexJ < this.balloonsInLevel.get(indexI).size() - 1) {
				matchBalloon = this.balloonsInLevel.get(indexI).get(indexJ + 1);
				if (matchBalloon != null) {
					neighborColor = matchBalloon.getColor();
					if (neighborColor == matchColor && !poppableBalloons.contains(matchBalloon)) {
						poppableBalloons.add(matchBalloon);
					}
				}
			}
		} catch (Exception e) {
			String result = getSteadyStateGrid() + RepresentationManager.getInstance().toString() + toString();
			for (int i = 0; i < poppableBalloons.size(); i++) {
				result += "poppableBalloons: " + poppableBalloons.get(i).toString() + "\n";
			}
			result += "vectorIndex: " + vectorIndex + "\n";
			result += "indexI: " + indexI + ", " + "indexJ: " + indexJ + "\n";
			result += GameModel.gameModelInfo();
			throw new BalloonOOBCustomException(result);
		}

		// Stops once the last listed entry has been processed, including any entries added during
		// this call.
		if (vectorIndex == poppableBalloons.size() - 1) {
			return poppableBalloons;
		}

		return findMatchingNeighborBalloons(poppableBalloons, vectorIndex + 1);
	}

	/**
	 * Gathers up to four existing neighbors in up, left, down and right order, relying on
	 * getBalloon returning null for missing cells.
	 */
	private Vector<BalloonEntity> findBalloonsNextTo(int indexI, int indexJ) {
		BalloonEntity nearbyBalloon;
		Vector<BalloonEntity> nearbyBalloonsVector = new Vector<BalloonEntity>();

		nearbyBalloon = getBalloon(indexI - 1, indexJ);
		if (nearbyBalloon != null) {
			nearbyBalloonsVector.add(nearbyBalloon);
		}
		nearbyBalloon = getBalloon(indexI, indexJ - 1);
		if (nearbyBalloon != null) {
			nearbyBalloonsVector.add(nearbyBalloon);
		}
		nearbyBalloon = getBalloon(indexI + 1, indexJ);
		if (nearbyBalloon != null) {
			nearbyBalloonsVector.add(nearbyBalloon);
		}
		nearbyBalloon = getBalloon(indexI, indexJ + 1);
		if (nearbyBalloon != null) {
			nearbyBalloonsVector.add(nearbyBalloon);
		}

		return nearbyBalloonsVector;
	}

	/**
	 * Each balloon is removed from the first row that holds it. Rows left empty are collected and
	 * removed after the loop, so row positions do not shift mid-scan. They then return to the
	 * pool, and the grid's top-left reference is recalculated for the new row count.
	 */
	public void removeFromGrid(ArrayList<BalloonEntity> activeBalloons) {
		// ensuring the model is updated
		ArrayList<BalloonEntity> tempArray;

		int size = activeBalloons.size();
		boolean success;

		tempRowsArray.clear();

		for (int i = 0; i < size; i++) {
			BalloonEntity tempBalloon = activeBalloons.get(i);

			for (int j = 0; j < this.balloonsInLevel.size(); j++) {

				tempArray = this.balloonsInLevel.get(j);
				success = tempArray.remove(tempBalloon);

				if (success) {
					if (tempArray.isEmpty()) {
						// need to remove the array from balloonsInLevel
						tempRowsArray.add(tempArray);
					}
					break;
				}
			}
		}
		this.rowArrayPool.addAll(tempRowsArray);
		this.balloonsInLevel.removeAll(tempRowsArray);

		RepresentationLogic.calcGridTopLeftReference(balloonsInLevel.size());
	}

	public void destroyLevel() {
		int i, j;
		ArrayList<BalloonEntity> tempArray;
		BalloonEntity tempBalloon;

		// Balloons are returned to their pool before the rows are cleared, while the rows can
		// still be read.
		for (i = 0; i < this.balloonsInLevel.size(); i++) {
			tempArray = this.balloonsInLevel.get(i);
			for (j = 0; j < tempArray.size(); j++) {
				tempBalloon = tempArray.get(j);
				tempBalloon.returnToPool();
			}
		}

		i = 0;
		// Each row list is emptied and pooled for reuse by the next createNewLevel.
		while (i < this.balloonsInLevel.size()) {
			tempArray = this.balloonsInLevel.get(i);
			tempArray.clear();
			this.rowArrayPool.add(tempArray);
			i++;
		}
		this.balloonsInLevel.clear();
	}

	/**
	 * Nulls every reference, so most other methods would then throw on the null grid or pools.
	 */
	public void cleanup() {
		balloonsInLevel = null;
		BalloonEntity.cleanup();
		balloonPool = null;
		rowArrayPool = null;
		balloonsInLevelSteadyStateBundle = null;
		problemBalloonsVector = null;
		tempBalloonsArray = null;
		tempRowsArray = null;
		mResMngr = null;
		tempBalloon = null;
	}

	@Override
	public String toString() {
		String result = "";
		for (int i = 0; i < this.balloonsInLevel.size(); i++) {
			for (int j = 0; j < this.balloonsInLevel.get(i).size(); j++) {
				result += "level: " + i + "," + j + ": " + getBalloon(i, j).toString() + "\n";
			}
		}
		return result;
	}
	
	/**
	 * Lists only the coordinates present in the snapshot, not their colors, checking the full
	 * rows-by-columns range.
	 */
	public String getSteadyStateGrid() {
		String result = "";
		if (this.balloonsInLevelSteadyStateBundle != null) {
			for (int i = 0; i < this.rows; i++) {
				for (int j = 0; j < this.columns; j++) {
					if (this.balloonsInLevelSteadyStateBundle.containsKey("balloonColor_" + i + "_" + j)) {
						result += "SSbundle: " + i + ", " + j + "\n";
					}
				}
			}
		}
		return result;
	}

}

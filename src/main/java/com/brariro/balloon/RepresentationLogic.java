/*
 * Stores the grid's reference point in static fields: init copies the grid area and padded balloon
 * width, then calcGridTopLeftReference centres a row of balloons.
 */
package com.brariro.balloon;

public class RepresentationLogic {

	ResourceManager mResMngr;

	private static class SingletonHolder {
		static final RepresentationLogic INSTANCE = new RepresentationLogic();
	}

	public static RepresentationLogic getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static int topRef;
	public static int leftRef;
	
	private static int gridAreaTop;
	private static int gridAreaLeft;
	
	private static int gridAreaWidth;
	private static int balloonWidth;

	private RepresentationLogic() {

	}
	
	public void init()
	{
		mResMngr = ResourceManager.getInstance();

		gridAreaLeft=LevelResource.gridLeft;
		gridAreaWidth=LevelResource.gridWidth;
		gridAreaTop=LevelResource.gridTop;
		topRef=gridAreaTop;

		balloonWidth=mResMngr.balloonWidth+GameData.BALLOON_PADDING;  
	}
	
	public static void calcGridTopLeftReference(int currentRows) {

		// E.g. grid width 400, padded balloon width 40, currentRows 5 and grid left 20 give (400 -
		// 200) / 2 + 20 = 120.
		leftRef=(gridAreaWidth-(balloonWidth*currentRows))/2+gridAreaLeft;

	}
	
}

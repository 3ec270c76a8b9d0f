/*
 * Holds static layout numbers for the level screen, which init sets from a surface event. A
 * 480x320 surface uses the base values as they are; any other size centers that layout by adding
 * x_offset and y_offset. Level reads gridRows and gridColumns, so init must run before a Level is
 * built.
 */
package com.brariro.balloon;

/* screen layout positions of the level view */
public class LevelResource {

	/**
	 * These stay zero on a 480x320 surface.
	 */
	public static int x_offset = 0;
	public static int y_offset = 0;

	public static int gridColumns;
	public static int gridRows;
	public static int gridLeft;
	public static int gridWidth;
	public static int gridTop;
	public static int gridHeight;

	public static int pos_x_level_box;
	public static int pos_x_time_box;
	public static int pos_x_spigos_box;
	public static int pos_y_top_box;

	public static int pos_x_leveltext_image;
	public static int pos_x_time_secs_image;
	public static int pos_x_time_mins_image;
	public static int pos_y_misc_images;

	public static int pos_x_levelletter_images;
	public static int pos_y_letter_images;
	public static int pos_x_spigosletter_images;
	public static int pos_y_coin_image;
	public static int pos_x_coin_image;

	public static void init(InputObject input) {
		// Events that are not surface events leave every value unchanged.
		if (InputObject.EVENT_TYPE_SURFACE == input.eventType) {
			if (480 == input.surfaceWidth && 320 == input.surfaceHeight) {
				gridColumns = 6;
				gridRows = 14;
				gridLeft = 8;
				gridWidth = 470;
				gridTop = 55;
				gridHeight = 290;

				pos_x_level_box = 2;
				pos_x_time_box = 178;
				pos_x_spigos_box = 355;
				pos_y_top_box = 4;

				pos_x_leveltext_image = 12;

				pos_y_misc_images = pos_y_top_box + 5;

				pos_x_time_secs_image = 265;
				pos_x_time_mins_image = 216;

				pos_y_letter_images = 7;
				pos_x_levelletter_images = 95;
				pos_x_spigosletter_images = 440;
			} else {
				// center the 480x320 layout on the screen
				x_offset = (ResourceManager.getInstance().screenWidth - 480) / 2;
				y_offset = (ResourceManager.getInstance().screenHeight - 320) / 2;

				gridColumns = 6;
				gridRows = 14;
				gridLeft = 8 + x_offset;
				gridWidth = 470;
				gridTop = 55 + y_offset;
				gridHeight = 290;

				pos_x_level_box = 2 + x_offset;
				pos_x_time_box = 178 + x_offset;
				pos_x_spigos_box = 355 + x_offset;
				pos_y_top_box = 4 + y_offset;

				pos_x_leveltext_image = 12 + x_offset;

				// Built from the already offset pos_y_top_box, so y_offset is applied only once.
				pos_y_misc_images = pos_y_top_box + 5;

				pos_x_time_secs_image = 265 + x_offset;
				pos_x_time_mins_image = 216 + x_offset;

				pos_y_letter_images = 7 + y_offset;
				pos_x_levelletter_images = 95 + x_offset;
				pos_x_spigosletter_images = 440 + x_offset;
			}
		}
	}
}

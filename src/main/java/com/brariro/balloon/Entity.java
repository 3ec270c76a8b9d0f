package com.brariro.balloon;

/**
 * An Entity is the base for all game objects.
 */
public interface Entity {

	/**
	 * Update function for every entity 
	 */
	public void update();
}

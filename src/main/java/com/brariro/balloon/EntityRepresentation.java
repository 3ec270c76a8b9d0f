package com.brariro.balloon;

import android.graphics.Canvas;

/**
 * Representation -> holds all necessary information 
 * to draw a single entity.
 */
public interface EntityRepresentation {
	
	/**
	 * @return Returns the Entity associated with this representation.
	 */
	public Entity getEntity();
	
	/**
	 * Notifies the representation that the associated Entity object is no longer
	 * in use. It's upon the implementation of this method to recycle it
	 * (or not).
	 */
	public void returnToPool();
	
	/**
	 * Updates the representation's status and draws it.
	 * @param canvas canvas to draw on
	 */
	public void update(Canvas canvas);
	
}

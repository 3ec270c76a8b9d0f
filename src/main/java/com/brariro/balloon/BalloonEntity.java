package com.brariro.balloon;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A grid balloon. State changes queued with putStateEvent apply on the next update(), and
 * instances are recycled through a shared pool.
 */
public class BalloonEntity implements Entity {
	
	public static final byte NO_STATE_EVENT = 0;
	// Default state
	public static final byte NORMAL = 1;
	// We are 'hit'
	public static final byte HIGHLIGHTED = 2;
	// We are 'hit' and being popped
	public static final byte POPPING = 3;
	// We are popped
	public static final byte POPPED = 4;
	// We are moving due to entity movement
	public static final byte MOVING = 5;
	// We are moving due to exit
	public static final byte EXIT = 6;
	
	// Current state of the balloon
	private int mState = NORMAL;
	private int currentStateEvent = NO_STATE_EVENT;

	private int row;
	private int column;
	
	private int mColor;
	
	/**
	 * These are static, and every constructor call overwrites them, so all balloons use the
	 * manager and pool passed last.
	 */
	private static EntityManager cEntityMngr;
	
	private static ArrayBlockingQueue<BalloonEntity> cBalloonPool;
	
	public BalloonEntity(EntityManager entityMngr, ArrayBlockingQueue<BalloonEntity> balloonPool) {
		cEntityMngr = entityMngr;
		cBalloonPool = balloonPool;
	}
	
	public void setIndex(int m_row, int m_column) {
		row = m_row;
		column = m_column;
	}
	
	/** setColor
	 * 
	 * Sets the balloon color.
	 * No color check.
	 * @param m_color
	 */
	public void setColor(int m_color) {
		mColor = m_color;
	}
		
	/** insertInGrid
	 * 
	 * Places this balloon immediately into given position
	 * and registers it with the entity manager.
	 * Check that the given coordinates are free
	 * before using this.
	 * @param m_row
	 * @param m_column
	 */
	public void insertInGrid(int m_row, int m_column) {
		row = m_row;
		column = m_column;
		
		// Register with the entity manager
		cEntityMngr.registerEntity(this);
	}
	
	public void updatePhysics() {
		switch(mState) {
		case POPPING:
			break;
		// A popped balloon leaves the manager, goes back to the pool and is reset to NORMAL, ready
		// for reuse.
		case POPPED:
			// Back to pool
			returnToPool();
			// state maintenance
			setState(NORMAL);

			break;
		case HIGHLIGHTED:
			break;
		case MOVING:
			break;
		case NORMAL:
		default:
			break;
		}
	}
	
	/** getState
	 * 	Get current internal state/flag of the balloon
	 */
	public final int getState() {
		return mState;
	}

	/** getRow
	 * 	Get row of the balloon (entity, no physics)
	 */
	public final int getRow() {
		return row;
	}
	
	/** getColumn
	 * 	Get column of the balloon (entity, no physics)
	 */
	public final int getColumn() {
		return column;
	}
	
	/** getColor
	 * 	Get color of balloon
	 */
	public final int getColor() {
		return mColor;
	}
	
	/** returnToPool
	 * 
	 * Return entity to free pool
	 * 
	 */
	public void returnToPool() {
		// Back to pool
		cBalloonPool.add(this);
		// Unregister from the entity manager
		cEntityMngr.removeEntity(this);
	}
	
	@Override
	public void update()
	{
		// If state change has been issued, change state.
		if(currentStateEvent != NO_STATE_EVENT) {
			// At most one queued event is applied per update, and only the last one queued before
			// it takes effect.
			setState(currentStateEvent);
			currentStateEvent = NO_STATE_EVENT;
		}
		updatePhysics();
	}
	
	/** setState
	 * 
	 * Just set new state
	 * No state transition logic/machine
	 * @param newState
	 */
	public void setState(int newState)
	{
			mState = newState;
	}
	
	public void putStateEvent(byte stateEvent)
	{
			// This overwrites any event not yet applied.
			currentStateEvent = stateEvent;
	}
	
	@Override
	public String toString() {
		return String.valueOf(row) + ", "
		+ String.valueOf(column) + ", "
		+ String.valueOf(mColor) + ", "
		+ String.valueOf(mState);
	}
	
	/** cleanup
	 * 
	 * 	Release this classes references
	 * to enable garbage collector to collect all
	 * when the last instance dies.
	 */
	public static void cleanup() {
		// This must run only when no balloon will register or return to the pool again, since both
		// shared references become null.
		cEntityMngr = null;
		cBalloonPool = null;
	}
}

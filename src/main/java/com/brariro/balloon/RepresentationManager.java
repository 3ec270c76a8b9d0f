package com.brariro.balloon;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The RepresentationManager maintains a list of all entity representations and
 * coordinates between the World Model and the Renderer.
 */
public class RepresentationManager {

	private Renderer mRenderer;

	private int numberOfRepresentations;

	private int incr;
	private ArrayBlockingQueue<EntityRepresentation> representationPool;
	private static ArrayList<EntityRepresentation> representations;

	private static class SingletonHolder {
		static final RepresentationManager INSTANCE = new RepresentationManager();
	}

	private RepresentationManager() {

		/*
		 * set the renderer
		 */
		mRenderer = Renderer.getInstance();
	}

	public static RepresentationManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Also initialises the Renderer. It rebuilds the list and the pool, dropping any existing
	 * representations.
	 */
	public void init() {

		mRenderer = Renderer.getInstance();
		mRenderer.init();

		numberOfRepresentations = 0;

		// The pool is filled once up front, so no representations are allocated during play.
		representations = new ArrayList<EntityRepresentation>(GameData.MAX_ENTITIES);
		representationPool = new ArrayBlockingQueue<EntityRepresentation>(GameData.MAX_ENTITIES);

		for (int i = 0; i < GameData.MAX_ENTITIES; i++) {
			// Each representation keeps a reference to the pool so it can return itself later.
			representationPool.add(new BalloonRepresentation(representationPool));
		}
	}

	/**
	 * remove() throws when the pool is empty, which caps live balloons at 84. Non-balloon entities
	 * get no representation.
	 */
	public void createEntityRepresentation(Entity o) {

		// use the entity's type to determine the type of rendering
		if (o instanceof BalloonEntity) {

			BalloonRepresentation tempRep = (BalloonRepresentation) representationPool
					.remove();

			tempRep.init((BalloonEntity) o);

			representations.add(tempRep);

		}

		numberOfRepresentations = representations.size();
	}

	/**
	 * Only the first matching representation is returned to the pool and removed. An unknown
	 * entity changes nothing.
	 */
	public void destroyEntityRepresentation(Entity o) {

		EntityRepresentation tempRep;

		int size = representations.size();
		for (int i = 0; i < size; i++) {

			tempRep = representations.get(i);

			if (tempRep.getEntity().equals(o)) {
				tempRep.returnToPool();
				representations.remove(i);
				break;
			}

		}

		numberOfRepresentations = representations.size();
	}

	/**
	 * Returns the balloon entity whose representation is located at these
	 * coordinates. Returns null if there is no balloon there.
	 * 
	 * @param x
	 *            screen x coord
	 * @param y
	 *            screen y coord
	 */
	public static BalloonEntity getBalloon(int x, int y) {
		// The hit test uses half-open bounds. Where balloons overlap, the earliest one in the list
		// wins.
		int imageWidth = BalloonRepresentation.balloonWidth;
		int imageHeight = BalloonRepresentation.balloonHeight;

		// iterate through all representations
		for (int i = 0; i < representations.size(); i++) {
			BalloonRepresentation tempRepresentation = (BalloonRepresentation) representations
					.get(i);

			// calculate hit offset from bitmap dimensions
			if (x >= (tempRepresentation.mX)
					&& x < ((tempRepresentation.mX) + imageWidth)
					&& y >= (tempRepresentation.mY)
					&& y < ((tempRepresentation.mY) + imageHeight)) {

				return tempRepresentation.getBalloonEntity();
			}

		}

		// no balloon hit
		return null;
	}

	public static int getNumberOfRepresentations() {
		return representations.size();
	}

	public void update(Canvas canvas) {
		mRenderer.draw(canvas);

	}

	/**
	 * Relies on the cached count, so the list must change only through create and destroy to keep
	 * the two in step.
	 */
	public void drawRepresentations(Canvas canvas) {
		for (incr = 0; incr < numberOfRepresentations; incr++) {
			representations.get(incr).update(canvas);
		}
	}

	/**
	 * The list is static and set to null here, so getBalloon and getNumberOfRepresentations throw
	 * until init runs again.
	 */
	public void cleanup() {

		mRenderer = null;
		representations = null;
		representationPool = null;
	}

	
	
	@Override
	public String toString()
	{
		String ret="";
		int size=representations.size();
		for (int i = 0; i < size; i++) {
					ret+="RepMgr: "+i+": "+representations.get(i).getEntity().toString()+"\n";
		}
		
		return ret;
	}
	
	
}

package com.brariro.balloon;

import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.ArrayBlockingQueue;

public class BalloonInputPipe {
	
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	private ArrayBlockingQueue<InputObject> inputQueue;

	private static final int INPUT_OBJECT_POOL_SIZE = 40;
	private static final int INPUT_QUEUE_SIZE = 40;
	
	private SurfaceHolder mSurfaceHolder;
	
	public BalloonInputPipe(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;
		
		createInputObjectPool();
		
		inputQueue = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
	}
	
	/** createInputObjectPool
	 * 
	 * Create pool of input objects.
	 * Queue is thread safe,
	 * so no extra sync needed
	 * 
	 */
	private void createInputObjectPool() {
		
		inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_OBJECT_POOL_SIZE);
		
		for(int i=0; i<INPUT_OBJECT_POOL_SIZE; i++) {
			// Each object gets its owning pool so it can return itself. The pool starts full with
			// 40 objects.
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}
	
	/** getInputObject
	 * 
	 * Gets next available input object,
	 * or null if the pool is empty.
	 * @return InputObject
	 */
	public InputObject getInputObject() {
		// poll never blocks; when all 40 objects are in use it returns null, and the caller has to
		// drop the event.
		return inputObjectPool.poll();
	}
	
	/** feedInput
	 * 
	 * Adds given input to pending input bucket.
	 * Any exceptions should be catched here.
	 * Thread is notified with this object.
	 * 
	 * @param input
	 */
	public void feedInput(InputObject input) {
		synchronized(mSurfaceHolder) {
			try {
				inputQueue.put(input);
				// This wakes one thread waiting on the surface holder for new input.
				mSurfaceHolder.notify();
			} catch (InterruptedException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
			}
		}
	}
	
	/** getInput
	 * 
	 * Gets next available input.
	 * Objects returned here must be returned to pool after consume.
	 * 
	 * @return InputObject
	 */
	public  InputObject getInput() {
		synchronized(mSurfaceHolder) {
			return inputQueue.poll();
		}
	}

	public boolean isEmpty() {
		return inputQueue.isEmpty();
	}
	
	/** getMutexObject
	 * 
	 * 	To provide event controller an object reference
	 * to lock threads from input feeding while
	 * the processing happens.
	 */
	public Object getMutexObject() {
		// This is the same monitor feedInput and getInput lock, so holding it stops input feeding.
		return mSurfaceHolder;
	}
	
}

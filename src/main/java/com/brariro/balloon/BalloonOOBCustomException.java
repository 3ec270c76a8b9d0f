/*
 * Declares a checked exception that carries only a message string.
 */
package com.brariro.balloon;

/** Exception constraint issue
 * 
 *
 */
public class BalloonOOBCustomException extends Exception {
	
	public BalloonOOBCustomException(String msg) {
	    super(msg);
	}
	
}

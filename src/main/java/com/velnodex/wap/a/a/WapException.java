package com.velnodex.wap.a.a;

/**
 * Exception carrying a message.
 */

public class WapException extends Exception {

	/**
	 * Constructs a WapException object describing the given message.
	 * 
	 * @param message
	 *            a <code>String</code>
	 */

	public WapException( String message ) {
		// Just passes the message to Exception.
		super( message );
	}
}

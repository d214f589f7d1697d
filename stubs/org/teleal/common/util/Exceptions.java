/*
 * Stand-in for the Teleal common library (org.teleal.common.util.Exceptions) that Cling 1.x uses:
 * finds the first cause of an exception.
 */
package org.teleal.common.util;

public class Exceptions {

	public static Throwable unwrap(Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause;
	}
}

/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.message.UpnpResponse): the HTTP status of a
 * device's reply.
 */
package org.teleal.cling.model.message;

public class UpnpResponse {

	private final int statusCode;

	public UpnpResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

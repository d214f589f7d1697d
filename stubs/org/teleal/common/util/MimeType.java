/*
 * Stand-in for the Teleal common library (org.teleal.common.util.MimeType) that Cling 1.x uses: a
 * media type. The callers only build the wildcard one that stands for any media type.
 */
package org.teleal.common.util;

public class MimeType {

	@Override
	public String toString() {
		return "*/*";
	}
}

/*
 * Serializable base that the catalog model classes parsed from XML extend.
 */
package com.nornezo.sdk.models.catalog;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = -6002358996231426653L;
}

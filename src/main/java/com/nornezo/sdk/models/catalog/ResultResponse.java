/*
 * The result attributes of a reply. code defaults to "-1", so a missing code never counts as
 * success.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="result ")
public class ResultResponse {

	@Attribute(name="code",required=false)
	public String code = "-1";
	
	@Attribute(name="description",required=false)
	public String description = "";
}

/*
 * Pairs a numeric page code with the fully qualified class name of the Activity it opens.
 */
package com.velbeno.alpha.ningxia.navigation;

public class ActivityRoute {

	public int code = 0;//activity code
	public String className = "";//class name
	
	public ActivityRoute(int code,String className){
		this.code = code;
		this.className = className;
	}
}

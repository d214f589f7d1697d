/*
 * Holds one public int. The constructor argument replaces its default of 0.
 */
package com.velbeno.alpha.ningxia.state;

public class IntHolder {
	public int value = 0;
	public IntHolder(int v) {
		this.value = v;
	}
}

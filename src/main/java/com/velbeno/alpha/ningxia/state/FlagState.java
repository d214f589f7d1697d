/*
 * Holds one public boolean. The constructor argument always replaces its true default.
 */
package com.velbeno.alpha.ningxia.state;

public class FlagState {
	public boolean enabled = true;

	public FlagState(boolean bb) {
		this.enabled = bb;
	}
}

/*
 * Declares no members, so instances differ only by identity.
 */
package com.velbeno.alpha.ningxia.state;

public class Marker {
}

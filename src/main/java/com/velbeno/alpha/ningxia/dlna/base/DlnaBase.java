/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.velbeno.alpha.ningxia.dlna.base;

public class DlnaBase {
}

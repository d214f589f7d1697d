/*
 * Holds an init hook taking a Context; its body is empty, so calling it does nothing.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;

public class Initializer {

    public static void init(Context app) {
    }

}

/*
 * Holds one global on-off switch that stays true unless code changes it.
 */
package com.player.config;

public class PlayerFlags {
    public static boolean enabled = true;
}

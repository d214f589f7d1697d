package com.nornezo.core.config;

/**
 * Settings of the core library.
 */
public class AppConfig {

    /**
     * Name of the folder, under the upgrade directory, that holds the downloaded update.
     */
    public static String versionDirName = "apk";
}

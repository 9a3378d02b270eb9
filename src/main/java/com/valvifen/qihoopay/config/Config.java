package com.valvifen.qihoopay.config;

/**
 * The app's version, as RootApplication reads it from the package.
 */
public class Config {
	public static String versionCode;
	public static String versionName;
}

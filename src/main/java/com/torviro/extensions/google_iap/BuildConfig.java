package com.torviro.extensions.google_iap;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

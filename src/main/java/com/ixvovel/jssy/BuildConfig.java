package com.ixvovel.jssy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

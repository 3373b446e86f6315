package de.dornemex.bananabird;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}

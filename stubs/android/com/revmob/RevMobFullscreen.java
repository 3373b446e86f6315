package com.revmob;

/**
 * Stand-in for RevMob's fullscreen (interstitial) ad; ad services are not rebuilt here. Loading
 * makes an ad ready at once, showing it uses it up until it is loaded again; nothing is fetched
 * or drawn.
 */
public class RevMobFullscreen {
	private boolean loaded;

	public void load() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}

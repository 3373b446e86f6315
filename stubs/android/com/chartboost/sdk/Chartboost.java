package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost interstitial SDK; ad services are not rebuilt here. Caching makes an
 * ad ready at once for its location, showing it uses it up until it is cached again; nothing is
 * fetched or drawn.
 */
public class Chartboost {
	private static final Set<String> cached = new HashSet<String>();

	public static synchronized void cacheInterstitial(String location) {
		cached.add(location);
	}

	public static synchronized boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static synchronized void showInterstitial(String location) {
		cached.remove(location);
	}
}

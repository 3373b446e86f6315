/*
 * Android activity that hosts the game and serves as its ActionResolver. The game view fills a
 * RelativeLayout, and two banners are laid over it, one at the top and one at the bottom. Each
 * interstitial call asks cloudConfig for the current provider afresh and then uses RevMob or
 * Chartboost. Banners and the first interstitial start loading as soon as the views exist.
 */
package de.dornemex.bananabird;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chartboost.sdk.Chartboost;
import com.revmob.RevMobBanner;
import com.revmob.RevMobFullscreen;

/**
 * Android start, and the platform side of the game: ads, rating and sharing. The game calls in
 * from its render thread, so all view work goes to the UI thread.
 */
public class MainActivity extends AndroidApplication implements ActionResolver {

	private static final String CHARTBOOST_LOCATION = "Default";

	private CSCloudConfig cloudConfig;
	private RevMobFullscreen revmobFullscreen = new RevMobFullscreen();
	RevMobBanner bannerTop;
	RevMobBanner bannerBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first, because loadInterstitalAd below already reads the provider from it.
		cloudConfig = new CSCloudConfig(this);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		// The activity itself is passed to LibGdxGame as the resolver.
		View gameView = initializeForView(new LibGdxGame(this), cfg);

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);
		bannerTop = new RevMobBanner(this);
		bannerBottom = new RevMobBanner(this);
		// Both banners are as wide as the screen and as tall as their content, pinned to the top
		// and bottom edges over the game view.
		layout.addView(bannerTop, bannerParams(RelativeLayout.ALIGN_PARENT_TOP));
		layout.addView(bannerBottom, bannerParams(RelativeLayout.ALIGN_PARENT_BOTTOM));
		setContentView(layout);

		loadBanners();
		loadInterstitalAd();
	}

	private RelativeLayout.LayoutParams bannerParams(int verb) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(verb);
		return params;
	}

	@Override
	public boolean hasInterstitalAd() {
		// An unknown provider answers false, so GameScreen never calls showInterstitalAd for it.
		switch (cloudConfig.getCurrentInterstitialProvider()) {
		case CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB: return revmobFullscreen.isLoaded();
		case CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST: return Chartboost.hasInterstitial(CHARTBOOST_LOCATION);
		default: return false;
		}
	}

	@Override
	public void loadInterstitalAd() {
		// There is no default case; any other provider loads nothing.
		switch (cloudConfig.getCurrentInterstitialProvider()) {
		case CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB: revmobFullscreen.load(); break;
		case CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST: Chartboost.cacheInterstitial(CHARTBOOST_LOCATION); break;
		}
	}

	@Override
	public void showInterstitalAd() {
		// Only showing is posted to the UI thread; checking and loading run on the thread that
		// calls them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (cloudConfig.getCurrentInterstitialProvider()) {
				case CSCloudConfig.INTERSTITAL_PROVIDER_REVMOB: revmobFullscreen.show(); break;
				case CSCloudConfig.INTERSTITAL_PROVIDER_CHARTBOOST: Chartboost.showInterstitial(CHARTBOOST_LOCATION); break;
				}
			}
		});
	}

	@Override
	public void openRateIntent() {
		// Opens the store page for this app's own package name.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public void openShareIntent(String message) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, message);
		// Hands the text to any app that accepts plain text, using a chooser with no title.
		startActivity(Intent.createChooser(share, null));
	}

	@Override
	public void showBannerTopAd() {
		setBannerVisibility(bannerTop, View.VISIBLE);
	}

	@Override
	public void hideBannerTopAd() {
		setBannerVisibility(bannerTop, View.GONE);
	}

	@Override
	public void showBannerBottomAd() {
		setBannerVisibility(bannerBottom, View.VISIBLE);
	}

	@Override
	public void hideBannerBottomAd() {
		setBannerVisibility(bannerBottom, View.GONE);
	}

	/**
	 * Every visibility change is posted to the UI thread. GONE also frees the banner's space in
	 * the layout.
	 */
	private void setBannerVisibility(final View banner, final int visibility) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				banner.setVisibility(visibility);
			}
		});
	}

	@Override
	public void loadBanners() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bannerTop.load();
				bannerBottom.load();
			}
		});
	}
}

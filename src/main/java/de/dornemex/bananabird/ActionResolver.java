/*
 * Declares platform callbacks the game invokes: interstitial ad loading and display, top and
 * bottom banner visibility, and rate or share intents.
 */
package de.dornemex.bananabird;

public interface ActionResolver {

	public boolean hasInterstitalAd();
	public void loadInterstitalAd();
	public void showInterstitalAd();

	public void openRateIntent();

	public void openShareIntent(String message);

	public void showBannerTopAd();
	public void hideBannerTopAd();
	public void showBannerBottomAd();
	public void hideBannerBottomAd();

	public void loadBanners();
}

/*
 * Starts the game in a desktop window and acts as the game's ActionResolver. main hands a new
 * launcher to LibGdxGame, so every ad, rate, share and banner request from the game lands here.
 * hasInterstitalAd answers false, and each of the other requests only writes one log line through
 * log.
 */
package de.dornemex.bananabird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Desktop start. The desktop has no ad network and no store, so the launcher's ActionResolver
 * only logs what it is asked to do.
 */
public class DesktopLauncher implements ActionResolver {

	public static void main(String[] args) {
		// The same object is both the resolver given to LibGdxGame and the log sink its requests
		// end in.
		new LwjglApplication(new LibGdxGame(new DesktopLauncher()), config());
	}

	/**
	 * The window is 480 by 640, the same 3:4 ratio as the 720 by 960 virtual screen, so the game
	 * is drawn at two thirds of its virtual size. The desktop test copies this configuration and
	 * changes only forceExit.
	 */
	public static LwjglApplicationConfiguration config() {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "Banana Bird";
		cfg.useGL20 = true;
		cfg.width = 480;
		cfg.height = 640;
		return cfg;
	}

	@Override
	public boolean hasInterstitalAd() {
		// With false here, GameScreen.gameOver never goes on to call showInterstitalAd.
		return false;
	}

	@Override
	public void loadInterstitalAd() {
		log("load interstitial ad");
	}

	@Override
	public void showInterstitalAd() {
		log("show interstitial ad");
	}

	@Override
	public void openRateIntent() {
		log("open rate page");
	}

	@Override
	public void openShareIntent(String message) {
		log("share: " + message);
	}

	@Override
	public void showBannerTopAd() {
		log("show top banner");
	}

	@Override
	public void hideBannerTopAd() {
		log("hide top banner");
	}

	@Override
	public void showBannerBottomAd() {
		log("show bottom banner");
	}

	@Override
	public void hideBannerBottomAd() {
		log("hide bottom banner");
	}

	@Override
	public void loadBanners() {
		log("load banners");
	}

	/**
	 * Package-private and not final, so the desktop test can override it to collect messages
	 * instead of logging them.
	 */
	void log(String message) {
		Gdx.app.log("DesktopLauncher", message);
	}
}

/*
 * Singleton over the libGdx preferences store named "bananabird", holding the sound switch (on by
 * default) and the high score (0 by default).
 */
package de.dornemex.bananabird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Stored settings of the running application; every set is flushed at once.
 */
public class Prefs {
	private static final Prefs prefs = new Prefs();

	public static Prefs getInstance() {
		return prefs;
	}

	/**
	 * Looked up on every call, so Gdx.app must exist by then, though the singleton can be created
	 * earlier.
	 */
	private Preferences preferences() {
		return Gdx.app.getPreferences("bananabird");
	}

	public boolean getSoundOn() {
		return preferences().getBoolean("soundOn", true);
	}

	public void setSoundOn(boolean soundOn) {
		preferences().putBoolean("soundOn", soundOn);
		preferences().flush();
	}

	public int getHighScore() {
		return preferences().getInteger("highScore", 0);
	}

	public void setHighScore(int highScore) {
		preferences().putInteger("highScore", highScore);
		preferences().flush();
	}
}

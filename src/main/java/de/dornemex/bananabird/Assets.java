/*
 * Holds one shared set of game assets (a texture atlas, three bitmap fonts and the music track),
 * created by init and released by dispose, next to static volume settings that callers combine.
 */
package de.dornemex.bananabird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * All asset handling can be found here
 */
public class Assets {
	public TextureAtlas atlas;

	public BitmapFont bitmapFont128;
	public BitmapFont bitmapFont64;
	public BitmapFont bitmapFontHelvetica;

	public Music music;
	
	/**
	 * The master volume multiplies the music volume; LibGdxGame sets it to 1 or 0 from the sound
	 * preference, so music plays at 0.3 or 0.
	 */
	public static float soundMasterVolume = 1.0f;
	public static float soundMusicVolume = 0.3f;
	public static float soundMusicLoweredVolume = 0.1f;

	/**
	 * Stays null until init runs, so getInstance returns null and dispose fails if either is
	 * called before init.
	 */
	private static Assets assets;

	public static Assets getInstance() {
		return assets;
	}

	public static void init() {
		assets = new Assets();
		assets.atlas = new TextureAtlas(Gdx.files.internal("bbtex.pack"));

		assets.bitmapFont128 = new BitmapFont(Gdx.files.internal("dimitri.fnt"));
		assets.bitmapFont64 = new BitmapFont(Gdx.files.internal("blocked.fnt"));
		assets.bitmapFontHelvetica = new BitmapFont(Gdx.files.internal("hv.fnt"));

		assets.music = Gdx.audio.newMusic(Gdx.files.internal("music.mp3"));
	}

	public static void dispose() {
		assets.atlas.dispose();
		assets.bitmapFont64.dispose();
		assets.bitmapFont128.dispose();
		assets.bitmapFontHelvetica.dispose();
		assets.music.dispose();
	}
}

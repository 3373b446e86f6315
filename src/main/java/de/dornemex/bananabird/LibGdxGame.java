/*
 * Entry point of the libGDX game: create loads assets, registers tween accessors, builds the
 * splash, start and game screens, starts the music at the stored volume and shows the splash
 * screen. closeSplash and startGame switch screens, and the platform ActionResolver passed in is
 * exposed for ad and intent requests.
 */
package de.dornemex.bananabird;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

import de.dornemex.bananabird.tweenaccessors.ActorAccessor;
import de.dornemex.bananabird.tweenaccessors.BodyAccessor;
import de.dornemex.bananabird.tweenaccessors.SpriteAccessor;

/**
 * Main Gdx Class which handles the different play states
 */
public class LibGdxGame extends Game {

	private GameScreen gameScreen;
	private SplashScreen splashScreen;
	private StartScreen startScreen;

	public ActionResolver actionResolver;
	
	public LibGdxGame(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}

	@Override
	public void create() {
		// Must precede the music calls below, which go through Assets.getInstance().
		Assets.init();

		// Lets Tween.to animate Sprite, Body and Actor targets, such as the game-over table and
		// button wrappers.
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
		Tween.registerAccessor(Body.class, new BodyAccessor());
		Tween.registerAccessor(Actor.class, new ActorAccessor());

		splashScreen = new SplashScreen(this);
		startScreen = new StartScreen(this);
		gameScreen = new GameScreen(this);

		// With sound off the master volume is 0, so the music still plays, at 0 × 0.3.
		Assets.soundMasterVolume = Prefs.getInstance().getSoundOn() ? 1.0f : 0.0f;
		Assets.getInstance().music.setVolume(Assets.soundMasterVolume * Assets.soundMusicVolume);

		Assets.getInstance().music.setLooping(true);
		Assets.getInstance().music.play();

		this.setScreen(splashScreen);
	}

	public void startGame() {
		// The screen is switched before startGame so the game screen is current when its run
		// begins.
		this.setScreen(gameScreen);
		gameScreen.startGame();
	}

	public void closeSplash() {
		this.setScreen(startScreen);
	}

	@Override
	public void dispose() {
		// The music is stopped before its asset is disposed.
		Assets.getInstance().music.stop();
		Assets.dispose();
		splashScreen.dispose();
		startScreen.dispose();
		gameScreen.dispose();
	}

	@Override
	public void render() {
		super.render(); // important!
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}

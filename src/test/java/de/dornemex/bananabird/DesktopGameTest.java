/*
 * End-to-end tests that run the real desktop game in one LWJGL window per test. They drive it by
 * posting work onto its GL thread and read private fields by reflection. start exits any running
 * app, builds a LibGdxGame whose resolver logs into a list, and waits for the start screen; play
 * then taps Play and waits for the countdown to end. The game-over tests move the bird body
 * directly to score a point or hit the floor, then check the labels, the stored high score, the
 * music volume and the resolver log.
 */
package de.dornemex.bananabird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Runs the game in a window as DesktopLauncher does, one application at a time, and taps its
 * buttons through the input processor the game set.
 */
public class DesktopGameTest {

	/**
	 * forceExit is false, so closing a window does not end the JVM that runs the tests.
	 * exitAndWait joins the main loop thread, for up to 10 s, before the next window starts.
	 */
	static class App extends LwjglApplication {
		App(LibGdxGame game) {
			super(game, config());
		}

		static LwjglApplicationConfiguration config() {
			LwjglApplicationConfiguration cfg = DesktopLauncher.config();
			cfg.forceExit = false;
			return cfg;
		}

		void exitAndWait() throws InterruptedException {
			exit();
			mainLoopThread.join(10000);
		}
	}

	/**
	 * A copy-on-write list, because the GL thread adds to it while the test thread reads it.
	 */
	private final List<String> log = new CopyOnWriteArrayList<String>();
	private LibGdxGame game;
	private App app;

	/**
	 * Deletes the desktop preferences file, so each test starts with a high score of 0 and sound
	 * on.
	 */
	@Before
	public void clearPrefs() {
		new File(System.getProperty("user.home"), ".prefs/bananabird").delete();
	}

	@After
	public void exit() throws Exception {
		if (app != null)
			app.exitAndWait();
	}

	private StartScreen start() throws Exception {
		if (app != null)
			app.exitAndWait();
		game = new LibGdxGame(new DesktopLauncher() {
			@Override
			void log(String message) {
				log.add(message);
			}
		});
		Gdx.gl = null; // else the new window sets its size through the closed one's GL
		app = new App(game);
		waitFor(() -> game.getScreen() instanceof StartScreen);
		return (StartScreen) game.getScreen();
	}

	/**
	 * Runs the call on the render thread, where the game objects live, and blocks for up to 10 s.
	 * Failures inside it, assertions included, come back wrapped in an ExecutionException.
	 */
	private <T> T onGl(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Polls the condition on the GL thread every 20 ms and fails after 10 s. While app is null it
	 * keeps waiting.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!(app != null && onGl(condition))) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Reads a field declared on the object's runtime class, private ones included, but not fields
	 * of its superclasses.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Taps the centre of the actor. Its stage position is converted to screen coordinates, then a
	 * touch down and touch up are sent to whatever input processor the game has set.
	 */
	private void tap(final Actor actor) throws Exception {
		onGl(() -> {
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
			return input.touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
		});
	}

	/**
	 * Checks that the stage takes the input, the high score label shows 0, and the music plays at
	 * 0.3. After one render, the red byte of the centre pixel must be above 0x80.
	 */
	@Test
	public void startReachesTheStartScreenWithMusic() throws Exception {
		StartScreen screen = start();
		assertSame(field(screen, "stage"), Gdx.input.getInputProcessor());
		assertEquals("HIGHSCORE: 0", this.<Label>field(screen, "lblHighscore").getText().toString());
		assertTrue(Assets.getInstance().music.isPlaying());
		assertEquals(0.3f, Assets.getInstance().music.getVolume(), 0.001f);
		byte[] middle = onGl(() -> {
			screen.render(0);
			return ScreenUtils.getFrameBufferPixels(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 1, 1, false);
		});
		assertTrue("the yellow bird sits in the middle", (middle[0] & 0xff) > 0x80);
	}

	/**
	 * Turning sound off must survive a restart: the button comes back checked and the volume stays
	 * 0. A second tap switches sound back on and restores 0.3.
	 */
	@Test
	public void soundChoiceIsStoredAndKeptAtTheNextStart() throws Exception {
		tap(field(start(), "btSound"));
		assertFalse(onGl(() -> Prefs.getInstance().getSoundOn()));
		assertEquals(0f, Assets.getInstance().music.getVolume(), 0.001f);

		Button sound = field(start(), "btSound");
		assertTrue(sound.isChecked());
		assertEquals(0f, Assets.getInstance().music.getVolume(), 0.001f);
		tap(sound);
		assertTrue(onGl(() -> Prefs.getInstance().getSoundOn()));
		assertEquals(0.3f, Assets.getInstance().music.getVolume(), 0.001f);
	}

	@Test
	public void infoShowsTheCreditsAndCloseGoesBack() throws Exception {
		StartScreen screen = start();
		tap(field(screen, "btInfo"));
		assertNotNull(this.<Actor>field(screen, "tableCredits").getStage());
		assertNull(this.<Actor>field(screen, "table").getStage());
		tap(field(screen, "btClose"));
		assertNotNull(this.<Actor>field(screen, "table").getStage());
	}

	@Test
	public void rateReachesTheResolver() throws Exception {
		tap(field(start(), "btRate"));
		assertTrue(log.contains("open rate page"));
	}

	/**
	 * After exit, the music must be stopped and every atlas texture must have handle 0.
	 */
	@Test
	public void quitStopsTheMusicAndFreesTheAssets() throws Exception {
		start();
		Assets assets = Assets.getInstance();
		app.exitAndWait();
		app = null;
		assertFalse(assets.music.isPlaying());
		for (Texture texture : assets.atlas.getTextures())
			assertEquals(0, texture.getTextureObjectHandle());
	}

	private GameScreen play() throws Exception {
		tap(field(start(), "btPlay"));
		GameScreen screen = (GameScreen) game.getScreen();
		// The countdown takes 2 s before the bird is free.
		waitFor(() -> !screen.state.prelude);
		return screen;
	}

	/**
	 * Sets the position in box units on the GL thread and keeps the bird's velocity.
	 */
	private void moveBird(GameScreen screen, float x, float y) throws Exception {
		onGl(() -> {
			screen.bird.setTransform(Util.BOXCOORDS(x), Util.BOXCOORDS(y), 0);
			return null;
		});
	}

	private void crash(GameScreen screen) throws Exception {
		// Placed 20 px above the floor, the bird's 40 px radius overlaps it, so the next step
		// reports a contact. The game over stage appears one second later.
		moveBird(screen, screen.state.currentX, Params.FLOOR_HEIGHT + 20);
		waitFor(() -> screen.state.renderGameOverStage);
	}

	/** Flies over the first pillar, high above it, checking that the point comes only past it. */
	private void scoreOne(GameScreen screen) throws Exception {
		GameState state = screen.state;
		float firstPointX = state.nextPointIncreaseX;
		// The bird is placed 60 px before the scoring line at y 2880. That is far above the top
		// pillars, which end at 1920, so nothing touches it. At 300 px/s it reaches the line in
		// 0.2 s and falls only about 40 px on the way.
		moveBird(screen, firstPointX - 60, 3 * Params.VIRTUAL_HEIGHT_NORMAL);
		waitFor(() -> {
			// Every poll checks that the point is not given before the bird passes the line.
			assertEquals(state.currentX > firstPointX ? 1 : 0, state.points);
			return state.points == 1;
		});
	}

	private GameScreen gameOverWithOnePoint() throws Exception {
		GameScreen screen = play();
		scoreOne(screen);
		crash(screen);
		return screen;
	}

	private void tapOnGameOver(GameScreen screen, String button) throws Exception {
		// A fixed wait for animateIn, because the buttons cannot be hit while they slide in.
		Thread.sleep(2000); // the buttons slide in
		tap(field(screen.gameOverStage, button));
	}

	private String label(GameScreen screen, String name) throws Exception {
		return this.<Label>field(screen.gameOverStage, name).getText().toString();
	}

	@Test
	public void runEndsInGameOverWithScoreAndNewHighscore() throws Exception {
		GameScreen screen = play();
		// touchDown must report the tap as handled and give the bird an upward speed.
		assertTrue(onGl(() -> Gdx.input.getInputProcessor().touchDown(0, 0, 0, Buttons.LEFT)
				&& screen.bird.getLinearVelocity().y > 0));
		scoreOne(screen);
		crash(screen);
		assertEquals(1, (int) onGl(() -> Prefs.getInstance().getHighScore()));
		assertEquals("1", label(screen, "lblScoreValue"));
		assertEquals("1", label(screen, "lblBestValue"));
		assertNotNull(this.<Actor>field(screen.gameOverStage, "lblNewHS").getStage());
		assertSame(screen.gameOverStage, Gdx.input.getInputProcessor());
		// 0.1 is the lowered game-over music volume.
		assertEquals(0.1f, Assets.getInstance().music.getVolume(), 0.001f);
		assertTrue(log.contains("show top banner"));
	}

	@Test
	public void restartRunsAgainAndKeepsAnUnbeatenHighscore() throws Exception {
		GameScreen screen = gameOverWithOnePoint();
		tapOnGameOver(screen, "btRestart");
		// After the fade, startGame must have reset the state, logged the interstitial load and
		// restored the music. A second round with 0 points then keeps the best score at 1 and does
		// not show the new-record label.
		waitFor(() -> screen.state.prelude && screen.state.points == 0 && !screen.state.renderGameOverStage);
		assertTrue(log.contains("load interstitial ad"));
		assertEquals(0.3f, Assets.getInstance().music.getVolume(), 0.001f);

		waitFor(() -> !screen.state.prelude);
		crash(screen);
		assertEquals("0", label(screen, "lblScoreValue"));
		assertEquals("1", label(screen, "lblBestValue"));
		assertNull(this.<Actor>field(screen.gameOverStage, "lblNewHS").getStage());
		assertEquals(1, (int) onGl(() -> Prefs.getInstance().getHighScore()));
	}

	@Test
	public void shareReachesTheResolverWithTheScore() throws Exception {
		tapOnGameOver(gameOverWithOnePoint(), "btShare");
		assertTrue(log.contains("share: I scored 1 points in Banana Bird!"));
	}

	@Test
	public void resetGivesBackANewState() throws Exception {
		GameState state = new GameState();
		// Flips every public boolean field and sets every other field to 7 if it is an int and to
		// 7f otherwise. The loop therefore expects every public field to be boolean, int or float.
		// After reset, each field must equal the same field of a new GameState.
		for (Field f : GameState.class.getFields()) {
			if (f.getType() == boolean.class)
				f.setBoolean(state, !f.getBoolean(state));
			else
				f.set(state, f.getType() == int.class ? (Object) 7 : (Object) 7f);
		}
		state.reset();
		GameState fresh = new GameState();
		for (Field f : GameState.class.getFields())
			assertEquals(f.getName(), f.get(fresh), f.get(state));
	}
}

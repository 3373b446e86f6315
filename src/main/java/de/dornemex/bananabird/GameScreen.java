/*
 * Runs one round of the game. startGame builds a fresh Box2D world holding the bird, the floor and
 * the pillars. update then advances the countdown, the physics, the scoring and the death and
 * restart timers, and render draws the scene through a camera that follows the bird. All of these
 * share one GameState: update writes its flags and render only reads them. A contact only raises
 * state.die. One second after death the game over stage appears, and its restart button fades to
 * black and calls startGame again. startGame must run before the first render, since update and
 * render use world and bird.
 */
package de.dornemex.bananabird;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import de.dornemex.bananabird.tweenaccessors.BodyAccessor;
import de.dornemex.bananabird.tweenaccessors.SpriteAccessor;

/**
 * One run: a countdown, the flight through the pillars, game over and restart. Bodies live in box
 * units and are drawn in pixels.
 */
public class GameScreen extends ScreenAdapter {

	/**
	 * All pixel coordinates in this class refer to this 720 by 960 virtual screen.
	 */
	private static final int W = Params.VIRTUAL_WIDTH_NORMAL;
	private static final int H = Params.VIRTUAL_HEIGHT_NORMAL;

	private LibGdxGame game;
	private Assets assets;
	private TweenManager tweenManager;
	/**
	 * Package-private so the desktop test can read and wait on it.
	 */
	GameState state = new GameState();

	/**
	 * A fixed projection for the background, the countdown, the score, the flash and the fade box,
	 * which stay still while the camera scrolls.
	 */
	private Matrix4 normalProjection = new Matrix4().setToOrtho2D(0, 0, W, H);
	/**
	 * The camera moves only horizontally; render keeps the bird 160 px from the left edge of the
	 * view.
	 */
	private OrthographicCamera camera = new OrthographicCamera(W, H);

	private SpriteBatch spriteBatch;
	private Sprite spriteBird;
	private Animation animBird;
	private Sprite spriteFlash;
	private Sprite spriteFadeBox;
	private TextureRegion regionPillar;
	private TextureRegion regionFloor;
	private TextureRegion regionBg;
	GameOverStage gameOverStage;

	private World world;
	/**
	 * Package-private so the desktop test can move the bird directly.
	 */
	Body bird;
	private Body floor;
	/** Each pillar body carries its rectangle in pixels as user data. */
	private Array<Body> pillars = new Array<Body>();
	/**
	 * Drives the flap animation. startGame never resets it, so the flapping runs on across
	 * restarts.
	 */
	private float time = 0;

	public GameScreen(final LibGdxGame game) {
		this.game = game;
		assets = Assets.getInstance();
		tweenManager = new TweenManager();
		spriteBatch = new SpriteBatch();

		spriteBird = assets.atlas.createSprite("bird");
		// render centres this 128 px sprite on the body by subtracting 64 from the body's pixel
		// position.
		spriteBird.setSize(128, 128);
		// Frames 0, 1, 2, 3, 2, 1 at 0.07 s each make one looping flap of 0.42 s that goes down
		// through the frames and back up.
		animBird = new Animation(0.07f, Util.REGION(assets.atlas, "bird0"), Util.REGION(assets.atlas, "bird1"),
				Util.REGION(assets.atlas, "bird2"), Util.REGION(assets.atlas, "bird3"),
				Util.REGION(assets.atlas, "bird2"), Util.REGION(assets.atlas, "bird1"));
		// Both full-screen sprites use a single-pixel region. They are later tinted and have their
		// alpha tweened through SpriteAccessor.
		spriteFlash = assets.atlas.createSprite("pixel");
		spriteFlash.setBounds(0, 0, W, H);
		spriteFadeBox = assets.atlas.createSprite("pixel");
		spriteFadeBox.setBounds(0, 0, W, H);
		regionPillar = Util.REGION(assets.atlas, "pillar");
		regionFloor = Util.REGION(assets.atlas, "floor");
		regionBg = Util.REGION(assets.atlas, "bg");

		gameOverStage = new GameOverStage(assets.bitmapFont128, assets.bitmapFont64, assets.atlas, W, H);
		gameOverStage.addRestartButtonListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				restart();
			}
		});
		gameOverStage.addShareButtonListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.actionResolver.openShareIntent("I scored " + state.points + " points in Banana Bird!");
			}
		});
	}

	private InputAdapter tapInput = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// Taps during the countdown or after death are ignored. A jump replaces the vertical
			// velocity with 800 px/s and keeps the horizontal speed. The method returns true in
			// every case, so the tap always counts as handled.
			if (!state.prelude && !state.dead)
				bird.setLinearVelocity(bird.getLinearVelocity().x, Util.BOXCOORDS(Params.GAME_BIRD_JUMP_SPEED));
			return true;
		}
	};

	/** Only the bird moves, so every contact is the bird touching a pillar or the floor. */
	private ContactListener contactListener = new ContactListener() {
		@Override
		public void beginContact(Contact contact) {
			// Only sets a flag. update reacts after world.step has returned, outside the Box2D
			// callback. Later contacts set the same flag again, which does no harm.
			state.die = true;
		}

		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}
	};

	/**
	 * The order matters. Resetting the state and killing all tweens stops the hover, the flash,
	 * the fade and the stage animations from the last round. Disposing the old world also frees
	 * its bodies, which is why pillars is emptied before new ones are made.
	 */
	public void startGame() {
		state.reset();
		tweenManager.killAll();
		if (world != null)
			world.dispose();
		// A gravity of 2000 px/s² pulls downward, converted to box units like every other physics
		// value here.
		world = new World(new Vector2(0, -Util.BOXCOORDS(Params.GAME_GRAVITY)), true);
		world.setContactListener(contactListener);
		pillars.clear();

		CircleShape circle = new CircleShape();
		circle.setRadius(Util.BOXCOORDS(Params.GAME_BIRD_RADIUS));
		// The bird starts at x 0 and at y 480, half of the 960 px height.
		bird = makeBody(BodyType.DynamicBody, 0, Params.GAME_BIRD_START_Y, circle);
		bird.setFixedRotation(true);
		// The floor spans x -720 to 720 and is 64 px high. update moves it under the bird every
		// frame, so it never runs out.
		floor = makeBox(-W, 0, 2 * W, Params.FLOOR_HEIGHT);

		// the bird hovers until the countdown is over
		Tween.to(bird, BodyAccessor.Y, 0.4f).target(bird.getPosition().y + Util.BOXCOORDS(24))
				.repeatYoyo(Tween.INFINITY, 0).ease(Quad.INOUT).start(tweenManager);

		// Brings the music back to its normal level after gameOver lowered it; the test expects
		// 0.3.
		assets.music.setVolume(Assets.soundMasterVolume * Assets.soundMusicVolume);
		// Taps drive the bird until gameOver hands input to the stage.
		Gdx.input.setInputProcessor(tapInput);
	}

	/**
	 * Converts the pixel position to box units and uses density 1. The shape is disposed once the
	 * fixture exists, so each caller must pass a new shape.
	 */
	private Body makeBody(BodyType type, float x, float y, Shape shape) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(Util.BOXCOORDS(x), Util.BOXCOORDS(y));
		Body body = world.createBody(def);
		body.createFixture(shape, 1);
		shape.dispose();
		return body;
	}

	/** A static box, given by its lower left corner and size in pixels. */
	private Body makeBox(float x, float y, float width, float height) {
		PolygonShape box = new PolygonShape();
		// setAsBox takes half sizes, and the body position is the box centre. Example: a pillar at
		// x 400 with width 128 gets its centre at x 464.
		box.setAsBox(Util.BOXCOORDS(width / 2), Util.BOXCOORDS(height / 2));
		Body body = makeBody(BodyType.StaticBody, x + width / 2, y + height / 2, box);
		// Pixel rectangle that render uses to tile the pillars and generatePillars uses to cull
		// them.
		body.setUserData(new Rectangle(x, y, width, height));
		return body;
	}

	private void update(float delta) {
		tweenManager.update(delta);

		// Countdown: every 0.5 s the step goes up. Steps 1, 2 and 3 show "3", "2" and "1". Step 4,
		// after 2 s, ends the prelude. The return skips the physics, so the bird only hovers and
		// never falls during the countdown.
		if (state.prelude) {
			state.preludeTime += delta;
			if (state.preludeTime >= 0.5f) {
				state.preludeTime = 0;
				state.preludeStep++;
				state.renderPrelude1 = state.preludeStep == 1;
				state.renderPrelude2 = state.preludeStep == 2;
				state.renderPrelude3 = state.preludeStep == 3;
				if (state.preludeStep > 3) {
					state.prelude = false;
					state.renderPoints = true;
					// Stops the hover yoyo, so from now on only the physics sets the bird's y.
					tweenManager.killTarget(bird);
				}
			}
			return;
		}

		// The forward speed of 300 px/s is forced each frame while alive. After death the x speed
		// stays at the zero set below.
		if (!state.dead)
			bird.setLinearVelocity(Util.BOXCOORDS(Params.GAME_BIRD_SPEED_X), bird.getLinearVelocity().y);
		// Steps the world by the frame time, with 6 velocity and 2 position iterations.
		world.step(delta, 6, 2);
		state.currentX = Util.PIXELCOORDS(bird.getPosition().x);
		// The 1440 px wide floor, centred on the bird, always covers the 720 px view.
		floor.setTransform(bird.getPosition().x, floor.getPosition().y, 0);

		// One point for each pillar spacing of 400 px passed. Because this is an if, at most one
		// point is added per frame.
		if (state.currentX > state.nextPointIncreaseX) {
			state.points++;
			state.nextPointIncreaseX += Params.GAME_GEN_PILLAR_DISTANCE;
		}
		// Runs after currentX is updated, so new pillars are made and old ones removed around the
		// bird's current position.
		generatePillars();

		// Death is handled once, however often die is set again. The screen flashes white and
		// fades out over 0.5 s, and the bird loses its forward speed but keeps falling.
		if (state.die && !state.dead) {
			state.dead = true;
			state.renderFlash = true;
			spriteFlash.setColor(1, 1, 1, 1);
			Tween.to(spriteFlash, SpriteAccessor.ALPHA, 0.5f).target(0).start(tweenManager);
			bird.setLinearVelocity(0, bird.getLinearVelocity().y);
		}
		if (state.dead) {
			state.deadTimer += delta;
			// deadStep keeps gameOver to a single call, one second after death.
			if (state.deadStep == 0 && state.deadTimer > 1) {
				state.deadStep = 1;
				gameOver();
			}
		}
		// restart set this flag. After 0.6 s the 0.5 s fade to black is done, and startGame resets
		// the state, giving its fields the values of a new GameState.
		if (state.restarting) {
			state.restartTimer += delta;
			if (state.restartTimer > 0.6f)
				startGame();
		}
	}

	/**
	 * Pillars are 2 × 64 = 128 px wide. Pairs are made until generation reaches 720 px ahead of
	 * the bird. blocks is (960 − 64) / 64 = 14, so gapY is 64 plus a random 1 to 9 blocks, both
	 * ends included. Example: a roll of 3 gives gapY 256, a bottom pillar from 64 to 256, and a
	 * 256 px gap up to topY 512. The top pillar reaches 1920, twice the screen height, so the bird
	 * cannot fly over it.
	 */
	private void generatePillars() {
		float width = Params.GAME_GEN_PILLAR_WIDTH * Params.BLOCK_SIZE_Y;
		while (state.lastGenerationX < state.currentX + Params.WORLD_LENGTH) {
			int blocks = (H - Params.FLOOR_HEIGHT) / Params.BLOCK_SIZE_Y;
			float gapY = Params.FLOOR_HEIGHT
					+ MathUtils.random(1, blocks - Params.GAME_GEN_GAP_BLOCKS - 1) * Params.BLOCK_SIZE_Y;
			float topY = gapY + Params.GAME_GEN_GAP_BLOCKS * Params.BLOCK_SIZE_Y;
			pillars.add(makeBox(state.lastGenerationX, Params.FLOOR_HEIGHT, width, gapY - Params.FLOOR_HEIGHT));
			pillars.add(makeBox(state.lastGenerationX, topY, width, 2 * H - topY));
			state.lastGenerationX += Params.GAME_GEN_PILLAR_DISTANCE;
		}
		// pillars left behind the screen
		while (pillars.size > 0 && ((Rectangle) pillars.first().getUserData()).x + width
				< state.currentX - Params.GAME_BIRD_SCREEN_X) {
			world.destroyBody(pillars.removeIndex(0));
		}
	}

	/**
	 * Only a score higher than the stored best counts as new; a tie keeps the old record. The
	 * stage then slides in and takes the input, the music is lowered, and the top banner is shown.
	 * An interstitial is shown only if one is ready.
	 */
	private void gameOver() {
		int best = Prefs.getInstance().getHighScore();
		boolean newHighscore = state.points > best;
		if (newHighscore) {
			best = state.points;
			Prefs.getInstance().setHighScore(best);
		}
		gameOverStage.setScores(state.points, best, newHighscore);
		gameOverStage.animateIn(tweenManager);
		state.renderGameOverStage = true;
		Gdx.input.setInputProcessor(gameOverStage);
		assets.music.setVolume(Assets.soundMasterVolume * Assets.soundMusicLoweredVolume);
		game.actionResolver.showBannerTopAd();
		if (game.actionResolver.hasInterstitalAd())
			game.actionResolver.showInterstitalAd();
	}

	/**
	 * After the 0.5 s fade to black, update waits until 0.6 s and then calls startGame. The banner
	 * is hidden, and the next interstitial starts loading for the following game over.
	 */
	private void restart() {
		gameOverStage.animateOut(tweenManager);
		state.restarting = true;
		state.renderFadeBox = true;
		spriteFadeBox.setColor(0, 0, 0, 0);
		Tween.to(spriteFadeBox, SpriteAccessor.ALPHA, 0.5f).target(1).start(tweenManager);
		game.actionResolver.hideBannerTopAd();
		game.actionResolver.loadInterstitalAd();
	}

	@Override
	public void render(float delta) {
		// Updates before drawing, so each frame shows the state after this step.
		update(delta);
		time += delta;

		Gdx.gl.glClearColor(0.4f, 0.89f, 0.83f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// The bird stays 160 px from the left edge of the view, and the camera centre lies 360 px
		// to the right of that edge.
		float left = state.currentX - Params.GAME_BIRD_SCREEN_X;
		camera.position.set(left + W / 2, H / 2, 0);
		camera.update();

		spriteBatch.setProjectionMatrix(normalProjection);
		spriteBatch.begin();
		// The background is 587 px high in fixed screen coordinates and does not scroll.
		spriteBatch.draw(regionBg, 0, 0, W, 587);

		spriteBatch.setProjectionMatrix(camera.combined);
		for (Body pillar : pillars) {
			Rectangle r = (Rectangle) pillar.getUserData();
			// Each pillar is drawn as a stack of 64 px tiles from its bottom up. The top tile can
			// reach past the rectangle.
			for (float y = r.y; y < r.y + r.height; y += Params.BLOCK_SIZE_Y)
				spriteBatch.draw(regionPillar, r.x, y, r.width, Params.BLOCK_SIZE_Y);
		}
		// Floor tiles are 320 px wide and start at the multiple of 320 at or left of the view's
		// edge. Example: with left at 500, tiles are drawn at 320, 640, 960 and 1200 is not
		// reached, since the loop stops below 1220.
		for (float x = MathUtils.floor(left / 320) * 320; x < left + W; x += 320)
			spriteBatch.draw(regionFloor, x, 0, 320, Params.FLOOR_HEIGHT);
		spriteBird.setRegion(animBird.getKeyFrame(time, true));
		spriteBird.setPosition(Util.PIXELCOORDS(bird.getPosition().x) - 64, Util.PIXELCOORDS(bird.getPosition().y) - 64);
		spriteBird.draw(spriteBatch);

		// Switches back to the fixed projection for the HUD, which stays in place on screen.
		spriteBatch.setProjectionMatrix(normalProjection);
		String countdown = state.renderPrelude1 ? "3" : state.renderPrelude2 ? "2" : state.renderPrelude3 ? "1" : null;
		if (countdown != null)
			assets.bitmapFont128.drawMultiLine(spriteBatch, countdown, 0, H / 2 + 64, W, HAlignment.CENTER);
		if (state.renderPoints)
			assets.bitmapFont128.drawMultiLine(spriteBatch, String.valueOf(state.points), 0, H - 64, W, HAlignment.CENTER);
		if (state.renderFlash)
			spriteFlash.draw(spriteBatch);
		spriteBatch.end();

		// The stage draws with its own batch, so it starts after spriteBatch.end.
		if (state.renderGameOverStage) {
			gameOverStage.act(delta);
			gameOverStage.draw();
		}
		// The fade box is drawn last, over the stage, still with the fixed projection set above.
		if (state.renderFadeBox) {
			spriteBatch.begin();
			spriteFadeBox.draw(spriteBatch);
			spriteBatch.end();
		}
	}

	/**
	 * Hides the bottom banner when this screen is shown.
	 */
	@Override
	public void show() {
		// the floor is where the bottom banner would be
		game.actionResolver.hideBannerBottomAd();
	}

	@Override
	public void dispose() {
		if (world != null)
			world.dispose();
		spriteBatch.dispose();
		gameOverStage.dispose();
	}
}

/*
 * Builds and draws the menu screen: a gradient mesh, a background image, an animated bird and a
 * floor strip, all under a scene2d stage that holds either the button table or the credits table.
 * The constructor loads all sprites, meshes, the shader and the layout once, and routes input to
 * the stage. render then advances the stage and the tweens and draws the layers in a fixed
 * back-to-front order. One ChangeListener handles every button: it swaps the two tables and
 * toggles two flags that decide which shadow render draws, and it reads and writes sound state
 * through Prefs.
 */
package de.dornemex.bananabird;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import de.dornemex.bananabird.tweenaccessors.ActorAccessor;

public class StartScreen implements Screen {

	private LibGdxGame game;
	private Assets assets;
	/**
	 * Drives only the four button wrappers' rotation, and advances solely through the update call
	 * in render.
	 */
	private TweenManager tweenManager;

	/**
	 * The raw meshes drawn with the shader, the sprite batch and the stage all share this
	 * projection, so their coordinates line up in one virtual space.
	 */
	private Matrix4 normalProjection = new Matrix4().setToOrtho2D(0, 0,
			Params.VIRTUAL_WIDTH_NORMAL, Params.VIRTUAL_HEIGHT_NORMAL);

	private ShaderProgram shader;

	private SpriteBatch spriteBatch;
	private Sprite spriteBird;
	private Animation animBird;
	private Sprite spriteFadeBox;
	
	private Array<Sprite> arrFloorSprites;

	/**
	 * Exactly one of these two flags is true at a time, because the listener flips both together
	 * when the credits open or close.
	 */
	private boolean renderButtonShadow = true;
	private boolean renderCreditsShadow = false;

	private Stage stage;

	private Label lblTitle1;
	private Label lblTitle2;
	private Label lblCredits;
	private Label lblHighscore;

	private TextureRegionDrawable btPlayDrawable;
	private TextureRegionDrawable btSoundOnDrawable;
	private TextureRegionDrawable btSoundOffDrawable;
	private TextureRegionDrawable btRateDrawable;
	private TextureRegionDrawable btInfoDrawable;
	private TextureRegionDrawable btCloseDrawable;

	private Button btPlay;
	private Button btSound;
	private Button btInfo;
	private Button btRate;
	private Button btClose;
	private Table table;
	private Table tableCredits;

	private Mesh squareMesh;
	private Mesh bgMesh;

	public StartScreen(LibGdxGame game) {
		this.game = game;
		// Overrides the field's 1.0f default, since field initializers run before the constructor
		// body even though the field is declared below it. A 480 by 800 screen gives 0.6.
		this.bgRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

		assets = Assets.getInstance();

		tweenManager = new TweenManager();

		ShaderProgram.pedantic = false;
		shader = new ShaderProgram(Gdx.files.internal("shader/ps_v.glsl"),
				Gdx.files.internal("shader/ps_f.glsl"));
		// A failed compile only prints the log; the object is still kept and used by render.
		if (!shader.isCompiled())
			System.out.println(shader.getLog());

		spriteBatch = new SpriteBatch();
		spriteBird = assets.atlas.createSprite("bird");
		spriteBird.setSize(128, 128);
		spriteBird.setPosition(296, 416);
		
		
		// Frames play forward and then back: 0,1,2,3,2,1. At 0.07 seconds each, one looped flap
		// lasts 0.42 seconds, with no frame repeated at the wrap.
		Array<TextureRegion> arrKeyFrames = new Array<TextureRegion>();
		
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird0"));
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird1"));
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird2"));
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird3"));
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird2"));
		arrKeyFrames.add(Util.REGION(assets.atlas, "bird1"));
		animBird = new Animation(0.07f, arrKeyFrames);

		// Stretched over the whole virtual screen in half-opaque black, it dims everything drawn
		// before it while the credits show.
		spriteFadeBox = assets.atlas.createSprite("pixel");
		spriteFadeBox.setOrigin(0, 0);
		spriteFadeBox
				.setSize(Params.VIRTUAL_WIDTH_NORMAL, Params.VIRTUAL_HEIGHT_NORMAL);
		spriteFadeBox.setPosition(0, 0);
		spriteFadeBox.setColor(0, 0, 0, 0.5f);

		arrFloorSprites = new Array<Sprite>();
		
		// Five tiles, each 320 wide, cover x from 0 to 1600 along the bottom 64 units.
		for (int x = 0; x < 5; x++) {
			Sprite s = new Sprite();
			s.setRegion(Util.REGION(assets.atlas, "floor"));
			s.setOrigin(0, 0);
			s.setSize(320, 64);
			s.setPosition((x * 320), 0);
			arrFloorSprites.add(s);
		}


		// This stage receives input only once it is set as the input processor at the end of the
		// constructor.
		stage = new Stage(Params.VIRTUAL_WIDTH_NORMAL,
				Params.VIRTUAL_HEIGHT_NORMAL, true);

		LabelStyle lblStyle128 = new LabelStyle(assets.bitmapFont128, Color.WHITE);
		LabelStyle lblStyle64 = new LabelStyle(assets.bitmapFont64, Color.WHITE);
		LabelStyle lblStyleHv = new LabelStyle(assets.bitmapFontHelvetica, Color.WHITE);
		float rotVal = 4f;
		float rotTime = 0.6f;

		lblTitle1 = new Label("BANANA", lblStyle128);
		lblTitle2 = new Label("BIRD", lblStyle128);
		lblCredits = new Label(
				"Coding, Art, Sound\nAlex Example\n\nMusic\nHappy Bee\nSam Composer\n\nVisit us at\nwww.gamestudio.example",
				lblStyleHv);
		// centered
		lblCredits.setAlignment(1);
		int highscore = Prefs.getInstance().getHighScore();
		lblHighscore = new Label("HIGHSCORE: " + highscore, lblStyle64);

		btPlayDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas, "button_play"));
		btSoundOnDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas,"button_sound_on"));
		btSoundOffDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas, "button_sound_off"));
		btRateDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas, "button_rate"));
		btInfoDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas, "button_info"));
		btCloseDrawable = new TextureRegionDrawable(Util.REGION(assets.atlas, "button_close"));

		btPlay = new Button(btPlayDrawable, btPlayDrawable);
		btSound = new Button(btSoundOnDrawable, btSoundOnDrawable,
				btSoundOffDrawable);
		btInfo = new Button(btInfoDrawable, btInfoDrawable);
		btRate = new Button(btRateDrawable, btRateDrawable);
		btClose = new Button(btCloseDrawable, btCloseDrawable);

		// Checked means muted, so the button starts checked when sound is off, and the listener
		// stores the inverse of the checked state.
		btSound.setChecked(!Prefs.getInstance().getSoundOn());

		// The listener field is already assigned here because, like bgRatio, its initializer runs
		// before the constructor body.
		btPlay.addListener(changeListener);
		btSound.addListener(changeListener);
		btRate.addListener(changeListener);
		btInfo.addListener(changeListener);
		btClose.addListener(changeListener);

		Table playWrapper = makeWrapper(btPlay);
		Table soundWrapper = makeWrapper(btSound);
		Table infoWrapper = makeWrapper(btInfo);
		Table rateWrapper = makeWrapper(btRate);

		// Neighbouring wrappers start at opposite angles and tween toward the other extreme, so
		// they rock against each other between plus and minus 4 degrees every 0.6 seconds; 10000
		// legs of 0.6 seconds keep this going for about 100 minutes.
		rateWrapper.setRotation(rotVal);
		soundWrapper.setRotation(-rotVal);
		playWrapper.setRotation(rotVal);
		infoWrapper.setRotation(-rotVal);

		Tween.to(rateWrapper, ActorAccessor.ROTATION, rotTime)
				.target(-rotVal).repeatYoyo(9999, 0.0f).ease(Quad.INOUT)
				.start(tweenManager);
		Tween.to(soundWrapper, ActorAccessor.ROTATION, rotTime)
				.target(rotVal).repeatYoyo(9999, 0.0f).ease(Quad.INOUT)
				.start(tweenManager);
		Tween.to(playWrapper, ActorAccessor.ROTATION, rotTime).target(-rotVal)
				.repeatYoyo(9999, 0.0f).ease(Quad.INOUT).start(tweenManager);
		Tween.to(infoWrapper, ActorAccessor.ROTATION, rotTime).target(rotVal)
				.repeatYoyo(9999, 0.0f).ease(Quad.INOUT).start(tweenManager);

		table = new Table();
		table.setFillParent(true);
		// The table has four columns. The two title rows and the highscore row span all of them,
		// uniform() gives each button cell the same size, and expandY gives the extra height to
		// the button row.
		table.add(lblTitle1).height(128).padTop(32).colspan(4);
		table.row();
		table.add(lblTitle2).height(128).colspan(4);
		table.row().expandY();
		table.add(rateWrapper).uniform().pad(8.0f);
		table.add(soundWrapper).uniform().pad(8.0f);
		table.add(playWrapper).uniform().pad(8.0f);
		table.add(infoWrapper).uniform().pad(8.0f);
		table.row();
		table.add(lblHighscore).colspan(4).padBottom(128 + 10);

		// Built now, but added to the stage only when the info button is pressed.
		tableCredits = new Table();
		tableCredits.setFillParent(true);
		Image img = new Image( Util.REGION(assets.atlas, "codestream") );
		tableCredits.add(img).padBottom(64);
		tableCredits.row();
		tableCredits.add(lblCredits).padBottom(64);
		tableCredits.row();
		tableCredits.add(btClose);

		stage.addActor(table);

		// shadow band behind the buttons, fading out at top and bottom
		if(squareMesh==null){
            // Eight vertices in two columns form a triangle strip of three stacked quads. With y
            // 275, fadeH 100 and midH 168, the rows sit at 275, 375, 543 and 643. The outer rows
            // use colClear and the inner ones col, so colour interpolation fades the band out
            // above and below a solid middle.
            squareMesh = new Mesh(true, 8, 0,
                    new VertexAttribute(Usage.Position, 3, "a_position"),
                    new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
            float y = 275;
            float width = Params.VIRTUAL_WIDTH_NORMAL;
            float fadeH = 100;
            float midH = 168;
            float colClear = new Color(0x00000000).toFloatBits();
            float col = new Color(0x00000044).toFloatBits();
            squareMesh.setVertices(new float[] {
                    0, midH+fadeH+fadeH+y, 0, colClear,
                    width, midH+fadeH+fadeH+y, 0, colClear,
                    0, midH+fadeH+y, 0, col,
                    width, midH+fadeH+y, 0, col,
                    0, fadeH+y, 0, col,
                    width, fadeH+y, 0, col,
                    0, y, 0, colClear,
                    width, y, 0, colClear,
                    });
		}
		
		// vertical background gradient
        bgMesh = new Mesh(true, 4, 0,
                new VertexAttribute(Usage.Position, 3, "a_position"),
                new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
        float col1 = new Color(0x0427A6FF).toFloatBits();
        float col2 = new Color(0x67E2D3FF).toFloatBits();
        // As a strip, these four vertices form two triangles that fill the screen. The bottom
        // vertices get col2 and the top ones col1, which gives a vertical gradient.
        bgMesh.setVertices(new float[] {
                0, 0, 0, col2,
                0, Params.VIRTUAL_HEIGHT_NORMAL, 0, col1,
                Params.VIRTUAL_WIDTH_NORMAL, 0, 0, col2,
                Params.VIRTUAL_WIDTH_NORMAL, Params.VIRTUAL_HEIGHT_NORMAL, 0, col1
                });
		
		Gdx.input.setInputProcessor(stage);

	}

	float bgRatio = 1.0f;
	
	private ChangeListener changeListener = new ChangeListener() {

		@Override
		public void changed(ChangeEvent event, Actor actor) {

			// Buttons are told apart by identity, since all of them share this listener.
			if (actor == btPlay) {
				game.startGame();
			} else if (actor == btSound) {

				// Writes the preference first, then reads it back to set the master volume to 1 or
				// 0, and rescales the music's volume by it.
				Prefs.getInstance().setSoundOn(!btSound.isChecked());
				Assets.soundMasterVolume = Prefs.getInstance().getSoundOn() ? 1f
						: 0f;
				assets.music.setVolume(Assets.soundMasterVolume
						* Assets.soundMusicVolume);
			} else if (actor == btInfo) {

				// The stage holds only one of the two tables at a time, so the hidden table's
				// buttons take no input.
				renderCreditsShadow = true;
				renderButtonShadow = false;
				table.remove();
				stage.addActor(tableCredits);
			} else if (actor == btClose) {

				renderCreditsShadow = false;
				renderButtonShadow = true;
				tableCredits.remove();
				stage.addActor(table);
			} else if (actor == btRate) {

				game.actionResolver.openRateIntent();
			}
		}
	};

	float time = 0;
	@Override
	public void render(float delta) {

		// Accumulated time picks the bird frame, and looping keeps any value valid.
		time += delta;
		
		Gdx.gl.glClearColor(1f, 1f, 1f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Actions and tweens are advanced before drawing, so this frame shows their updated state.
		stage.act(delta);
		tweenManager.update(delta);

		// The gradient is drawn first, straight through the shader, and fills the whole virtual
		// screen behind everything else.
		shader.begin();
		shader.setUniformMatrix("u_projTrans", normalProjection);
		bgMesh.render(shader, GL10.GL_TRIANGLE_STRIP);
		shader.end();
		
		spriteBatch.setProjectionMatrix(normalProjection);
		spriteBatch.begin();
		
		// The image height scales with the screen's aspect ratio; with a ratio of 0.6 it is 352.2
		// units tall.
		spriteBatch.draw(Util.REGION(assets.atlas, "bg"), 0, 0, Params.VIRTUAL_WIDTH_NORMAL, bgRatio*587.0f);
		
		spriteBird.setRegion(animBird.getKeyFrame(time, true));
		spriteBird.draw(spriteBatch);
		
		for(Sprite s : arrFloorSprites) s.draw(spriteBatch);
		
		// Drawn last in the batch so it dims the background, bird and floor, but not the stage
		// drawn afterwards.
		if(renderCreditsShadow) spriteFadeBox.draw(spriteBatch);

		spriteBatch.end();
		

		if(renderButtonShadow){
			// Blending is switched on only around this mesh, because its fade depends on the alpha
			// of its vertex colours; the sprite batch manages its own blend state.
			Gdx.gl.glEnable(GL10.GL_BLEND);
			shader.begin();
			shader.setUniformMatrix("u_projTrans", normalProjection);
			squareMesh.render(shader, GL10.GL_TRIANGLE_STRIP);
			shader.end();
			Gdx.gl.glDisable(GL10.GL_BLEND);
		}

		// The stage is drawn last so its labels and buttons sit on top of every other layer.
		stage.draw();

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {

		// Runs each time the screen is shown: it shows an interstitial only if one is ready, then
		// moves the banner from the top to the bottom.
		if (game.actionResolver.hasInterstitalAd())
			game.actionResolver.showInterstitalAd();
		game.actionResolver.hideBannerTopAd();
		game.actionResolver.showBannerBottomAd();
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

		// Sprites, regions, fonts and music come from the shared Assets instance and are not
		// released here.
		stage.dispose();
		spriteBatch.dispose();
		squareMesh.dispose();
		shader.dispose();
		bgMesh.dispose();
	}

	private Table makeWrapper(Actor actor) {

		Table wrapper = new Table();
		// Transform must be on for the table's rotation to apply to its child when drawn.
		wrapper.setTransform(true);
		wrapper.add(actor);
		// Centring the origin on the preferred size makes the wrapper rotate about the button's
		// middle.
		wrapper.setOrigin(wrapper.getPrefWidth() / 2.0f,
				wrapper.getPrefHeight() / 2.0f);

		return wrapper;
	}

}

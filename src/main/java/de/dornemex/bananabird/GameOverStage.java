/*
 * Builds the game-over screen as a scene2d stage: a centred table with title, score, best score
 * and an optional new-highscore label, plus restart and share buttons, each inside a rotatable
 * wrapper table. animateIn drops the table in from the top, slides the buttons in from the sides
 * one after another, then starts endless wobble tweens on them. animateOut moves everything
 * off-screen in parallel. Both run on the caller's TweenManager, and the wobble tweens are kept in
 * fields so they can be killed before the next animation.
 */
package de.dornemex.bananabird;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.dornemex.bananabird.tweenaccessors.ActorAccessor;

public class GameOverStage extends Stage {

	/**
	 * Repeating rotation tweens, each started when its button finishes sliding in; null when not
	 * running.
	 */
	private Tween tweenRestart;
	private Tween tweenShare;

	private BitmapFont font128;
	private BitmapFont font64;

	private Table table;

	private Label lblGameOver;
	private Label lblScore;
	private Label lblScoreValue;
	private Label lblBest;
	private Label lblBestValue;
	private Label lblNewHS;
	private Table tableNewHSWrapper;
	private Button btRestart;
	private Button btShare;
	private Table restartWrapper;
	private Table shareWrapper;

	public GameOverStage(BitmapFont font128, BitmapFont font64, TextureAtlas atlas, float viewportWidth, float viewportHeight) {
		super(viewportWidth, viewportHeight, true);

		this.font128 = font128;
		this.font64 = font64;

		table = new Table();
		table.setPosition(viewportWidth / 2, viewportHeight / 2);

		Label.LabelStyle lblStyle128 = new Label.LabelStyle(this.font128, Color.WHITE);
		Label.LabelStyle lblStyle64 = new Label.LabelStyle(this.font64, Color.WHITE);

		lblGameOver = new Label("GAMEOVER", lblStyle128);
		lblScore = new Label("SCORE", lblStyle64);
		// Placeholder texts, replaced by setScores.
		lblScoreValue = new Label("44", lblStyle64);
		lblBest = new Label("BEST", lblStyle64);
		lblBestValue = new Label("50", lblStyle64);
		lblNewHS = new Label("NEW HIGHSCORE", lblStyle64);
		lblNewHS.setColor(0.3f, 1, 0.3f, 1);
		tableNewHSWrapper = new Table();
		tableNewHSWrapper.add(lblNewHS);
		
		tableNewHSWrapper.setOrigin(tableNewHSWrapper.getPrefWidth()/2, tableNewHSWrapper.getPrefHeight()/2);

		
		TextureRegionDrawable btPlayDrawable = new TextureRegionDrawable(Util.REGION(atlas, "button_play"));
		TextureRegionDrawable btShareDrawable = new TextureRegionDrawable(Util.REGION(atlas, "button_share"));

		btRestart = new Button(btPlayDrawable, btPlayDrawable);
		btShare = new Button(btShareDrawable, btShareDrawable);
		
		restartWrapper = makeWrapper(btRestart);
		shareWrapper = makeWrapper(btShare);
		

		table.add(lblGameOver).colspan(2);
		table.row();
		table.add(lblScore).left().padLeft(16);
		table.add(lblScoreValue).right().padRight(16);
		table.row();
		table.add(lblBest).left().padLeft(16);
		table.add(lblBestValue).right().padRight(16);
		table.row();
		table.add(tableNewHSWrapper).colspan(2).pad(16);
		table.row();

		this.addActor(table);
		this.addActor(restartWrapper);
		this.addActor(shareWrapper);
	}

	public void animateIn(final TweenManager manager) {
		// Wobble tweens left from an earlier run are killed first, so two rotation tweens never
		// drive the same wrapper.
		killTweens();
		// Start angles are opposite to each wobble target, so the yoyo swings each button between
		// +4 and -4 degrees.
		restartWrapper.setRotation(4);
		shareWrapper.setRotation(-4);
		table.setPosition(table.getX(), getHeight());
		
		// Button X targets sit 96 units either side of the centre; on a 480-wide stage restart
		// ends at 144 and share at 336, and both start 500 units further out, off-screen.
		float origPosRestart = getWidth() / 2 - 64 - 32;
		float origPosShare = getWidth() / 2 + 64 + 32;
		
		// Both buttons share a Y 16 units below a point half the table's preferred height under
		// the stage centre.
		restartWrapper.setPosition(origPosRestart - 500, getHeight() / 2 - table.getPrefHeight() / 2 - 16);
		shareWrapper.setPosition(origPosShare + 500, getHeight() / 2 - table.getPrefHeight() / 2 - 16);
		
		// share tween
		tweenShare = Tween.to(shareWrapper, ActorAccessor.ROTATION, 0.6f).target(4).repeatYoyo(9999, 0).ease(Quad.INOUT);
		tweenRestart = Tween.to(restartWrapper, ActorAccessor.ROTATION, 0.6f).target(-4).repeatYoyo(9999, 0).ease(Quad.INOUT);
		
		// Sequence order: the table bounces down over 0.35 s to 64 above centre, then share slides
		// in for 0.5 s, then restart, about 1.35 s in all.
		Timeline.createSequence().push(Tween.to(table, ActorAccessor.Y, .35f).target(getHeight() / 2 + 64).ease(Bounce.OUT))
			.push(Tween.to(shareWrapper, ActorAccessor.X, 0.5f).target(origPosShare).setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> baseTween) {
					if (type == TweenCallback.COMPLETE) {
						tweenShare.start(manager);
					}
				}
			}))
			.push(Tween.to(restartWrapper, ActorAccessor.X, 0.5f).target(origPosRestart).setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> baseTween) {
					if (type == TweenCallback.COMPLETE) {
						tweenRestart.start(manager);
					}
				}
			}))
			.start(manager);
	}

	public void animateOut(TweenManager manager) {
		// Targets are taken from current positions when called, so the buttons move 500 units
		// outward from wherever they are.
		Timeline.createSequence().beginParallel()
		.push(Tween.to(table, ActorAccessor.Y, .5f).target(getHeight() + table.getPrefHeight()))
		.push(Tween.to(shareWrapper, ActorAccessor.X, 0.5f).target(shareWrapper.getX() + 500))
		.push(Tween.to(restartWrapper, ActorAccessor.X, 0.5f).target(restartWrapper.getX() - 500))
		.end().start(manager);
		// Killing right after the out timeline starts stops the wobble at once, while the
		// slide-out tweens keep running on the manager.
		killTweens();
	}

	private void killTweens() {
		if (tweenRestart != null) {
			tweenRestart.kill();
			tweenRestart = null;
		}
		if (tweenShare != null) {
			tweenShare.kill();
			tweenShare = null;
		}
	}

	public void addRestartButtonListener(ChangeListener listener) {
		btRestart.addListener(listener);
	}

	public void addShareButtonListener(ChangeListener listener) {
		btShare.addListener(listener);
	}

	/**
	 * The new-highscore label is shown by adding it to its wrapper table and hidden by removing
	 * it.
	 */
	public void setScores(int score, int highScore, boolean newHs) {
		lblScoreValue.setText(String.valueOf(score));
		lblBestValue.setText(String.valueOf(highScore));
		if (newHs) {
			tableNewHSWrapper.add(lblNewHS);
		} else {
			tableNewHSWrapper.removeActor(lblNewHS);
		}
	}
	
	private Table makeWrapper(Actor actor){
		Table wrapper = new Table();
		// Transform is enabled so the wrapper's rotation applies to the button it holds; origin
		// (0, 0) makes it rotate about its bottom-left corner.
		wrapper.setTransform(true);
		wrapper.add(actor);
		wrapper.setOrigin(0, 0);
		return wrapper;
	}
}

/*
 * Adds up frame time. On the first frame past two seconds it calls game.closeSplash and returns
 * without drawing. Until then it draws the logo on white in the fixed virtual projection.
 */
package de.dornemex.bananabird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * Shows the studio logo for two seconds, then hands over to the start screen.
 */
public class SplashScreen extends ScreenAdapter {

	private LibGdxGame game;
	private SpriteBatch spriteBatch;
	private Sprite spriteLogo;
	private Matrix4 normalProjection = new Matrix4().setToOrtho2D(0, 0,
			Params.VIRTUAL_WIDTH_NORMAL, Params.VIRTUAL_HEIGHT_NORMAL);
	private float time = 0;

	public SplashScreen(LibGdxGame game) {
		this.game = game;
		spriteBatch = new SpriteBatch();
		spriteLogo = Assets.getInstance().atlas.createSprite("codestream");
		// Centres the logo using its own size. Example: a 400 px wide logo is placed at x (720 −
		// 400) / 2 = 160.
		spriteLogo.setPosition((Params.VIRTUAL_WIDTH_NORMAL - spriteLogo.getWidth()) / 2,
				(Params.VIRTUAL_HEIGHT_NORMAL - spriteLogo.getHeight()) / 2);
	}

	@Override
	public void render(float delta) {
		time += delta;
		if (time > 2) {
			game.closeSplash();
			return;
		}
		Gdx.gl.glClearColor(1f, 1f, 1f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		spriteBatch.setProjectionMatrix(normalProjection);
		spriteBatch.begin();
		spriteLogo.draw(spriteBatch);
		spriteBatch.end();
	}

	@Override
	public void dispose() {
		spriteBatch.dispose();
	}
}

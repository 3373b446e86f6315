/*
 * Reads and writes only a body's y, whatever tween type is passed. GameScreen uses it for the
 * bird's hover.
 */
package de.dornemex.bananabird.tweenaccessors;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Tweens a body's position in box units.
 */
public class BodyAccessor implements TweenAccessor<Body> {
	public static final int Y = 1;

	@Override
	public int getValues(Body target, int tweenType, float[] returnValues) {
		returnValues[0] = target.getPosition().y;
		return 1;
	}

	@Override
	public void setValues(Body target, int tweenType, float[] newValues) {
		// setTransform keeps x and angle. The value is in box units.
		target.setTransform(target.getPosition().x, newValues[0], target.getAngle());
	}
}

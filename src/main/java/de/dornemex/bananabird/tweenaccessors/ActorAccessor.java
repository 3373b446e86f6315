/*
 * Lets the tween engine animate the rotation, y or x of a scene2d actor, one value per type.
 */
package de.dornemex.bananabird.tweenaccessors;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {
	public static final int ROTATION = 1;
	public static final int Y = 3;
	public static final int X = 4;

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case ROTATION: returnValues[0] = target.getRotation(); return 1;
		case Y: returnValues[0] = target.getY(); return 1;
		case X: returnValues[0] = target.getX(); return 1;
		// An unknown type reports −1 values, and setValues leaves the actor unchanged for it.
		default: return -1;
		}
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case ROTATION: target.setRotation(newValues[0]); break;
		case Y: target.setY(newValues[0]); break;
		case X: target.setX(newValues[0]); break;
		}
	}
}

/*
 * Holds the mutable state of one run (scroll position, generation and scoring markers, death,
 * restart and prelude progress, render flags and points) as public fields that other classes read
 * and write.
 */
package de.dornemex.bananabird;

public class GameState {
	public float currentX = 0;
	public float lastGenerationX = Params.WORLD_LENGTH * 2;
	public float nextPointIncreaseX = lastGenerationX
			+ Params.GAME_GEN_PILLAR_WIDTH * Params.BLOCK_SIZE_Y;
	public boolean die = false;
	public boolean dead = false;
	public boolean restarting = false;
	public float restartTimer = 0;
	public float deadTimer = 0;
	public int deadStep = 0;

	public boolean prelude = true;
	public int preludeStep = 0;
	public float preludeTime = -1;
	public boolean renderPrelude1 = false;
	public boolean renderPrelude2 = false;
	public boolean renderPrelude3 = false;

	public boolean renderPoints = false;
	public boolean renderFlash = false;
	public boolean renderFadeBox = false;
	public boolean renderGameOverStage = false;

	public int points = 0;

	/**
	 * Restores every field to its initializer value so one instance can be reused across runs; any
	 * new field needs a matching line here to keep the two in step.
	 */
	public void reset() {
		currentX = 0;
		lastGenerationX = Params.WORLD_LENGTH * 2;
		nextPointIncreaseX = lastGenerationX
				+ Params.GAME_GEN_PILLAR_WIDTH * Params.BLOCK_SIZE_Y;
		die = false;
		dead = false;
		restarting = false;
		restartTimer = 0;
		deadTimer = 0;
		deadStep = 0;
		prelude = true;
		preludeStep = 0;
		preludeTime = -1;
		renderPrelude1 = false;
		renderPrelude2 = false;
		renderPrelude3 = false;
		renderPoints = false;
		renderFlash = false;
		renderFadeBox = false;
		renderGameOverStage = false;
		points = 0;
	}
}

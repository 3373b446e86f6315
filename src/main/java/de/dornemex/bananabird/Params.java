/*
 * Constants shared by the game's screens: sizes are in pixels of the 720 by 960 virtual screen,
 * speeds in px/s and gravity in px/s². GameScreen converts them to box units.
 */
package de.dornemex.bananabird;

/**
 * Game constants; lengths are in pixels of the virtual screen.
 */
public class Params {
	public static final int VIRTUAL_WIDTH_NORMAL = 720;
	public static final int VIRTUAL_HEIGHT_NORMAL = 960;

	public static final int WORLD_LENGTH = VIRTUAL_WIDTH_NORMAL;
	public static final int GAME_GEN_PILLAR_WIDTH = 2;
	public static final int BLOCK_SIZE_Y = 64;
	public static final int GAME_GEN_PILLAR_DISTANCE = 400;
	public static final int GAME_GEN_GAP_BLOCKS = 4;
	public static final int FLOOR_HEIGHT = 64;

	/**
	 * The bird's distance from the left edge of the view; pillars further left are removed.
	 */
	public static final float GAME_BIRD_SCREEN_X = 160;
	public static final float GAME_BIRD_START_Y = 480;
	public static final float GAME_BIRD_RADIUS = 40;
	public static final float GAME_BIRD_SPEED_X = 300;
	public static final float GAME_BIRD_JUMP_SPEED = 800;
	public static final float GAME_GRAVITY = 2000;
}

/*
 * Static helpers that scale between pixel and box units by a factor of 100 and look up atlas
 * regions by name.
 */
package de.dornemex.bananabird;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class Util {

	static final float BOX_TO_WORLD   = 100f;
	static final float WORLD_TO_BOX   = 0.01f;

	public static float BOXCOORDS(float pixel) {
		return (pixel * WORLD_TO_BOX);
	}

	public static float PIXELCOORDS(float box) {
		return (box * BOX_TO_WORLD);
	}
	
	/**
	 * A linear scan that returns the first region with a matching name, or null if none matches.
	 */
	public static TextureRegion REGION(TextureAtlas atlas, String s){
		Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
		int leng = regions.size;
		for(int i=0; i<leng; ++i){
			if(regions.get(i).name.equals(s)) return regions.get(i);
		}
		return null;
	}
}

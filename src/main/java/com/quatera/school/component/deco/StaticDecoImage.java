/*
 * Renders one decoration sprite, looked up in the deco texture atlas by the shop id, and keeps
 * that sprite in step with the actor's transform. setupImage fills layers[0] when the atlas has a
 * matching region. Each setter override first updates the actor through super, then copies the
 * actor's resulting origin, scale, color, position or flip onto the sprite. While layers[0] is
 * null, every override stops after the super call and draw renders nothing.
 */
package com.quatera.school.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.DecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Shop;

public class StaticDecoImage extends DecoImage{

	public StaticDecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
	}


	@Override
	public void setupImage() {
		// The region name is the decimal shop id, so shop id 305 looks up region "305".
		String name = Integer.toString(shop.id);
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion(name);
		if (null != region) {
			layers[0] = new TextureAtlas.AtlasSprite(region);
			// The actor size includes BASE_SCALE, so getWidth() here is the sprite's width
			// multiplied by BASE_SCALE.
			setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
		}
		// This runs even when no region was found. When a sprite exists, the setScale override
		// below also pushes BASE_SCALE onto it.
		setScale(BASE_SCALE);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The sprite draws at its own position, which is kept in step by the position setters.
		// parentAlpha is passed as the alpha modulation.
		if(null == layers[0]) {
			return;
		}
		layers[0].draw(batch, parentAlpha);
	}

	@Override
	public void setOriginY(float originY) {
		super.setOriginY(originY);
		if(null == layers[0]) {
			return;
		}
		// The origin is read back through the getters, so the sprite gets the actor's final origin
		// whichever setter was used.
		layers[0].setOrigin(getOriginX(), getOriginY());
	}

	@Override
	public void setOriginX(float originX) {
		super.setOriginX(originX);
		if(null == layers[0]) {
			return;
		}
		layers[0].setOrigin(getOriginX(), getOriginY());
	}

	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		if(null == layers[0]) {
			return;
		}
		layers[0].setOrigin(getOriginX(), getOriginY());
	}

	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		if(null == layers[0]) {
			return;
		}
		// With an alignment, super has already turned it into x and y values, and those are copied
		// here.
		layers[0].setOrigin(getOriginX(), getOriginY());
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		if(null == layers[0]) {
			return;
		}
		// Both axes are always copied, even when one scale value is given.
		layers[0].setScale(getScaleX(), getScaleY());
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		if(null == layers[0]) {
			return;
		}
		layers[0].setScale(getScaleX(), getScaleY());
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		if(null == layers[0]) {
			return;
		}
		layers[0].setScale(getScaleX(), getScaleY());
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		if(null == layers[0]) {
			return;
		}
		layers[0].setScale(getScaleX(), getScaleY());
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		if(null == layers[0]) {
			return;
		}
		// The same Color is handed to the sprite as well as to the actor.
		layers[0].setColor(color);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		if(null == layers[0]) {
			return;
		}
		layers[0].setColor(r, g, b, a);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if(null == layers[0]) {
			return;
		}
		// This centres the sprite horizontally on the scaled actor and keeps its bottom edge on
		// the actor's y. For example, x 100, width 200, scale 0.5 and a sprite 100 wide at scale
		// 0.5 give 100 + 50 − 25 = 125.
		final float px = getX() + (getWidth() / 2f) * getScaleX() - (layers[0].getWidth() / 2f) * layers[0].getScaleX();
		final float py = getY();
		layers[0].setPosition(px, py);
	}

	@Override
	public void setPosition(float x, float y, int alignment) {
		// getX() is read after super has applied the alignment, so the centring uses the aligned
		// position.
		super.setPosition(x, y, alignment);
		if(null == layers[0]) {
			return;
		}
		final float px = getX() + (getWidth() / 2f) * getScaleX() - (layers[0].getWidth() / 2f) * layers[0].getScaleX();
		final float py = getY();
		layers[0].setPosition(px, py);
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		if(null == layers[0]) {
			return;
		}
		final float px = getX() + (getWidth() / 2f) * getScaleX() -  (layers[0].getWidth() / 2f) * layers[0].getScaleX();
		layers[0].setX(px);
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		if(null == layers[0]) {
			return;
		}
		// Only the bottom edge follows y; the horizontal centring is left unchanged.
		final float py = getY();
		layers[0].setY(py);
	}


	@Override
	public void setFlip(boolean flip) {
		// The flag is stored even without a sprite. Only horizontal flip is ever applied to the
		// sprite.
		this.isFlip = flip;
		if(null == layers[0]) {
			return;
		}
		layers[0].setFlip(isFlip, false);
	}


	@Override
	public boolean isFlip() {
		return isFlip;
	}
}

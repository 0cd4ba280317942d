/*
 * Floating item icon with a signed count beside it. The icon region "item"+id is looked up in the
 * ITEM atlas. The count is drawn as white text over a black copy offset 3 px right and down. The
 * group is scaled 0.6 and ignores touches. Detaching it from its parent calls dispose(), which
 * frees the two text objects.
 */
package com.quatera.school.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

public class FlyingItemImage extends AbstractComponent {

	private final RootStage rootStage;
	private final Item item;
	private final int count;

	AtlasImage image;
	BitmapTextObject countText;
	BitmapTextObject countShadow;

	public FlyingItemImage(RootStage rootStage, Item item, int count) {
		this.rootStage = rootStage;
		this.item = item;
		this.count = count;
		setOrigin(Align.center);
		setScale(0.6f);
		setTouchable(Touchable.disabled);
	}

	@Override
	protected void setParent(Group parent) {
		if (parent == null) {
			dispose();
		}
		super.setParent(parent);
	}

	@Override
	public void init() {
		final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		// An item with id 12 looks up the region "item12".
		final TextureAtlas.AtlasRegion region = itemAtlas.findRegion("item" + item.id);
		image = new AtlasImage(region);
		addActor(image);
		image.setPosition(-4f, 0, Align.center);

		// These text objects are 64 wide, where the other flying images use 128.
		countText = new BitmapTextObject(rootStage, 64, 32);
		countText.setScale(1.5f);
		countShadow = new BitmapTextObject(rootStage, 64, 32);
		countShadow.setScale(1.5f);

		// A negative count keeps its own minus sign; zero and positive counts get "+", so 0 shows
		// "+0".
		String countStr = count < 0 ? Integer.toString(count) : "+" + count;

		countText.setFont(2);
		countText.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
		countShadow.setText(countStr, 35, Align.bottom, Color.WHITE, -1);
		countShadow.setColor(0, 0, 0, 1f);
		// Added shadow first so the white text draws over it.
		addActor(countShadow);
		addActor(countText);
		// Integer half of packedWidth plus 4. A 48-pixel item gives x=28, and the shadow goes to
		// x=31, y=-33.
		countText.setPosition(region.packedWidth / 2 + 4, -30, Align.left);
		countShadow.setPosition(region.packedWidth / 2 + 4 + 3, -33, Align.left);
	}

	@Override
	public void dispose() {
		// Skipped when init never ran. The log includes the item's name_ja.
		if (countText != null) {
			Logger.debug("item dispose/" + item.name_ja);
			countText.dispose();
			countShadow.dispose();
		}
	}
}

/*
 * Builds the full-screen backdrop of the character house scene by stacking images in paint order:
 * a solid fill, a stripe pattern, an optional curtain, stretched top and bottom frames, and
 * optional characters in the bottom corners. The constructor only stores the two flags, and init
 * does all the layout. Init needs the asset manager to already hold the three atlases it reads. It
 * also needs a parent to be set first, because the fill takes the parent's size.
 */
package com.quatera.school.scene.characterhouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class CharacterHouseBackground extends AbstractComponent {
	private RootStage rootStage;
	private final boolean showCharaCter;
	private final boolean showCurtain;

	public CharacterHouseBackground(RootStage rootStage, final boolean showCharaCter, final boolean showCurtain) {
		this.rootStage = rootStage;
		this.showCharaCter = showCharaCter;
		this.showCurtain = showCurtain;
	}

	@Override
	public void init() {
		// The size is set before any children are added, because the frame scaling below divides
		// by getWidth().
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		float bgWidth;

		TextureAtlas expeditionAtlas = this.rootStage.assetManager.get("image/expedition.txt");
		TextureAtlas stripeAtlas = this.rootStage.assetManager.get("image/expeditionhouse_stripe_1.txt");
		TextureAtlas illustsAtlas = this.rootStage.assetManager.get("image/shop.txt");

		{
			// 背景の色を指定
			final Color bgColor = ColorConstants.CharaHouse.BG;
			FillRectObject shape = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1f);
			// The fill is sized from the parent, not from this component, so init must run after
			// this component has been added to a parent.
			shape.setSize(this.getParent().getWidth(), this.getParent().getHeight());
			this.addActor(shape);
		}
		{
			// 背景のストライプ画像をセット
			AtlasImage img = new AtlasImage(stripeAtlas.findRegion("expeditionhouse_stripe"));
			this.addActor(img);
			// The stripe is added before the curtain and frames, so they draw over it.
			PositionUtil.setCenter(img, 0, 0);
		}

		if (this.showCurtain) {
			//姿見
			AtlasImage img = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_curtain"));
			img.setScale(0.9f);
			this.addActor(img);
			PositionUtil.setAnchor(img, Align.top, 0, -40);
		}

		{
			//姿見の上の部分
			AtlasImage img1 = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_top"));
			bgWidth = img1.getWidth();

			// The horizontal scale stretches the region across the whole component; for example, a
			// 640-wide region in a 1280-wide component gets scaleX 2. The vertical scale stays
			// fixed at 0.9.
			img1.setScale(this.getWidth() / bgWidth, 0.9f);
			this.addActor(img1);
			PositionUtil.setAnchor(img1, Align.top, 0, 0);
		}

		{
			//姿見の下の部分
			final TextureAtlas.AtlasRegion region = expeditionAtlas.findRegion("expeditionhouse_under");
			final AtlasImage img1 = new AtlasImage(region);
			bgWidth = img1.getWidth();
			img1.setScale(this.getWidth() / bgWidth, 0.9f);
			this.addActor(img1);

			// The -5 offset pushes the bottom frame slightly past the lower edge.
			PositionUtil.setAnchor(img1, Align.bottom, 0, -5);
		}

		if (this.showCharaCter) {
			// 右側と左側のキャラクターたち
			{
				AtlasImage img1 = new AtlasImage(illustsAtlas.findRegion("shop_illust_chara1"));
				// The origin is moved to the anchored corner so that the scale shrinks the image
				// toward the corner it sits in. The 0.63 multiplies whatever scale the image
				// already has.
				img1.setOrigin(Align.bottomLeft);
				img1.setScale(img1.getScaleX() * 0.63f);
				this.addActor(img1);
				PositionUtil.setAnchor(img1, Align.bottomLeft, 0, 0);
			}

			{
				AtlasImage img2 = new AtlasImage(illustsAtlas.findRegion("shop_illust_chara2"));
				img2.setOrigin(Align.bottomRight);
				img2.setScale(img2.getScaleX() * 0.65f);
				this.addActor(img2);
				PositionUtil.setAnchor(img2, Align.bottomRight, 0, 0);
			}
		}
	}
}

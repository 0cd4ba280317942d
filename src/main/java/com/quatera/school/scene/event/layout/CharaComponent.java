/*
 * Lays out the event's target characters as a row of cells inside a horizontal scroll pane. Each
 * cell shows a character image and the player's collection progress toward 100. Ids that fail to
 * parse, fail to look up or are disabled are skipped. Every cell is a third of the component's
 * width. Scrolling and the page arrows are turned on only when there are more than three ids. Text
 * objects made by the cells go into one shared list that dispose releases.
 */
package com.quatera.school.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.EventManager;
import com.quatera.school.scene.event.model.EventModel;
import com.quatera.school.scene.title.BoldEdgingTextObject;
import java.util.Locale;

public class CharaComponent extends AbstractComponent {

	/**
	 * Sets how many cells fit across the visible width, and so both the cell width and the point
	 * at which scrolling is switched on.
	 */
	private static final int CHARAS_PER_PAGE = 3;

	private final Array<Disposable> disposables = new Array<>();

	private final RootStage rootStage;
	private final EventModel model;

	public CharaComponent(RootStage rootStage, EventModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		// Needs a parent before init runs, since the size is 59% of the parent's width and 25% of
		// its height.
		setSize(getParent().getWidth() * 0.59f, getParent().getHeight() * 0.25f);
		final HorizontalGroup group = new HorizontalGroup();
		for (String charaId : model.getCharaIds()) {
			int id;
			try {
				id = Integer.parseInt(charaId);
				final Chara chara = CharaHolder.INSTANCE.findById(id);
				// A null result from the lookup throws inside the try and is skipped like a parse
				// failure.
				if (chara.enable_flag == 0) continue;
			} catch (Exception e) {
				Logger.debug("Failed to find chara id=" + charaId + ".", e);
				continue;
			}
			try {
				final TargetChara c = new TargetChara(id);
				// The cell gets its size before its own init runs, because makeCharaImage fits the
				// image to these dimensions.
				c.setSize(getWidth() / CHARAS_PER_PAGE, getHeight());
				group.addActor(c);
				PositionUtil.setAnchor(c, 2, 0, 0);
			} catch (Exception e) {
				Logger.debug("Failed to create TargetChara.", e);
			}
		}
		group.setSize(group.getPrefWidth(), getHeight());
		// Centres short rows. With a width of 300 and 2 ids, each cell is 100, so the left pad is
		// (300 − 200) / 2 = 50. The count used is the number of ids, including any that were
		// skipped.
		if (model.getCharaIds().length < CHARAS_PER_PAGE) {
			final float cellWidth = getWidth() / CHARAS_PER_PAGE;
			group.padLeft((getWidth() - cellWidth * model.getCharaIds().length) / 2);
		}
		final ScrollPaneH scrollPaneH = new ScrollPaneH(rootStage, group);
		scrollPaneH.setSize(getWidth(), getHeight());
		addActor(scrollPaneH);
		PositionUtil.setCenter(scrollPaneH, 0, 0);
		// The arrows come from the scroll pane but are added to this component at half scale and
		// anchored to either side.
		if (model.getCharaIds().length > CHARAS_PER_PAGE) {
			final AtlasImage[] arrows = scrollPaneH.getAtlasImageArrows();
			addActor(arrows[0]);
			addActor(arrows[1]);
			arrows[0].setScale(arrows[0].getScaleX() * 0.5f);
			arrows[1].setScale(arrows[1].getScaleX() * 0.5f);
			PositionUtil.setAnchor(arrows[0], 8, 0, 0);
			PositionUtil.setAnchor(arrows[1], 16, 0, 0);
		} else {
			// With three or fewer ids, everything fits in one page, so both scroll axes are
			// locked.
			scrollPaneH.setScrollingDisabled(true, true);
		}
	}

	private class TargetChara extends AbstractComponent {

		private final int charaId;
		private final int progress;
		private TextureAtlas charaAtlas;

		public TargetChara(int charaId) {
			this.charaId = charaId;
			final int temp = CollectionManager.getCharaProgress(rootStage.gameData, charaId);
			// Clamped so that the label and the heart offset never see more than three digits.
			progress = Math.min(100, temp);
		}

		@Override
		public void init() {
			charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
			final AtlasImage charaImg = makeCharaImage(charaId);
			// Shrinks the image again if the final scale from makeCharaImage still leaves it
			// taller than the cell.
			if (getHeight() < charaImg.getHeight() * charaImg.getScaleY()) {
				charaImg.setScale(getHeight() / charaImg.getHeight());
			}
			addActor(charaImg);
			PositionUtil.setAnchor(charaImg, 4, 0, 0);
			if (this.isSilhouette()) {
				// Zero progress draws the character as a 64%-opaque black shape with a "?" over
				// it.
				charaImg.setColor(0f, 0f, 0f, 0.64f);
				final BitmapTextObject text = new BitmapTextObject(rootStage, 64, 64);
				disposables.add(text);
				text.setText("?", 30, 0, -1);
				addActor(text);
				PositionUtil.setCenter(text, 0, 0);
			}
			if (!this.isSilhouette()) {
				final TextureAtlas texture = rootStage.assetManager.get("image/common.txt");
				final TextureAtlas.AtlasRegion item = texture.findRegion("common_icon_smallheart");
				final AtlasImage item1 = new AtlasImage(item);
				item1.setScale(0.7f);
				addActor(item1);
				//100の桁数に合わせてハートの位置調整
				int degit = String.valueOf(progress).length();
				int degitPlus = 3 - degit;
				PositionUtil.setAnchor(item1, 12, degitPlus * 7, 14);

				final BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 128, 32);
				disposables.add(text);
				text.setFont(2);
				text.setEdgeColor(Color.WHITE);
				// %3d pads the value to three characters, such as "  5/100", in a red built from
				// 173, 19 and 31 out of 255.
				text.setText(String.format("%3d/%d", progress, 100), 26.0f, 0, new Color(1.0f * 173 / 255, 19.0f / 255, 31.0f / 255, 1.0f), -1);
				addActor(text);
				PositionUtil.setAnchor(text, 4, 0, 10);

				AtlasImage arrow = new AtlasImage(texture.findRegion("tutori_icon_arrow"));
				arrow.setScale(0.23f, 0.23f);
				arrow.setVFlip(true);
				addActor(arrow);
				PositionUtil.setAnchor(arrow, 20, -5, 15);

			}
		}

		private boolean isSilhouette() {
			// Reads the unclamped progress again; only an exact 0 counts as a silhouette.
			int progress = CollectionManager.getCharaProgress(rootStage.gameData, charaId);

			if (progress == 0) {
				return true;
			}
			EventManager.getCurrentEventType(rootStage.gameData);
			return false;
		}

		private AtlasImage makeCharaImage(int charaId) {
			// Region names follow "id-6-1", so character 12 uses "12-6-1".
			final String charaImgName = String.format(Locale.ROOT, "%d-%d-%d", charaId, 6, 1);
			TextureAtlas.AtlasRegion chara = charaAtlas.findRegion(charaImgName);
			final AtlasImage charaImg = new AtlasImage(chara);
			// Each setScale below replaces the uniform scale rather than multiplying it, so a
			// width fit overrides the height fit. For a 200x400 region in a 200-high cell, 400 ×
			// 0.66 = 264 > 190, which gives a scale of 190/400 = 0.475.
			charaImg.setScale(0.66f);
			float scale1 = 1;
			if (chara.getRegionHeight() * charaImg.getScaleY() > getHeight() - 10) {
				scale1 = (getHeight() - 10) / chara.getRegionHeight();
				charaImg.setScale(scale1);
			}
			float scale2 = 1;
			if (chara.getRegionWidth() * charaImg.getScaleX() > getWidth()) {
				scale2 = getWidth() / chara.getRegionWidth();
				charaImg.setScale(scale2);
			}
			return charaImg;
		}
	}

	@Override
	public void dispose() {
		// Releases every text object that any TargetChara added to the shared list.
		for (Disposable dispose : disposables) {
			dispose.dispose();
		}
	}
}

/*
 * Builds the detail panel for one character on the collection screen from a CharaItemModel. init
 * stacks a background, the name, the character sprite, an intimacy counter, one status icon per
 * friendship level the character supports, and a description that is shrunk to fit. The icons
 * created in init are kept in fields so the On/Off methods can later dim or light the current and
 * previous status. Those methods return silently when the icon they need was never created. Text
 * objects are collected during init and released in dispose, so init must run before dispose
 * matters.
 */
package com.quatera.school.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.constant.Lang;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CharaStatusIcon;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.CollectionManager.CharaStatus;
import com.quatera.school.logic.ShadowUtils;
import java.util.Locale;

public class LeftChara extends AbstractComponent {
	/**
	 * Passed to CharaImage as its second argument and used as the frame number in the region name
	 * built by getOffsetY.
	 */
	private static final int WALKING = 1;
	private static final float LEFT_CHARA_Y = 280;
	private final Array<Disposable> disposeItems = new Array<Disposable>();
	private final RootStage rootStage;
	private final CharaItemModel model;
	/**
	 * Each icon field is set only when its status lies in the character's start_end_status range,
	 * so any of them may stay null.
	 */
	private CharaStatusIcon goodFriendIcon;
	private CharaStatusIcon closeFriendIcon;
	private CharaStatusIcon bestFriendIcon;

	public LeftChara(RootStage rootStage, CharaItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		// Both atlases must already be loaded, because AssetManager.get throws when an asset is
		// not loaded.
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas atlas = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
		Group root = new Group();
		{
			TextureAtlas.AtlasRegion region = atlas.findRegion("collection_window_detail1");
			AtlasImage bg = new AtlasImage(region);
			// Sizing root to the background makes every later anchor relative to the panel's
			// outline.
			root.setSize(bg.getWidth(), bg.getHeight());
			root.addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);
		}
		{
			TextObject nameText = new TextObject(rootStage, 512, 64);
			this.disposeItems.add(nameText);
			nameText.setFont(1);
			final int textWidth = nameText.setText(model.getCharaName(rootStage), 40f, 0, ColorConstants.TEXT_BASIC, -1)[0];
			// Keeps the name within 70% of the panel width; for example a 400-wide panel allows
			// 280, so a 350-wide name is scaled by 0.8.
			if (root.getWidth() * 0.7f < textWidth) {
				nameText.setScale(root.getWidth() * 0.7f / textWidth);
			}
			root.addActor(nameText);
			PositionUtil.setAnchor(nameText, 2, 0, -50);
		}

		// The standing frame's trimmed-region offset is subtracted from the sprite's anchor y.
		final float offsetY = getOffsetY();
		{
			final Chara chara = CharaHolder.INSTANCE.findById(model.chara.id);
			final CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, WALKING);
			// Normalises every character to 300 units tall; a 400-high image gets scale 0.75.
			final float sizeRate = 300f / charaImage.getHeight();
			charaImage.setScale(sizeRate);
			root.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, 4, 0, LEFT_CHARA_Y - offsetY - 60f);

			// Unmet characters show as a half-transparent black silhouette and FRIEND is greyed;
			// higher statuses keep full colour.
			if(model.status == null) {
				Color baseColor = Color.BLACK;
				charaImage.setColor(baseColor.r, baseColor.g, baseColor.b, baseColor.a * 0.5f);
			} else if(model.status == CollectionManager.CharaStatus.FRIEND) {
				charaImage.setColor(Color.GRAY);
			}
		}

		// The heart and intimacy counter are hidden only at the top status; an unmet character
		// still shows them.
		if (model.status != CollectionManager.CharaStatus.BEST_FRIEND) {
			Group char2 = new Group();
			root.addActor(char2);
			PositionUtil.setAnchor(char2, 10, 80, -140);

			TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_heartB");
			Image heartIcon = new Image(region) {
				@Override
				public void draw(Batch batch, float p) {
					ShadowUtils.drawShadow(this, batch, p, 0.6f, 2.0f, -2.0f);
					super.draw(batch, p);
				}
			};
			heartIcon.setScale(heartIcon.getScaleX() * 0.4f);
			char2.addActor(heartIcon);
			PositionUtil.setAnchor(heartIcon, 2, 0, 0);

			BitmapTextObject intimacyText = new BitmapTextObject(rootStage,128, 32);
			disposeItems.add(intimacyText);
			intimacyText.setFont(2);
			intimacyText.setText(model.getIntimacy(), 22, 0, Color.BLACK, -1);
			char2.addActor(intimacyText);
			PositionUtil.setAnchor(intimacyText, 2, 0, -60);
		}

		Group starGroup = new Group();
		// Only the first and last elements matter: every integer in that inclusive range becomes a
		// status, and any value not equal to the first three indexes maps to BEST_FRIEND.
		final int size = model.chara.start_end_status.length;
		final int start = model.chara.start_end_status[0];
		final int end = model.chara.start_end_status[size -1];
		Array<CharaStatus> statusList = new Array<CharaStatus>();
		for(int charaStatusValue = start; charaStatusValue <= end; charaStatusValue++) {
			if(charaStatusValue == CharaStatus.FRIEND.index) { statusList.add(CharaStatus.FRIEND);}
			else if(charaStatusValue == CharaStatus.GOOD_FRIEND.index) {   statusList.add(CharaStatus.GOOD_FRIEND);   }
			else if(charaStatusValue == CharaStatus.CLOSE_FRIEND.index) {   statusList.add(CharaStatus.CLOSE_FRIEND);    }
			else { statusList.add(CharaStatus.BEST_FRIEND); }
		}

		// Walking values() in enum order lays the icons left to right in that order, and FRIEND
		// never gets an icon.
		for (CharaStatus status : CharaStatus.values()) {
			if(status.ordinal() != CharaStatus.FRIEND.ordinal()) {
				if (statusList.contains(status, true)) {
					boolean forbidden;
					// Only the icon matching the model's cached status is drawn as not forbidden;
					// with a null status all are forbidden.
					if(model.status != null && model.status.index == status.index) forbidden = false;
					else forbidden = true;
					CharaStatusIcon icon;
					if(status == CharaStatus.GOOD_FRIEND) {
						icon = new CharaStatusIcon(rootStage, CharaStatus.GOOD_FRIEND, forbidden);
						goodFriendIcon = icon;
					} else if(status == CharaStatus.CLOSE_FRIEND) {
						icon = new CharaStatusIcon(rootStage, CharaStatus.CLOSE_FRIEND, forbidden);
						closeFriendIcon = icon;
					} else {
						icon = new CharaStatusIcon(rootStage, CharaStatus.BEST_FRIEND, forbidden);
						bestFriendIcon = icon;
					}
					starGroup.addActor(icon);
					// Grows the group by each icon and places it at the new right edge; with two
					// 60-wide icons the first sits at x 0 and the second at x 60 in a 120-wide
					// group.
					starGroup.sizeBy(icon.getWidth(), 0);
					icon.setX(starGroup.getWidth() - icon.getWidth());
					starGroup.setHeight(icon.getHeight());
				}
			}
		}
		root.addActor(starGroup);
		PositionUtil.setAnchor(starGroup, 4, 0, 190 - starGroup.getHeight() + 24);

		// The description appears only from GOOD_FRIEND upward.
		if(model.isVisible()) {
			final TextObject desc = new TextObject(rootStage, 512, 128);
			this.disposeItems.add(desc);
			desc.setFont(1);
			desc.setScale(0.9f);
			root.addActor(desc);
			PositionUtil.setAnchor(desc, 4, 20f, 65f);
			final Lang lang = rootStage.gameData.sessionData.lang;

			final String description = model.chara.getDescription(lang);
			// shrink the font until the description fits the text area
			float fontSize = 29;
			while (true) {
				// Here the returned array holds the line count and then the rendered height; the
				// loop stops once the height is below the scaled area, 128 × 0.9 = 115.2.
				final int[] result = desc.setText(description, fontSize, 4,
						ColorConstants.TEXT_BASIC, 510);
				final float ah = result[1];
				final int lineNum = result[0];
				if(ah < desc.getHeight() * desc.getScaleY()) {
					break;
				} else {
					fontSize--;
				}
			}
		}

		// The component takes the panel's size so that parents can lay it out, and the panel is
		// then centred inside it.
		this.setSize(root.getWidth(), root.getHeight());
		this.addActor(root);
		PositionUtil.setCenter(root, 0, 0);
	}

	@Override
	public void dispose() {
		for (Disposable d : disposeItems) {
			d.dispose();
		}
	}

	private float getOffsetY() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		// region name: chara id - animation (6 = standing) - frame
		String lookup = String.format(Locale.ROOT, "%d-%d-%d", model.chara.id, 6, WALKING);
		return atlas.findRegion(lookup).offsetY;
	}

	public CharaStatusIcon getBestFriendIcon() {
		return bestFriendIcon;
	}

	public CharaStatusIcon getCurrentStatusIcon() {
		// Queries the live status rather than model.status, so after an upgrade this points to the
		// new status's icon. It returns null for FRIEND, for no status, or when that icon was not
		// built.
		final CharaStatus currentStatus = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
		if(currentStatus == CharaStatus.GOOD_FRIEND) {
			return goodFriendIcon;
		} else if(currentStatus == CharaStatus.CLOSE_FRIEND) {
			return closeFriendIcon;
		} else if(currentStatus == CharaStatus.BEST_FRIEND) {
			return bestFriendIcon;
		} else {
			return null;
		}
	}

	private CharaStatusIcon getPrevStatusIcon() {
		// Looks one level below the current status; GOOD_FRIEND has no previous icon because
		// FRIEND never gets one.
		final CharaStatus currentStatus = CollectionManager.getCharaStatus(rootStage.gameData, model.chara.id);
		if(currentStatus == CharaStatus.CLOSE_FRIEND) {
			return goodFriendIcon;
		} else if(currentStatus == CharaStatus.BEST_FRIEND) {
			return closeFriendIcon;
		} else {
			return null;
		}
	}

	public void setCurrentStatusOn() {
		CharaStatusIcon icon = getCurrentStatusIcon();
		// Only the alpha changes, so the forbidden or allowed look chosen in init is kept.
		if(icon != null) icon.getColor().a = 1f;
	}

	public void setCurrentStatusOff() {
		CharaStatusIcon icon = getCurrentStatusIcon();
		if(icon != null) icon.getColor().a = 0.392156862745098f;
	}

	public void setPrevStatusOn() {
		CharaStatusIcon icon = getPrevStatusIcon();
		if(icon != null) icon.getColor().a = 1f;
	}

	public void setPrevStatusOff() {
		CharaStatusIcon icon = getPrevStatusIcon();
		if(icon != null) icon.getColor().a = 0.392156862745098f;
	}
}

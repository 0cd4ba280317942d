/*
 * Builds the ranking event's bonus tab: a row of bonus characters, a row of bonus decorations
 * below it and a footer banner with a localized caption. init builds the three groups in that
 * order, adds each to this tab and positions them from the tab's center or bottom. Both rows use
 * the same cell recipe: a half-transparent background, an icon fitted by setFitScale into 260 by
 * 260 and anchored to the cell bottom, and the finished row scaled to 0.6. The data comes from
 * scene.rankingEventInfo.rankBonus, with repeats removed by RankingEventManager.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;

public class BonusTabObject extends AbstractTabContent {

	private static final int CHARA_ANIMATION_ID = 8;
	/**
	 * Chooses the footer label's language and, for non-Japanese, the _en variant of the bonus
	 * badge region.
	 */
	private final Lang lang;

	public BonusTabObject(RankingEventScene scene, Group parent, Lang lang) {
		super(scene, parent);
		this.lang = lang;
	}

	@Override
	public void onShowScene() {
	}

	@Override
	public void init() {

		{
			Group group = createCharaGroup();
			addActor(group);
			PositionUtil.setCenter(group, 0, 120);
		}
		{
			Group group = createDecoGroup();
			addActor(group);
			PositionUtil.setCenter(group, 0, -20);
		}

		Group footer = createFooter();
		addActor(footer);
		PositionUtil.setAnchor(footer, Align.bottom, 0, 10);
	}

	private Group createCharaGroup() {
		TextureAtlas atlasCommon = scene.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas atlasFirstcamp = scene.rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		// The best chara id and the good chara ids are merged into an ordered set without repeats;
		// an empty set returns an empty Group so init can still add and center it.
		OrderedSet<Integer> charas = RankingEventManager.getUniqueBonusCharacters(scene.rankingEventInfo.rankBonus.bestCharaId, scene.rankingEventInfo.rankBonus.goodCharaIds);
		if (charas.size <= 0) {
			return new Group();
		}

		HorizontalGroup hgroup = new HorizontalGroup();
		for (Integer charaId : charas) {
			Chara chara = CharaHolder.INSTANCE.findById(charaId);
			// Ids that CharaHolder does not know are skipped, so the row can hold fewer cells than
			// charas.size.
			if (chara == null) {
				continue;
			}

			Group charaGroup = new Group();
			charaGroup.setSize(200, 250);

			AtlasImage bg = new AtlasImage(atlasFirstcamp.findRegion("sale_banner_gacha_cell"));
			bg.setColor(1, 1, 1, 0.5f);
			charaGroup.addActor(bg);
			// The background sits 15 px above the 200 by 250 cell's bottom while the character
			// stands on the bottom itself.
			PositionUtil.setAnchor(bg, Align.bottom, 0, 15);

			CharaImage iconImg;
			{
				iconImg = new CharaImage(scene.rootStage.assetManager, chara, CHARA_ANIMATION_ID);
				setFitScale(260, 260, iconImg);
				charaGroup.addActor(iconImg);
				PositionUtil.setAnchor(iconImg, Align.bottom, 0, 0);
			}

			// A small heart is added over the character when isBestChara reports this id as best
			// for the player's game data.
			if (RankingEventManager.isBestChara(scene.rootStage.gameData, chara.id)) {
				AtlasImage img = new AtlasImage(atlasCommon.findRegion("common_icon_smallheart"));
				charaGroup.addActor(img);
				PositionUtil.setAnchor(img, Align.bottom, 0, 0);
			}

			hgroup.addActor(charaGroup);
		}
		// The size is set to the preferred size, then set again after the scale and gap change so
		// it includes the new spacing. The gap uses integer division: 1 character gives 125, 2
		// give 62, 3 give 41.
		hgroup.setSize(hgroup.getPrefWidth(), hgroup.getPrefHeight());
		hgroup.setScale(0.6f);
		hgroup.space(125 / charas.size);
		hgroup.setSize(hgroup.getPrefWidth(), hgroup.getPrefHeight());

		return hgroup;
	}

	private Group createDecoGroup() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		Array<RankingEventManager.RankingEventInfo.RankBonusDeco> decos = RankingEventManager.getUniqueBonusDecos(scene.rankingEventInfo.rankBonus.decos);
		if (decos.size <= 0) {
			return new Group();
		}

		HorizontalGroup hgroup = new HorizontalGroup();
		for (RankingEventManager.RankingEventInfo.RankBonusDeco data : decos) {
			Group container = new Group();
			container.setSize(200, 250);

			AtlasImage bg = new AtlasImage(atlas.findRegion("sale_banner_gacha_cell"));
			bg.setColor(1, 1, 1, 0.5f);
			container.addActor(bg);
			PositionUtil.setAnchor(bg, Align.bottom, 0, 15);

			Actor iconActor;
			// Type 1 builds a DecoImage and type 2 a HomeDecoImage; any other type hits continue
			// and adds no cell.
			switch (data.type) {
			case 1: {
				DecoImage image = DecoImage.create(scene.rootStage.assetManager, data.id);
				// The size is divided by the image's own scale before fitting; for example 300 by
				// 240 at scale 1.5 becomes 200 by 160, which setFitScale then measures.
				image.setSize(image.getWidth() / image.getScaleX(), image.getHeight() / image.getScaleY());
				iconActor = image;
			}
			break;
			case 2: {
				iconActor = HomeDecoImage.createHomeDecoImage(scene.rootStage.assetManager, data.id);
			}
			break;
			default:
				continue;
			}

			setFitScale(260, 260, iconActor);
			container.addActor(iconActor);
			PositionUtil.setAnchor(iconActor, Align.bottom, 0, 0);

			hgroup.addActor(container);
		}

		hgroup.setSize(hgroup.getPrefWidth(), hgroup.getPrefHeight());
		hgroup.setScale(0.6f);
		// Same gap rule as the character row, counted over decos.size, which includes entries
		// skipped for an unknown type.
		hgroup.space(125 / decos.size);
		hgroup.setSize(hgroup.getPrefWidth(), hgroup.getPrefHeight());

		return hgroup;
	}

	/**
	 * Shrinks an actor whose scaled size exceeds the box, keeping its aspect ratio by taking the
	 * smaller ratio; smaller actors are left as they are. For example 400 by 300 into 260 by 260
	 * gives ratios 0.65 and 0.87, so the scale becomes 0.65 and the actor shows at 260 by 195.
	 */
	private void setFitScale(int width, int height, Actor actor) {
		float actorWidth = actor.getWidth() * actor.getScaleX();
		float actorHeight = actor.getHeight() * actor.getScaleY();
		if (actorWidth > width || actorHeight > height) {
			float widthRatio = width / actorWidth;
			float heightRatio = height / actorHeight;
			actor.setScale(widthRatio < heightRatio ? widthRatio : heightRatio);
		}
	}

	private Group createFooter() {
		TextureAtlas atlasCommon = scene.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas atlasEvent = scene.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);

		Group footer = new Group();

		AtlasImage footerBase = new AtlasImage(atlasEvent.findRegion("limiteve_base_under"));
		footerBase.setColor(1, 1, 1, 0.75f);
		footerBase.setScale(0.85f, 0.9f);
		// The footer takes the base image's scaled size so the bottom anchoring in init and the
		// centered label use the visible banner area.
		footer.setSize(footerBase.getWidth() * footerBase.getScaleX(), footerBase.getHeight() * footerBase.getScaleY());
		footer.addActor(footerBase);
		PositionUtil.setAnchor(footerBase, Align.bottom, 0, 0);

		String text = LocalizeHolder.INSTANCE.getText("ranking_event24");
		LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24, lang);
		label.setText(text);
		label.setColor(ColorConstants.TEXT_BROWN);
		label.setAlignment(Align.center);
		footer.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		String suffix = lang == Lang.JA ? "" : "_en";
		AtlasImage img = new AtlasImage(atlasCommon.findRegion("common_event_bonus" + suffix));
		img.setScale(0.6f);
		footer.addActor(img);
		// The badge is pinned 50 px from the left and 20 px from the top, overlapping the centered
		// label.
		PositionUtil.setAnchor(img, Align.topLeft, 50, 20);

		return footer;
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event21");
	}
}

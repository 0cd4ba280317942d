/*
 * Draws one line of the ranking list: the rank text, the player name, and a point icon with its
 * localized point text, over a wavy background with a drop shadow. init only creates the front
 * background and schedules the rest to be built after the row's delay, so a list of rows can fill
 * in one by one. The background is created early because setColor forwards to it and can be called
 * before the delayed build adds it. Text objects are collected as they are made and disposed when
 * the row loses its parent.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.WavyRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager.RankingRowData;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;

class RankingRow extends AbstractComponent {
	private final RankingEventScene scene;
	private final AbstractTabContent parent;
	private final RootStage rootStage;
	private final RankingRowData data;

	private final long initNow;
	private final float delay;

	WavyRectObject wavyBg;
	Array<Disposable> autoDisposables = new Array<>();

	public RankingRow(final RankingEventScene scene, AbstractTabContent parent, RankingRowData data, float delay) {
		this.rootStage = scene.rootStage;
		this.scene = scene;
		this.parent = parent;
		this.data = data;
		setSize(660, 47);
		this.delay = delay;
		initNow = System.currentTimeMillis();
	}

	@Override
	public void init() {
		wavyBg = new WavyRectObject(rootStage);

		// Actions.delay counts in seconds; after the delay the runnable builds all visible content
		// in one pass.
		addAction(Actions.delay(delay, Actions.run(createAction())));
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		wavyBg.setColor(r, g, b, a);
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		wavyBg.setColor(color);
	}

	@Override
	protected void setParent(Group parent) {
		// Detaching the row, for example through a Group clear, releases its text objects.
		super.setParent(parent);
		if (parent == null) {
			dispose();
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	private Runnable createAction() {
		return new Runnable() {
			@Override
			public void run() {
				WavyRectObject wavyBg2 = new WavyRectObject(rootStage);

				// wavyBg2 is added before wavyBg so that the black, half-transparent copy draws
				// behind it, offset by (3, -3) as a shadow.
				addActor(wavyBg2);
				addActor(wavyBg);

				// Twice the row size scaled by 0.5 makes each background cover exactly the 660 by
				// 47 row.
				wavyBg2.setSize(getWidth() * 2, getHeight() * 2);
				wavyBg.setSize(getWidth() * 2, getHeight() * 2);
				wavyBg2.setScale(0.5f);
				wavyBg.setScale(0.5f);
				wavyBg2.setColor(0, 0, 0, 0.5f);

				wavyBg2.setPosition(3, -3);

				// The owning tab formats the rank string, so the footer row and the list rows
				// share one format.
				String rankText = parent.rankingText(data.rank);
				TextObject textObject = new TextObject(rootStage, 128, 32);
				autoDisposables.add(textObject);
				textObject.setColor(ColorConstants.TEXT_BASIC);
				textObject.setText(rankText, 20, 0, -1);
				addActor(textObject);
				textObject.setPosition(0, getHeight() / 2, Align.left);

				// A player who never chose a name has none.
				String name = data.name == null ? "" : data.name;
				TextObject textObject2 = new TextObject(rootStage, 256, 64);
				autoDisposables.add(textObject2);
				textObject2.setColor(ColorConstants.TEXT_BASIC);
				textObject2.setText(name, 20, 0, 250);
				addActor(textObject2);
				textObject2.setPosition(250, getHeight() / 2, Align.left);

				TextureAtlas commonAtlas = scene.rootStage.assetManager.get("image/common.txt");
				TextureAtlas eventAtlas = scene.rootStage.assetManager.get("image/event.txt");

				// The two copies of the same icon form a shadowed icon: image2 is tinted black at
				// half alpha and offset by (3, -3) from image3, and it is added first so it draws
				// beneath.
				AtlasImage image2 = new AtlasImage(commonAtlas.findRegion("common_icon_event2"));
				AtlasImage image3 = new AtlasImage(commonAtlas.findRegion("common_icon_event2"));
				addActor(image2);
				addActor(image3);

				image2.setScale(0.5f);
				image3.setScale(0.5f);

				PositionUtil.setCenter(image2, 203, -3);
				PositionUtil.setCenter(image3, 200, 0);
				image2.setColor(0, 0, 0, 0.5f);

				String text = LocalizeHolder.INSTANCE.getText("ranking_event18", data.point);

				TextObject textObject3 = new TextObject(scene.rootStage, 128, 32);
				autoDisposables.add(textObject3);
				// Points use the red text color from AbstractTabContent and font 1, setting them
				// apart from the rank and name.
				textObject3.setColor(AbstractTabContent.TEXT_RED_COLOR);
				textObject3.setFont(1);
				textObject3.setText(text, 20, 0, -1);
				addActor(textObject3);

				PositionUtil.setCenter(textObject3, 260, 0);
			}
		};
	}
}

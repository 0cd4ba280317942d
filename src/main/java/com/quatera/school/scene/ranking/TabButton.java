/*
 * A tab header for the ranking event scene, tied to one tab content. Clicking an unselected tab
 * asks the scene to select it, and the scene applies the choice through setSelected. setSelected
 * disables the selected tab, shows or hides its content and redraws the tab. init creates the
 * label, so it must run before setSelected or refresh. Disposing the button also disposes its tab
 * content.
 */
package com.quatera.school.scene.ranking;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class TabButton extends AbstractButton {
	private TextObject text;

	private final TextureAtlas.AtlasRegion region;
	private final TextureAtlas.AtlasRegion selectedRegion;
	private boolean selected;
	private final RankingEventScene scene;
	private final AbstractTabContent tab;

	public TabButton(RootStage rootStage, RankingEventScene scene, AbstractTabContent tab) {
		// The gray region is both the starting image and the unselected look; the colored region
		// is used while selected.
		super(rootStage, rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("event_tab_gray"));
		this.scene = scene;
		this.tab = tab;
		this.image.setScale(2f);
		this.selectedRegion = rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("event_tab");
		this.region = rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("event_tab_gray");
	}

	@Override
	public void init() {
		super.init();
		text = new TextObject(rootStage, 256, 64);
		text.setFont(1);
		imageGroup.addActor(text);
		PositionUtil.setCenter(this.text, 0, 15);
		refresh();
	}

	@Override
	public void onClick() {
		Logger.debug("TabButton.click:" + getTabContent().getTabName());
		// A selected tab ignores clicks, so selectTab is never re-run for the current tab.
		if (selected) {
			return;
		}
		scene.selectTab(this);
	}

	public AbstractTabContent getTabContent() {
		return tab;
	}

	public void setSelected(boolean selected) {
		Logger.debug("select tab:" + getTabContent().getTabName() + "/" + selected);
		this.selected = selected;
		// The selected tab is disabled and only unselected tabs take input.
		setEnabled(!selected);
		getTabContent().setVisible(selected);
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		text.dispose();
		// The button owns its tab content's lifetime.
		getTabContent().dispose();
	}

	private void refresh() {
		if (selected) {
			text.setColor(ColorConstants.TEXT_BASIC);
			setImage(selectedRegion);
		} else {
			text.setColor(ColorConstants.TEXT_BASIC);
			setImage(region);
		}
		// shrink the font until the tab name fits the tab width
		int size = 40;
		int align = 0;
		int[] result = text.setText(tab.getTabName(), size, align, -1);
		// Starts at size 40 and drops one step at a time while the first value returned by setText
		// is over 210. The smallest size tried is 1, because the loop exits once size would reach
		// 0.
		while (result[0] > 210 && --size > 0) {
			result = text.setText(tab.getTabName(), size, align, -1);
		}
	}
}

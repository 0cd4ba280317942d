/*
 * Builds a paged, horizontally scrolling grid of character tiles from a list of models, with a
 * board beside it showing the chosen character. The constructor first builds one tile per model in
 * setupItems, then lays them out in initComponent, so that order is required. Each tile's callback
 * moves the highlight and rebuilds the board, or opens an explanatory dialog when the tile is
 * disabled. The board is kept in the scene's selectedChara field, shared with
 * SelectionCharacterScene. setSelectedChara disposes and removes the previous board before
 * creating the next one.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.view.SelectionCharacterScene;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class FavoriteSelectionCharaGridComponent extends AbstractComponent implements CharacterHouseRefreshable<CharacterHouseCharaModel> {
    private final RootStage rootStage;
    private final int spaceId;

    /**
     * COLUMN times ROW gives ITEMS_PER_PAGE: 4 x 3 = 12 tiles per page.
     */
    public static final int COLUMN                          = 4;
    public static final int ITEMS_PER_PAGE                  = 12;

    static final int ROW = 3;
    private final Group rightGroup = new Group();
    private final Array<FavoriteSelectionCharaGridElement> elements   = new Array<FavoriteSelectionCharaGridElement>();
    private final Array<CharacterHouseCharaModel>         models;

    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;

    /**
     * Counted up in initComponent once for each page started, so 13 models give 2 pages.
     */
    private int                   maxPage                 = 0;

    private final HorizontalGroup wrapper    = new HorizontalGroup();
    private final SelectionCharacterScene selectionCharacterScene;

    private static final int SPACE                       = 30;

    /**
     * Tiles call back through this on a click; position is the tile's index, which is the same
     * index in both elements and models.
     */
    public interface RecommendCharaCallback {
    	void onCharaItemTapped(int position, CharacterHouseCharaModel model);
    	void onDisableCharaItemTapped(int position, CharacterHouseCharaModel model);
    }

    public FavoriteSelectionCharaGridComponent(RootStage rootStage, int spaceId, final Array<CharacterHouseCharaModel> models, SelectionCharacterScene selectionCharacterScene) {
        this.rootStage = rootStage;
        this.spaceId = spaceId;
        this.models = models;
        this.selectionCharacterScene = selectionCharacterScene;
        setupItems();
        initComponent();
    }

    private void setupItems() {
    	int index = 0;
    	for (final CharacterHouseCharaModel model: models) {
            // index is passed as the tile's position, and the anonymous callback reads the shared
            // elements array when it runs.
            final FavoriteSelectionCharaGridElement element = new FavoriteSelectionCharaGridElement(rootStage, model, index, spaceId, selectionCharacterScene, new FavoriteSelectionCharaGridComponent.RecommendCharaCallback() {
				@Override
				public void onCharaItemTapped(int position, CharacterHouseCharaModel model) {
					// Only the tapped index gets select(); every other tile is unselected, so at
					// most one highlight stays visible.
					for (int i = 0; i < elements.size; i++) {
						if (position == i) {
							elements.get(i).select();
						} else {
							elements.get(i).unselect();
						}
					}
					// Rebuilds the side board for the tapped model after the highlight has moved.
					setSelectedChara(position, model);
				}

				@Override
				public void onDisableCharaItemTapped(int position, CharacterHouseCharaModel model) {
					//使用済みキャラの場合のダイアログ
					if (CharacterHouseLogic.isGroupUsed(rootStage.gameData, model.chara.id)) {

						CharacterHouseCommonDialog dialog = new CharacterHouseCommonDialog(rootStage,
								LocalizeHolder.INSTANCE.getText("house_text59"),
								LocalizeHolder.INSTANCE.getText("house_text60"), true) {

							@Override
							protected void init(Group frameOverGroup) {
								super.init(frameOverGroup);
								(new CloseButtonAdapter(this, isMiniWindow)).addCloseButton(rootStage, frameOverGroup, window);
							}

							@Override
							public LabelObject crateTitleObject() {
								return new LabelObject(LabelObject.FontType.DEFAULT, 28, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
							}

							@Override
							protected void titlePosition(LabelObject title) {
								PositionUtil.setAnchor(title, Align.top, -200, getOffsetY() + -80);
							}

							@Override
							protected LabelObject crateContentObject() {
								return new LabelObject(LabelObject.FontType.DEFAULT, 27, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
							}

							@Override
							protected void contentPosition(LabelObject content) {
								PositionUtil.setAnchor(content, Align.top, 0, getOffsetY() + -130);
							}
						};
						dialog.showScene(selectionCharacterScene);

						//フレンドキャラの場合のダイアログ
					} else {
						CollectionManager.CharaStatus charaStatus =
								CollectionManager.getCharaStatus(rootStage.gameData, model.chara.group_character_id);
						switch (charaStatus) {
							case FRIEND:

								// The displayed name comes from the group character record if it
								// is found, otherwise from the model's own chara, in English under
								// Lang.EN and in Japanese otherwise.
								Chara supportChara = CharaHolder.INSTANCE.findById(model.chara.group_character_id);
								String name;
								if (supportChara != null) {
									name = rootStage.environment.getLang() == Lang.EN ? supportChara.name_en : supportChara.name_ja;
								} else {
									name = rootStage.environment.getLang() == Lang.EN ? model.chara.name_en : model.chara.name_ja;
								}

								CharacterHouseCommonDialog dialog = new CharacterHouseCommonDialog(rootStage,
										LocalizeHolder.INSTANCE.getText("house_text57"),
										LocalizeHolder.INSTANCE.getText("house_text58", name), true) {

									@Override
									protected void init(Group frameOverGroup) {
										super.init(frameOverGroup);
										(new CloseButtonAdapter(this, isMiniWindow)).addCloseButton(rootStage, frameOverGroup, window);
									}

									@Override
									public LabelObject crateTitleObject() {
										return new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
									}

									@Override
									protected void titlePosition(LabelObject title) {
										PositionUtil.setAnchor(title, Align.top, -180, getOffsetY() + -60);
									}

									@Override
									protected LabelObject crateContentObject() {
										return new LabelObject(LabelObject.FontType.DEFAULT, 25, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());
									}

									@Override
									protected void contentPosition(LabelObject content) {
										PositionUtil.setAnchor(content, Align.top | Align.center, 0, getOffsetY() + -140);
									}
								};
								dialog.showScene(selectionCharacterScene);
								break;
							default:
								break;
						}
					}
				}
			});
			//非活性ボタンにする
			if (!element.canSelectCharacter()) {
				// The flag is set before the tile is added, because the tile's init reads enabled
				// to dim its colours and to choose which callback a click fires.
				element.enebled(false);
			}

			elements.add(element);
				// Keeps index equal to the element's slot in elements, which the callback's
				// position comparison relies on.
				index += 1;
        }
    }

    private void initComponent() {
        // With no models it returns right after sizing, so no scroll pane, arrows or board are
        // created.
        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        if (elements.size == 0) return;
        
        HorizontalGroup pageGroup = new HorizontalGroup();

        int column = 0;
        float currentY = -10;
        float currentX = 0;
        Group page = new Group();

        for (int i = 0; i < elements.size; i++) {
            FavoriteSelectionCharaGridElement element = elements.get(i);
            //ここで選択を表示.
            if ((selectionCharacterScene.selectionCharacter != null) && (models.get(i).chara.id == selectionCharacterScene.selectionCharacter.model.chara.id)) {
            	element.select();
            } else {
            	element.unselect();
            }
            // When the scene has no current selection, the first tile is selected instead; this is
            // re-run on every loop pass.
            if (selectionCharacterScene.selectionCharacter == null) {
            	elements.get(0).select();
            }
            // column counts every tile placed, so each fourth tile starts a new row one tile
            // height lower; for example i=4 moves to row 2 at x 0.
            if (column != 0 && column % COLUMN == 0) {
                currentY -= element.getHeight();
                currentX = 0;
            }

            // Every twelfth tile opens a new page and resets the position; at i=12 the row step
            // above runs first and is then overridden here.
            if (i % ITEMS_PER_PAGE == 0) {
                maxPage++;
                currentY = -10;
                currentX = 0;
                page = new Group();
                // A page is 4 tiles wide and 3 tall: 182x4 = 728 by 215x3 = 645.
                page.setSize(element.getWidth() * COLUMN, element.getHeight() * ROW);
                pageGroup.addActor(page);
            }

            page.addActor(element);
            PositionUtil.setAnchor(element, Align.top | Align.left, currentX, currentY);
            column++;
            currentX += element.getWidth();
        }

        // The page strip is as tall as 3 rows, and pages are spaced 30 apart.
        pageGroup.setSize(pageGroup.getPrefWidth(), elements.get(0).getHeight() * ROW);
        pageGroup.space(SPACE);
        scroll = new PagingScrollPaneH(rootStage, pageGroup, maxPage);
        // The viewport is exactly one page wide, so only one page shows at a time.
        scroll.setSize(elements.get(0).getWidth() * COLUMN, pageGroup.getHeight());
        rightGroup.addActor(scroll);
        
        // create Arrows
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        // The arrows are attached only when there are more than 12 models, meaning more than one
        // page, but they are still scaled and positioned below.
        if (models.size > ITEMS_PER_PAGE) {
            rightGroup.addActor(arrows[0]);
            rightGroup.addActor(arrows[1]);
        }

        // scale change and position update
        arrows[0].setScale(arrows[0].getScaleX() / 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() / 0.8f);
        float arrowWidth = arrows[0].getWidth() * arrows[0].getScaleX();
        // The width leaves room for the grid, one scaled arrow on each side, and 40 of margin.
        rightGroup.setSize(scroll.getWidth() + arrowWidth * 2 + 40, scroll.getHeight());
        PositionUtil.setAnchor(arrows[0], Align.left, 10, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -10, 0);

        // Reversed order puts the board, which is added after rightGroup, to the left of the grid.
        wrapper.reverse();
        wrapper.padLeft(20);
        wrapper.addActor(rightGroup);
        // The initial board is built for the first model.
        setSelectedChara(0, models.get(0));
        wrapper.setSize(wrapper.getPrefWidth(), wrapper.getPrefHeight());
        // Scales to fill the height, unless that would overflow the width; for example, a 1200x700
        // wrapper in a 1000x600 area gives scaleY 0.857, the width 1028 exceeds 1000, so the scale
        // becomes 0.833.
        float scaleY = getHeight() / wrapper.getHeight();
        float scale = wrapper.getWidth() * scaleY > getWidth() ? getWidth() / wrapper.getWidth() : scaleY;
        wrapper.setScale(scale);
        addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
    }

    @Override
    public void init() {
    }

    @Override
    public void dispose() {
        // Disposes each tile and the board held by the scene.
        for (FavoriteSelectionCharaGridElement el: elements) {
            el.dispose();
        }
        if (selectionCharacterScene.selectedChara != null) {
        	selectionCharacterScene.selectedChara.dispose();
        }
    }

    /**
     * Requires scroll to exist, which holds only after initComponent has run with at least one
     * model. The old board is disposed and detached first so that only one stays in wrapper.
     */
    public void setSelectedChara(int position, CharacterHouseCharaModel model) {
    	if (selectionCharacterScene.selectedChara != null) {
        	selectionCharacterScene.selectedChara.dispose();
            selectionCharacterScene.selectedChara.remove();
        }
    	// キャラを選択可能か.
    	if (elements.get(position).canSelectCharacter()) {
    		selectionCharacterScene.selectedChara = new SelectedCharaBoard(rootStage, model, selectionCharacterScene);
    		wrapper.addActor(selectionCharacterScene.selectedChara);
        	// Scales the board to the grid height; for example, a 645-high grid and a 900-high
        	// board give 0.717 times the board's current scale.
        	float scale = scroll.getHeight() / selectionCharacterScene.selectedChara.getHeight();
        	selectionCharacterScene.selectedChara.setScale(selectionCharacterScene.selectedChara.getScaleX() * scale);
    	} else {
    		//選択できない　非活性に
    		elements.get(position).enebled(false);

        	selectionCharacterScene.selectedChara = new SelectedCharaBoard(rootStage, null, selectionCharacterScene);
    		wrapper.addActor(selectionCharacterScene.selectedChara);
        	float scale = scroll.getHeight() / selectionCharacterScene.selectedChara.getHeight();
        	selectionCharacterScene.selectedChara.setScale(selectionCharacterScene.selectedChara.getScaleX() * scale);
    	}
    }

    public SelectedCharaBoard getSelectedChara() {
    	return selectionCharacterScene.selectedChara;
    }

    @Override
    public void refresh(CharacterHouseCharaModel model) {
        for (FavoriteSelectionCharaGridElement el: elements) {
            if (el.isSelected()) {
                el.refresh(model);
            }
        }
    }
}

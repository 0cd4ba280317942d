/*
 * Builds one tab button for the social screen: a shadowed background and icon pair for the
 * selected look, a gray pair for the unselected look, a name label, a notification badge and a
 * transparent touch area on top. init must run before select, unselect or the badge methods,
 * because it creates the backgrounds and badge they change. setDefaultPosition should be called
 * before select or unselect, which animate to that stored position. For the BOX and FOLLOWER tab
 * types, init starts an endless half-second poll of game data that shows or hides the badge, and
 * touches on the overlay nudge the tab and call the subclass's onClick.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.social.SocialDataManager;

public abstract class SocialTab extends AbstractComponent {
    /**
     * Vertical drop, in pixels, of an unselected tab below its default position; select moves it
     * back up by the same amount.
     */
    private static final int MOVE_AMOUNT_Y = 25;

    /**
     * TextObjects created in init, disposed after the base component in dispose.
     */
    private final Array<Disposable> autoDisposable = new Array<>();
    /**
     * Added last in init, so it sits above every other child and is the one that receives touches.
     */
    private final Group touchArea = new Group();
    /**
     * Rest position used by select and unselect; both stay 0 until setDefaultPosition is called,
     * so an unpositioned tab animates toward its parent's origin.
     */
    private float defaultX = 0;
    private float defaultY = 0;
    private final RootStage rootStage;
    private final Actor activeIcon;
    private final Actor passiveIcon;
    private final SocialComponent.TabType tabType;
    private AtlasImage activeBg;
    private AtlasImage passiveBg;
    private BadgeObject badge;

    public SocialTab(RootStage rootStage, Actor activeIcon, Actor passiveIcon, final SocialComponent.TabType tabType) {
        this.rootStage = rootStage;
        this.activeIcon = activeIcon;
        this.passiveIcon = passiveIcon;
        this.tabType = tabType;
    }

    @Override
    public void init() {
        final TextureAtlas social = this.rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        final TextureAtlas atlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        {
            activeBg = new AtlasImage(social.findRegion("social_tab")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.2f, 8, -8);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(activeBg);
        }

        // The tab and its touch area take the active icon's size, so activeIcon must already have
        // a size when init runs.
        setSize(activeIcon.getWidth(), activeIcon.getHeight());
        touchArea.setSize(activeIcon.getWidth(), activeIcon.getHeight());

        {
            addActor(activeIcon);
            PositionUtil.setCenter(activeIcon, 0, 0);
        }

        {
            // Added after the active pair, so the gray background and icon draw over it; select
            // and unselect keep only one of the two pairs visible.
            passiveBg = new AtlasImage(social.findRegion("social_tab_gray")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.2f, 8, -8);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(passiveBg);
        }

        {
            addActor(passiveIcon);
            PositionUtil.setCenter(passiveIcon, 0, 0);
        }

        {
            final TextObject text = new TextObject(rootStage, 256, 32);
            autoDisposable.add(text);
            text.setFont(1);
            text.setText(tabType.getTabName(), 28, 0, ColorConstants.TEXT_BASIC, -1);
            addActor(text);
            PositionUtil.setCenter(text, 0, -30);
        }

        {
            badge = new BadgeObject(rootStage);
            addActor(badge);
            badge.setScale(0.4f);
            PositionUtil.setCenter(badge, 45, 60);
            // The badge starts hidden; for BOX and FOLLOWER the first poll, half a second later,
            // decides whether it appears, and for other tab types it stays hidden unless showBadge
            // is called.
            hideBadge();

            if (tabType == SocialComponent.TabType.BOX) {
                final AtlasImage icon = new AtlasImage(atlas.findRegion("top_icon_bikkuri"));
                badge.addActor(icon);
                PositionUtil.setCenter(icon, -4, 0);
                icon.setScale(2f);
                // Every 0.5 seconds the badge is hidden while the mbox enable_time equals its
                // get_time and shown whenever they differ.
                addAction(Actions.forever(Actions.delay(0.5f,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (rootStage.gameData.userData.mbox.enable_time == rootStage.gameData.userData.mbox.get_time) {
                                    hideBadge();
                                } else {
                                    showBadge();
                                }
                            }
                        }))
                ));
            }
            if (tabType == SocialComponent.TabType.FOLLOWER) {
                final TextObject text = new TextObject(rootStage, 64, 64);
                autoDisposable.add(text);
                text.setScale(2);
                text.setFont(2);
                // The count is written at init. The poll below rewrites it when it changes and
                // shows or hides the badge.
                text.setText(String.valueOf(SocialDataManager.getNewFollowerCount(this.rootStage.gameData)), 35, 0, Color.WHITE, -1);
                badge.addActor(text);
                PositionUtil.setCenter(text, 0, 0);
                addAction(Actions.forever(Actions.delay(0.5f,
                        Actions.run(new Runnable() {
                            // Seeded with the count written at init, so the label is rebuilt only
                            // on a change: a count going from 0 to 3 rewrites the text to "3" and
                            // shows the badge, and back to 0 hides it.
                            private int shownCount = SocialDataManager.getNewFollowerCount(rootStage.gameData);

                            @Override
                            public void run() {
                                final int count = SocialDataManager.getNewFollowerCount(rootStage.gameData);
                                if (count != shownCount) {
                                    shownCount = count;
                                    text.setText(String.valueOf(count), 35, 0, Color.WHITE, -1);
                                }
                                if (count >= 1) {
                                    showBadge();
                                } else {
                                    hideBadge();
                                }
                            }
                        }))
                ));
            }
        }

        {
            touchArea.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClick();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // ClickListener refuses a touch while already pressed or for a button it does
                    // not track; only accepted touches nudge the tab down.
                    final boolean accepted = super.touchDown(event, x, y, pointer, button);
                    if (accepted) {
                        onPress();
                    }
                    return accepted;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // scene2d sends touchUp only to listeners that accepted the touchDown, so each
                    // onRelease pairs with an earlier onPress and the two 5-pixel moves cancel
                    // out.
                    onRelease();
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            // Scaling the group widens the region that hit-testing covers to 105 percent of the
            // icon's width and 130 percent of its height.
            touchArea.setScale(1.05f, 1.3f);
            addActor(touchArea);
            PositionUtil.setCenter(touchArea, 0, 0);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable d : autoDisposable) {
            d.dispose();
        }
    }

    protected void onPress() {
        // moveBy with no duration shifts the tab 5 pixels down on the next act; onRelease moves it
        // back up.
        addAction(Actions.moveBy(0, -5));
    }

    protected void onRelease() {
        addAction(Actions.moveBy(0, 5));
    }

    public abstract void onClick();

    /**
     * Shows the active pair and glides over 0.05 seconds back to the default position; unselect
     * does the reverse and also lowers the tab by MOVE_AMOUNT_Y.
     */
    public void select() {
        activeBg.setVisible(true);
        activeIcon.setVisible(true);
        passiveBg.setVisible(false);
        passiveIcon.setVisible(false);

        addAction(Actions.moveTo(defaultX, defaultY,
                0.05f
        ));
    }

    public void unselect() {
        activeBg.setVisible(false);
        activeIcon.setVisible(false);
        passiveBg.setVisible(true);
        passiveIcon.setVisible(true);

        // For example, a default of (100, 40) leaves an unselected tab at (100, 15).
        addAction(Actions.moveTo(defaultX, defaultY - MOVE_AMOUNT_Y,
                0.05f
        ));
    }

    public void setDefaultPosition(float defaultX, float defaultY) {
        this.defaultX = defaultX;
        this.defaultY = defaultY;
    }

    public void hideBadge() {
        badge.setVisible(false);
    }

    public void showBadge() {
        badge.setVisible(true);
    }
}

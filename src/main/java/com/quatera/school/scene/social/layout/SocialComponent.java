/*
 * Builds the bottom social panel: a row of tab buttons, one per TabType, over a shadowed base
 * image, plus one content component per tab. showComponent saves the chosen tab index, shows only
 * that tab's component, and marks only its button as selected. It builds a component the first
 * time its tab is chosen and reuses it afterwards. init restores the last saved tab. Subclasses
 * supply showFarm, which SearchTab and the user lists call when a user is tapped. onFollow
 * forwards new follow codes to the follow list once it exists.
 */
package com.quatera.school.scene.social.layout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.social.SocialDataManager;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.social.model.UserModel;

import java.util.Set;

public abstract class SocialComponent extends AbstractComponent {
    /**
     * Panel is the full game width and 180 tall; SearchTab sizes itself from these values.
     */
    public static int WIDTH = RootStage.GAME_WIDTH;
    public static int HEIGHT = 180;
    /**
     * Height of the base image's top edge; tabs are placed relative to it.
     */
    private static int BG_HEIGHT = 200;
    /**
     * Every tab is scaled to this rendered width.
     */
    private static int TAB_WIDTH = 90;
    /**
     * Tab buttons are all created in init, while content components are created lazily by
     * showComponent.
     */
    private final ObjectMap<TabType, SocialTab> tabs = new ObjectMap<>();
    private final ObjectMap<TabType, Actor> components = new ObjectMap<>();
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    private final SocialScene parent;
    /**
     * Null until the FOLLOW tab is first shown, and onFollow ignores calls until then.
     */
    private UserList followUserList;

    protected abstract void showFarm(UserModel userModel);

    public SocialComponent(RootStage rootStage, SocialScene parent) {
        this.rootStage = rootStage;
        this.parent = parent;
    }

    public SocialScene getScene() {
        return parent;
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);
        final ContentAreaMargin contentAreaMargin = rootStage.environment.getContentAreaMargin();
        for (TabType tabType : TabType.values()) {
            SocialTab tab = createTabButton(tabType);
            tabs.put(tabType, tab);
            addActor(tab);
            // Scales the button so its drawn width is 90, for example a 120-wide image gets scale
            // 0.75.
            tab.setScale(TAB_WIDTH / tab.getWidth());
            // Counts from the right: INVITE (ordinal 4) gets 0 and BOX gets -4. Each step moves a
            // tab 95 units left (90 width plus a 5 gap), inside the right content margin, at
            // height 185.
            int count = -(TabType.values().length - 1 - tabType.ordinal());
            PositionUtil.setAnchor(tab, Align.bottomRight, TAB_WIDTH * count + count * 5 - contentAreaMargin.getRight(), BG_HEIGHT - 15);
            // Records the anchored position as the tab's default, so it must follow setAnchor.
            tab.setDefaultPosition(tab.getX(), tab.getY());
        }
        TextureAtlas atlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        AtlasImage baseImg = new AtlasImage(atlas.findRegion("social_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 0, 3);
                super.draw(batch, parentAlpha);
            }
        };
        // The base image itself takes no touches; only its children can.
        baseImg.setTouchable(Touchable.childrenOnly);
        addActor(baseImg);
        // Vertical offset is BG_HEIGHT minus the scaled image height. For example, a 260-tall
        // image at scale 1 gives -60.
        PositionUtil.setAnchor(baseImg, Align.bottom, 0, BG_HEIGHT + -1 * baseImg.getHeight() * baseImg.getScaleY());

        int tabIndex = SocialDataManager.loadTabIndex(rootStage.gameData);
        // The saved index picks the TabType by ordinal, so it must stay within the enum's range.
        showComponent(TabType.values()[tabIndex]);
    }

    private SocialTab createTabButton(final TabType tabType) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        final AtlasImage activeImage = new AtlasImage(atlas.findRegion(tabType.getActiveRegionName()));
        final AtlasImage passiveImage = new AtlasImage(atlas.findRegion(tabType.getPassiveRegionName()));
        return new SocialTab(rootStage, activeImage, passiveImage, tabType) {
            @Override
            public void onClick() {
                showComponent(tabType);
            }
        };
    }

    /**
     * Saving comes first, then visibility and selection are updated for components already built.
     * If the key has no component yet, one is created, tracked for disposal, added and anchored at
     * the bottom.
     */
    public void showComponent(TabType key) {
        SocialDataManager.saveTabIndex(rootStage.gameData, key.ordinal());
        for (ObjectMap.Entry<TabType, Actor> entry : components) {
            if (entry.key == key) {
                entry.value.setVisible(true);
            } else {
                entry.value.setVisible(false);
            }
        }
        for (ObjectMap.Entry<TabType, SocialTab> entry : tabs) {
            if (entry.key == key) {
                entry.value.select();
            } else {
                entry.value.unselect();
            }
        }
        if (components.containsKey(key)) return;
        AbstractComponent component;
        switch (key) {
            case BOX:
                component = createBoxTab();
                break;
            case FOLLOW:
                component = createFollowsTab();
                break;
            case FOLLOWER:
                component = createFollowersTab();
                break;
            case SEARCH:
                component = createSearchTab();
                break;
            case INVITE:
                component = createInviteTab();
                break;
            default:
                component = createBoxTab();
                break;
        }

        // Every created component is disposed with this panel.
        autoDisposables.add(component);
        components.put(key, component);
        addActor(component);
        PositionUtil.setAnchor(component, Align.bottom, 0, 0);
    }

    private AbstractComponent createBoxTab() {
        return new MBoxTab(rootStage, this);
    }

    private AbstractComponent createFollowsTab() {
        // The list is kept in followUserList so later follows can be pushed into it.
        Array<String> users = SocialDataManager.loadFollowingCodeArray(rootStage.gameData);
        followUserList = new UserList(rootStage, this, users) {
            @Override
            protected int getInsertIndex(Array<UserModel> userList, UserModel insert) {
                return SocialDataManager.getInsertFollowingIndex(userList, insert);
            }
        };
        return followUserList;
    }

    private AbstractComponent createFollowersTab() {
        // New followers are read before the known follower codes are refreshed. Swapping these two
        // calls would leave the set without the followers that were new before this call.
        Set<String> newFollowers = SocialDataManager.getNewFollowers(rootStage.gameData);
        SocialDataManager.refreshKnownFollowerCode(rootStage.gameData);

        Array<String> users = SocialDataManager.loadFollowerCodeArray(rootStage.gameData);
        return new UserList(rootStage, this, users) {
            @Override
            protected int getInsertIndex(Array<UserModel> userList, UserModel insert) {
                // Followers are appended in the order they load.
                return userList.size;
            }

            @Override
            public void onAddUser(UserStatus userStatus) {
                super.onAddUser(userStatus);
                // The new mark appears only for codes that were new when this list was created.
                boolean newV = newFollowers.contains(userStatus.userModel.code);
                userStatus.newMark.setVisible(newV);
            }
        };
    }

    private SearchTab createSearchTab() {
        return new SearchTab(rootStage, this);
    }

    private AbstractComponent createInviteTab() {
        // The invite tab differs by platform: iOS gets its own implementation and every other
        // platform gets the Android one.
        return Gdx.app.getType() == Application.ApplicationType.iOS ? new InviteTabIOS(rootStage) : new InviteTabAndroid(rootStage);
    }

    @Override
    public void dispose() {
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Loads the single followed code into the follow list if that tab has already been built.
     */
    public void onFollow(String userCode) {
        if (followUserList == null) return;
        followUserList.loadUsers(Array.with(userCode));
    }


    public enum TabType {
        BOX {
            @Override
            public String getTabName() {
                return LocalizeHolder.INSTANCE.getText("s_text9");
            }
        },
        FOLLOW {
            @Override
            public String getTabName() {
                return LocalizeHolder.INSTANCE.getText("s_text11");
            }
        },
        FOLLOWER {
            @Override
            public String getTabName() {
                return LocalizeHolder.INSTANCE.getText("s_text12");
            }
        },
        SEARCH {
            @Override
            public String getTabName() {
                return LocalizeHolder.INSTANCE.getText("s_text13");
            }
        },
        INVITE {
            @Override
            public String getTabName() {
                return LocalizeHolder.INSTANCE.getText("s_text14");
            }
        };

        public abstract String getTabName();

        public String getActiveRegionName() {
            // Region names come from the ordinal plus one; for example SEARCH (ordinal 3) uses "4"
            // and "4_gray". Reordering constants changes both the artwork used and the meaning of
            // saved tab indices.
            int number = ordinal() + 1;
            return String.valueOf(number);
        }

        public String getPassiveRegionName() {
            int number = ordinal() + 1;
            return number + "_gray";
        }
    }

}

/*
 * Shows the pop-ups that open automatically on the farm scene, in a fixed order of steps: sale or
 * purchase-bonus offers, first-purchase or welcome-package offers, gacha announcements, the
 * ranking or event scene, news, and finally level-up, quest and award polling and the party
 * opening. Each step is a static method that takes the next step as a Runnable. It either calls it
 * at once when nothing applies, or calls it from the close handler of the dialog it opens. Dialogs
 * are created inside actions added to farmScene, so they are built when the scene next acts rather
 * than during the call. The chain depends on every step passing control on; a step that never
 * calls its continuation stops all later steps.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.GachaAnnouncementDialog;
import com.quatera.school.scene.news.logic.NewsManager;
import com.quatera.school.scene.party.PartyBalloonScene;
import com.quatera.school.scene.party.PartyManager;
import com.quatera.school.scene.purchase.FirstPurchaseCampaignDialog;
import com.quatera.school.scene.purchase.PurchaseBonusDialog;
import com.quatera.school.scene.purchase.SaleDialog;
import com.quatera.school.scene.purchase.model.WelcomePackageAnnounceDialog;
import com.quatera.school.scene.ranking.RankingEventScene;

import java.util.TimeZone;

public class AutomaticDisplayManager {

    /**
     * Wraps the six steps in Processor objects, links each one to its successor, and starts the
     * first. The last step receives the caller's onFinish instead of a linked next.
     */
    public static void autoDisplay(RootStage rootStage, FarmScene farmScene, final Runnable onFinish) {
        // each step runs its group and then hands over to the next step
        abstract class Processor implements Runnable {
            /**
             * The default is a no-op so a step with no successor can still call next. The linking
             * loop replaces it for steps 0 to 4, and step 5 never reads it.
             */
            protected Runnable next = new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        // Array order is display order, so reordering entries here reorders the pop-ups.
        Processor[] array = new Processor[6];
        array[0] = new Processor() {
            @Override
            public void run() {
                group1_1(rootStage, farmScene, next);
            }
        };
        array[1] = new Processor() {
            @Override
            public void run() {
                group1_2(rootStage, farmScene, next);
            }
        };
        array[2] = new Processor() {
            @Override
            public void run() {
                gachaGroup(rootStage, farmScene, next);
            }
        };
        array[3] = new Processor() {
            @Override
            public void run() {
                group2(rootStage, farmScene, next);
            }
        };
        array[4] = new Processor() {
            @Override
            public void run() {
                group3(rootStage, farmScene, next);
            }
        };
        array[5] = new Processor() {
            @Override
            public void run() {
                group4(rootStage, farmScene, onFinish);
            }
        };
        // Walks backwards from index 5 down to 1 and sets array[i-1].next = array[i]. For example,
        // i=5 links step 4 to step 5. Linking after construction works because each run() reads
        // the next field only when it executes.
        for (int i = array.length - 1; (i) > 0; i--) {
            array[i - 1].next = array[i];
        }
        // Only the first step is started directly; each later step runs from inside its
        // predecessor's continuation.
        array[0].run();
    }

    /**
     * Shows at most one dialog: the sale dialog takes precedence, and the purchase bonus dialog is
     * considered only when no sale is due.
     */
    static void group1_1(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group1_1");
        // The timestamp is captured once, so the same value drives both the should-show checks and
        // the recorded last-show time.
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        if (SaleManager.shouldShowSaleDialogInFarm(rootStage.gameData, now, timeZone)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The show time is recorded inside the action, when the dialog is actually
                    // built, not when the check passes.
                    SaleManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    new SaleDialog(rootStage) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            // The chain continues only after the dialog closes, so the next group
                            // never overlaps this dialog.
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            // Purchase bonus is only offered once sessionData holds at least one price string.
            boolean isEnableSale = rootStage.gameData.sessionData.priceStrings.size > 0;
            if (isEnableSale && PurchaseBonusManager.shouldShowPurchaseBonusDialogInFarm(rootStage.gameData, now, timeZone)) {
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseBonusManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                        new PurchaseBonusDialog(rootStage) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                onFinish.run();
                            }
                        }.showQueue();
                    }
                }));
            } else {
                // Nothing to show, so control passes on synchronously within the same call.
                onFinish.run();
            }
        }
    }

    /**
     * Prefers the first-purchase campaign dialog over the welcome package announcement. Only the
     * first-purchase path records a last-show time here.
     */
    static void group1_2(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group1_2");
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        if (FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(rootStage.gameData, timeZone, now)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    FirstPurchaseCampaignManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    new FirstPurchaseCampaignDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (WelcomePackageManager.shouldShowDialogInFarm(rootStage.gameData, rootStage.getEnvironment().getIapManager(), rootStage.getEnvironment().getTimeZone(), now)) {
            // Reached only when the first-purchase check fails and WelcomePackageManager, given
            // the IAP manager and time zone, reports the dialog is due.
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new WelcomePackageAnnounceDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * An empty target list skips straight to the next group without loading any textures.
     */
    static void gachaGroup(RootStage rootStage, final FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show gacha group");
        Array<Gacha> targets = GachaDataManager.getAnnouncementTargetGachas(rootStage.gameData, rootStage.environment.getTimeZone());
        if (targets.size == 0) {
            onFinish.run();
            return;
        }
        // The announcement atlas is requested and finishLoading is called before the first dialog
        // is built, so the dialog's textures are in place when it is constructed.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GACHA_ANNOUNCEMENT);
        rootStage.assetManager.finishLoading();
        showGachaAnnouncement(rootStage, farmScene, targets, 0, onFinish);
    }

    /**
     * Shows targets[index], then recurses with index+1 from the close handler until the list is
     * exhausted; after the last one it unloads the atlas and calls onFinish. The caller must pass
     * index < targets.size.
     */
    static void showGachaAnnouncement(final RootStage rootStage, final FarmScene farmScene,
                                      final Array<Gacha> targets, final int index, final Runnable onFinish) {
        final Gacha announcementTargetGacha = targets.get(index);

        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                GachaAnnouncementDialog dialog = new GachaAnnouncementDialog(rootStage, farmScene, announcementTargetGacha) {
                    @Override
                    protected void onCloseGachaScene() {
                        // When the user leaves via the gacha detail, the continuation runs from
                        // here once that gacha scene closes, instead of from closeScene.
                        onFinish.run();
                    }

                    @Override
                    public void closeScene() {
                        super.closeScene();
                        // Closing to open the detail dialog unloads the atlas and skips the
                        // remaining announcements; onCloseGachaScene carries the chain on.
                        if (isOpeningGachaDetailDialog) {
                            ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GACHA_ANNOUNCEMENT);
                        } else if (index + 1 < targets.size) {
                            showGachaAnnouncement(rootStage, farmScene, targets, index + 1, onFinish);
                        } else {
                            ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GACHA_ANNOUNCEMENT);
                            onFinish.run();
                        }
                    }
                };
                // A dialog reporting an invalid gacha is never shown; the loop moves to the next
                // target. If it was the last one, it unloads the atlas and finishes, just as a
                // normal close would.
                if (dialog.hasInvalidGacha()) {
                    if (index + 1 < targets.size) {
                        showGachaAnnouncement(rootStage, farmScene, targets, index + 1, onFinish);
                    } else {
                        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GACHA_ANNOUNCEMENT);
                        onFinish.run();
                    }
                } else {
                    dialog.showQueue();
                }
            }
        }));
    }

    /**
     * The ranking event popup flag takes precedence. Otherwise the event scene opens only when an
     * event is enabled at the current time and has not yet been displayed.
     */
    static void group2(RootStage rootStage, final FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group2");
        final long now = System.currentTimeMillis();
        if (rootStage.gameData.sessionData.isRankingEventPopup) {
            final RankingEventManager.RankingEventStatus status = RankingEventManager.RankingEventStatus.EVENT;
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new RankingEventScene(rootStage, farmScene, status) {
                        @Override
                        public void onCloseAnimation() {
                            // useAnimation is cleared before the parent handler runs, so that
                            // handler sees the flag as false.
                            useAnimation = false;
                            super.onCloseAnimation();
                        }

                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (EventManager.isEventEnabled(rootStage.gameData, now) && EventManager.isEventDisplayed(rootStage.gameData) == false) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new EventScene(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    static void group3(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group3");
        // NewsManager receives the continuation and is responsible for calling it.
        NewsManager.checkNews(rootStage, farmScene, onFinish);
    }

    /**
     * Final step: it schedules the level-up check, starts the periodic checks, and starts the
     * party opening. It then calls onFinish immediately, without waiting for any of these to play
     * out.
     */
    static void group4(RootStage rootStage, final FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group4");
        farmScene.addAction(farmScene.mainStatus.checkLvUpAction());
        // Repeats forever, with a 1-second delay before each run, so quest and award completion
        // are checked about once a second for as long as farmScene keeps acting.
        farmScene.addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                farmScene.checkQuestClear();
                farmScene.checkAwardClear();
            }
        }))));
        party(rootStage, farmScene);
        onFinish.run();
    }

    /**
     * Runs only the first time a party opening is detected; openFirstUpdate is called before the
     * animation is scheduled.
     */
    private static void party(RootStage rootStage, final FarmScene farmScene) {
        PartyManager.updatePartyDataIfNecessary(rootStage.gameData);
        if (PartyManager.firstOpenParty(rootStage.gameData, System.currentTimeMillis()) == false) {
            return;
        }
        PartyManager.openFirstUpdate(rootStage.gameData, System.currentTimeMillis());
        // The sequence disables map scrolling, pans to the party room, waits 1 second for the pan,
        // then opens the party balloon.
        farmScene.addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                farmScene.scroll.setTouchable(Touchable.disabled);
                int room_id = PartyManager.getOpenPartyRoom(rootStage.gameData);
                int[] topPosition = farmScene.getSubmapTilePosition(room_id);
                // The scroll target is offset from the room's top tile by +1 on x and -1 on y. For
                // example, a tile position of (10, 20) scrolls to (11, 19).
                int scroll_x = topPosition[0] + 1;
                int scroll_y = topPosition[1] - 1;
                farmScene.scrollTo(scroll_x, scroll_y, 1);
            }
        }), Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                new PartyBalloonScene(rootStage, farmScene, PartyBalloonScene.Mode.OPEN, false) {
                    @Override
                    protected void init(Group group) {
                        super.init(group);
                        // Scrolling is re-enabled only once the balloon scene initialises, so the
                        // map cannot be dragged during the pan and delay.
                        farmScene.scroll.setTouchable(Touchable.enabled);
                    }
                }.showQueue();
            }
        })));
    }
}

/*
 * Shows a dialog listing the characters who can host a party in a horizontal strip, lets the
 * player pick one, and then starts the party. init builds the strip from either the one-character
 * tutorial list or the sorted list from getCharaList. It wraps the strip in a scroll pane only
 * when the strip is wider than the pane. The start button stays untouchable and dimmed by an
 * overlay until a character is selected. Each SelectCharacter writes the shared selectCharaId on
 * click and asks the dialog to refresh every entry. The start button either runs the party
 * directly or first opens a purchase dialog for missing items.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.IconMasu;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.dialog.ShortItemDialog;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.title.BoldEdgingTextObject;

import java.util.Comparator;

public class PartyCharaSelectScene extends CommonMessageDialog {
    private final PartyScene partyScene;
    /**
     * Animation id passed both to findAnimation and to CharaImage, so the existence check and the
     * drawn image refer to the same animation.
     */
    private static final int STANDING = 6;
    private CommonSmallButton btn;
    private Array<SelectCharacter> charas;
    /**
     * -1 means nothing selected; changeSelectedState overwrites it, and the start button is
     * enabled only at that moment.
     */
    private int selectCharaId = -1;
    /**
     * Translucent overlay on the start button; only changeSelectedState hides it, so it marks the
     * button as not yet usable.
     */
    private AtlasImage white;

    public PartyCharaSelectScene(RootStage rootStage, PartyScene partyScene) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("party_text9", ""), LocalizeHolder.INSTANCE.getText("party_text10", ""));
        this.openSe = "se/dialog1.wav";
        this.partyScene = partyScene;
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);

        // In the tutorial the list holds only character 4, and the id is preset to match that
        // single entry.
        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            //チュートリアルの場合はID4のキャラだけ
            charas = getTutorialCharaList();
            selectCharaId = 4;
        } else {
            //通常はキャラ取得
            charas = getCharaList();
        }

        Group group = new Group();
        ScrollPaneH pane = new ScrollPaneH(rootStage, group);
        pane.setSize(600, 190);
        group.setHeight(pane.getHeight());

        // Each entry's scaled width is added to the group width, and the entry is placed at i
        // times that width, which assumes every entry has the same scaled width. Example: four
        // 165-wide entries give a group 660 wide and x positions 0, 165, 330, 495.
        for (int i = 0; i < charas.size; i++) {
            SelectCharacter chara = charas.get(i);
            float progressLength = chara.getWidth() * chara.getScaleX();
            group.sizeBy(progressLength, 0);
            group.addActor(chara);
            chara.setPosition(progressLength * i, 0);
        }

        Group addActor;
        // Scrolling is used only when the strip overflows the 600-wide pane (five or more 165-wide
        // entries here); otherwise the bare group is centred directly.
        if (group.getWidth() > pane.getWidth()) {
            addActor = pane;
        } else {
            addActor = group;
        }
        window.addActor(addActor);
        PositionUtil.setCenter(addActor, 0, -12);

        // The same overflow test decides whether the pane's scroll arrows are attached, so arrows
        // appear only when a pane was added.
        if (group.getWidth() > pane.getWidth()) {
            AtlasImage[] images = pane.getAtlasImageArrows();
            window.addActor(images[0]);
            window.addActor(images[1]);
            PositionUtil.setAnchor(images[0], 8, 60, 0);
            PositionUtil.setAnchor(images[1], 16, -70, 0);
        }

        btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // During the tutorial, the story manager is advanced only when the progress value
                // read for story 12 equals 35.
                if (PartyManager.isPartyTutorial(rootStage.gameData)) {
                    int tuStep = UserDataManager.getStoryProgress(rootStage.gameData, 12);
                    if (tuStep == 35) {
                        partyScene.homeScene.farmScene.storyManager.nextAction();
                    }
                }

                // The order matters: the chosen id is stored in the model before this dialog
                // closes and executeParty runs.
                if (PartyManager.canOpenParty(rootStage.gameData, partyScene.model.openInfo.requestItem)) {
                    partyScene.model.setSelectCharaIdAndRewardHeart(selectCharaId);
                    closeScene();
                    partyScene.executeParty();
                } else {
                    ApiCause cause = new ApiCause(ApiCause.CauseType.DINNER, "party item.");
                    // When required items are short, a purchase dialog is shown over the party
                    // scene; afterPaid repeats the same store-close-execute sequence.
                    new ShortItemDialog(rootStage, partyScene.homeScene.farmScene, "", partyScene.model.getShortItems(), cause) {

                        @Override
                        protected void init(Group window) {
                            super.init(window);
                            TextObject text = new TextObject(rootStage, 256, 32);
                            autoDisposables.add(text);
                            text.setFont(1);
                            text.setText(LocalizeHolder.INSTANCE.getText("ep_text20"), 20, 0, Color.WHITE, -1);
                            button.imageGroup.addActor(text);
                            text.setScale(text.getScaleX() * 1.3f);
                            PositionUtil.setCenter(text, 0, -13f);
                        }

                        @Override
                        protected void afterPaid() {
                            super.afterPaid();
                            // The close sound is cleared after paying, so this dialog closes
                            // silently while the party starts.
                            this.closeSe = null;
                            partyScene.shotDialogAfterUpdate();
                            partyScene.model.setSelectCharaIdAndRewardHeart(selectCharaId);
                            PartyCharaSelectScene.this.closeScene();
                            partyScene.executeParty();
                        }

                        @Override
                        protected boolean canPay() {
                            // When payment is possible the button's own sound is removed;
                            // otherwise the default sound is kept.
                            boolean bool = super.canPay();
                            if (bool) {
                                button.se = null;
                            }
                            return bool;
                        }

                        @Override
                        protected void showTitle(String title) {
                            // The title passed in is ignored and replaced by a localized party
                            // title, which is then restyled.
                            String localizedTitle = LocalizeHolder.INSTANCE.getText("party_text12", "");
                            super.showTitle(localizedTitle);
                            this.title.setText(localizedTitle, 26, 0, ColorConstants.TEXT_BASIC, -1);
                        }
                    }.showScene(partyScene);
                }
            }
        };
        btn.setScale(0.8f);
        // The button starts untouchable and is enabled only by changeSelectedState.
        btn.setTouchable(Touchable.disabled);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 1, 0, -160);

        TextObject startText = new TextObject(rootStage, 512, 64);
        String t = LocalizeHolder.INSTANCE.getText("party_text11");
        startText.setFont(1);
        startText.setText(t, 34, 0, Color.WHITE, -1);
        btn.imageGroup.addActor(startText);
        PositionUtil.setCenter(startText, 0, 0);
        autoDisposables.add(startText);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        white = new AtlasImage(atlas.findRegion("common_button_halfsquare1")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The overlay is drawn with the single-colour shader, and the batch shader is then
                // reset to null so later actors draw normally.
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        btn.imageGroup.addActor(white);
        // Alpha 0.64 lets the button show faintly through the overlay.
        white.setColor(1, 1, 1, 0.64f);

        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            // Untouchable holder sized to the button and rotated 180 degrees. It carries the
            // tutorial arrow, which is placed 100 above the holder's centre, without blocking taps
            // on the button.
            Group root = new Group();
            root.setTouchable(Touchable.disabled);
            root.setSize(btn.getWidth(), btn.getHeight());
            btn.addActor(root);
            PositionUtil.setCenter(root, 0, 0);
            root.setScale(0.8f);
            partyScene.homeScene.farmScene.storyManager.addArrow(root);
            PositionUtil.setCenter(partyScene.homeScene.farmScene.storyManager.currentArrow, 0, 100);
            root.setRotation(180);
        }

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);
        // The close button is hidden in the tutorial, matching onBack, so the player cannot leave
        // before picking.
        closeButton.setVisible(!PartyManager.isPartyTutorial(rootStage.gameData));
        // The first entry is selected automatically. With an empty list, nothing is selected and
        // the button stays disabled and dimmed.
        if (charas.size != 0) {
            charas.first().changeSelectedState();
        }
        update();
    }

    /**
     * Skips characters 1 and 2 and keeps only those whose status threshold is at least the
     * close-friend threshold.
     */
    private Array<SelectCharacter> getCharaList() {
        Array<SelectCharacter> list = new Array<>();
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            //チュートリアルキャラ以外
            //親友以上のキャラクターのみ
            if (chara.id == 1 || chara.id == 2) {
                continue;
            }

            if (CollectionManager.getCharaStatus(rootStage.gameData, chara.id).threshold >= CollectionManager.CharaStatus.CLOSE_FRIEND.threshold) {
                list.add(new SelectCharacter(chara));
            }
        }
        // ソート順は
        // ①親密度のステータス
        // ②好きな部屋にいるキャラを優先
        // ③現在の信頼度
        // ④キャラID
        list.sort(new Comparator<SelectCharacter>() {
            @Override
            public int compare(SelectCharacter o1, SelectCharacter o2) {
                // Orders entries by ascending status index first. On a tie, a character whose
                // favorite room is the party room comes first. Next, higher progress comes first,
                // and finally the lower id. Example: equal status, neither in the party room,
                // progress 140 versus 120 puts the 140 character first.
                CollectionManager.CharaStatus s1 = CollectionManager.getCharaStatus(rootStage.gameData, o1.chara.id);
                CollectionManager.CharaStatus s2 = CollectionManager.getCharaStatus(rootStage.gameData, o2.chara.id);
                if (s1 != s2) {
                    return s1.index >= s2.index ? 1 : -1;
                }

                // If the favorite rooms differ but neither matches the party room, no early return
                // happens and the comparison falls through to progress.
                if (o1.chara.favorite_room_id != o2.chara.favorite_room_id) {
                    int roomId = rootStage.gameData.userData.party_data.room_id;
                    if (o1.chara.favorite_room_id == roomId) {
                        return -1;
                    } else if (o2.chara.favorite_room_id == roomId) {
                        return 1;
                    }
                }

                int prog1 = CollectionManager.getCharaProgress(rootStage.gameData, o1.chara.id);
                int prog2 = CollectionManager.getCharaProgress(rootStage.gameData, o2.chara.id);
                if (prog1 != prog2) {
                    return prog1 < prog2 ? 1 : -1;
                }

                // Ascending id as the final tie-break. This returns 0 only for the same id, which
                // keeps the ordering deterministic.
                return o1.chara.id >= o2.chara.id ? (o1.chara.id == o2.chara.id ? 0 : 1) : -1;
            }
        });
        return list;
    }

    /**
     * The tutorial list always holds exactly one entry, built from character 4.
     */
    private Array<SelectCharacter> getTutorialCharaList() {
        final Array<PartyCharaSelectScene.SelectCharacter> list = new Array<>();
        final Chara chara = CharaHolder.INSTANCE.findById(4);
        list.add(new PartyCharaSelectScene.SelectCharacter(chara));
        return list;
    }

    /**
     * Refreshes every entry against the shared selectCharaId, so exactly the matching entry shows
     * its highlight and name.
     */
    private void update() {
        for (SelectCharacter chara : charas) {
            chara.update();
        }
    }

    @Override
    protected void showContent(String text) {
        super.showContent(text);
        // Redraws the body text in brown, wrapped to a 630 width, after the base class has shown
        // it.
        content.setText(text, 27, 1, ColorConstants.TEXT_BROWN, 630);
    }

    @Override
    protected boolean onBack() {
        // The back action is swallowed during the tutorial; otherwise the base handling applies.
        if (PartyManager.isPartyTutorial(rootStage.gameData)) {
            return false;
        }
        return super.onBack();
    }

    /**
     * One 165 by 165 cell in the strip. It shows the character (or a dark fill if there is no
     * animation), a heart with progress text, and a favorite-room mark, plus a highlight and name
     * that appear only while selected.
     */
    private class SelectCharacter extends Group {

        private final Chara chara;
        private final IconMasu selectBase;
        private final CharaImage image;
        private final EdgingTextObject name;

        private SelectCharacter(Chara chara) {
            setSize(165, 165);
            this.chara = chara;
            selectBase = new IconMasu(rootStage);
            addActor(selectBase);
            selectBase.setScale(selectBase.getScaleX() * 0.65f);
            PositionUtil.setCenter(selectBase, 0, -3);
            selectBase.setVisible(false);

            // Without the standing animation, image stays null and an 80 percent opaque black
            // rectangle fills the cell instead.
            if (AnimationCharaHolder.INSTANCE.findAnimation(chara.id, STANDING) == null) {
                image = null;
                FillRectObject fillRectObject = new FillRectObject(1, 0, 0, 0.8f);
                addActor(fillRectObject);
                fillRectObject.setSize(getWidth(), getHeight());
            } else {
                image = new CharaImage(rootStage.assetManager, chara, STANDING);
                image.setScale(getScaleX() * 0.55f);
                // Clamps the image to 20 less than the cell height. Example: a 300-tall image at
                // 0.55 would be 165, which exceeds 145, so the scale becomes 145/300, about 0.48.
                if ((getHeight() - 20) < image.getHeight() * image.getScaleY()) {
                    image.setScale((getHeight() - 20) / image.getHeight());
                }
                addActor(image);
                PositionUtil.setAnchor(image, 4, 0, 0);
            }

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage heart = new AtlasImage(atlas.findRegion("common_icon_smallheart"));
            addActor(heart);
            heart.setScale(heart.getScaleX() * 0.8f);

            EdgingTextObject progText = new EdgingTextObject(rootStage, 128, 32);
            autoDisposables.add(progText);
            progText.setFont(2);
            int[] progSize = progText.setText(getProgressText(), 30, 0, -1);
            progText.setColor(ColorConstants.TEXT_BASIC);
            progText.setEdgeColor(Color.WHITE);
            addActor(progText);

            // progWidth is half the combined width of the text and the heart, so the pair is
            // centred. Example: text 60 and heart 40 give progWidth 50, a heart offset of 20-50-2
            // = -32 and a text offset of 30-50+40+2 = 22.
            float progWidth = (progSize[0] + heart.getWidth() * heart.getScaleX()) / 2f;
            PositionUtil.setAnchor(heart, 4, heart.getWidth() * heart.getScaleX() / 2f - progWidth - 2, 0);
            PositionUtil.setAnchor(progText, 4, progSize[0] / 2 - progWidth + heart.getWidth() * heart.getScaleX() + 2, -4);

            name = new BoldEdgingTextObject(rootStage, 256, 64);
            autoDisposables.add(name);
            name.setFont(1);
            name.setEdgeColor(new Color(0.243137255f, 0.533333333f, 0.776470588f, 1));
            // The name is limited to the cell width minus 10, which is 155.
            name.setText(chara.getName(rootStage.gameData.sessionData.lang), 20, 2, Color.WHITE, (int) getWidth() - 10);
            name.setVisible(false);
            addActor(name);
            PositionUtil.setAnchor(name, 2, 0, 28);

            //パーティの部屋が好きな部屋のキャラはハートマークつける
            if (chara.favorite_room_id == rootStage.gameData.userData.party_data.room_id) {
                final EmoObject heartmark = new EmoObject(rootStage, EmoObject.EmoType.HEART);
                heartmark.setScale(heartmark.getScaleX() * 0.60f);
                addActor(heartmark);
                PositionUtil.setAnchor(heartmark, 20, 0, 80);
            }
            this.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Taps from any pointer other than the first are ignored, so multitouch cannot
                    // select a character.
                    if (event.getPointer() > 0) {
                        return;
                    }
                    onClick();
                }
            });
        }

        private void onClick() {
            PartyCharaSelectScene.this.rootStage.seManager.play("se/hold.wav");
            changeSelectedState();
        }

        private void changeSelectedState() {
            // Selecting any entry enables the start button, removes the overlay, stores the id,
            // and refreshes all entries, so the previous highlight is cleared.
            PartyCharaSelectScene.this.btn.setTouchable(Touchable.enabled);
            PartyCharaSelectScene.this.white.setVisible(false);
            PartyCharaSelectScene.this.selectCharaId = chara.id;
            PartyCharaSelectScene.this.update();
        }

        private void update() {
            boolean selected = PartyCharaSelectScene.this.selectCharaId == chara.id;
            selectBase.setVisible(selected);
            name.setVisible(selected);
        }

        String getProgressText() {
            // Shows progress above the close-friend threshold out of a fixed 100. For example, 37
            // above the threshold gives "37/100".
            int progress = CollectionManager.getCharaProgress(PartyCharaSelectScene.this.rootStage.gameData, chara.id) - CollectionManager.CharaStatus.CLOSE_FRIEND.threshold;
            int max = 100;
            StringBuilder ret = new StringBuilder(8);
            ret.append(progress).append("/").append(max);
            return ret.toString();
        }
    }
}

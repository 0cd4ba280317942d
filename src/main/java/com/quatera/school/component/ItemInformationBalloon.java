/*
 * Shows a touch-transparent balloon with an item's name, production time, facility and ingredient
 * counts, placed near a stage point and kept inside given screen bounds. init must run once to
 * build the bubble and its child text objects, images and ingredient row. Each show call then
 * positions the bubble, clears the previous content and refills it from static item data and the
 * player's game data. Text objects and ingredient rows go into a shared disposables list that
 * clearInfomation trims and dispose releases. close only hides the balloon, so its content stays
 * in place until the next show.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;

public class ItemInformationBalloon extends AbstractComponent {
    private final RootStage rootStage;
    BubbleObject bo;
    TextObject name;
    TextObject factory;
    HorizontalGroup items;

    Group reduceTime;
    TextObject reduceText;

    /**
     * Holds every text object made here plus the ingredient rows currently shown. Rows leave the
     * list when clearInfomation disposes them, so dispose releases each entry only once.
     */
    private final Array<Disposable> disposables = new Array<>();
    TextObject waitingTime;
    /**
     * The bubble is drawn at this fraction of its size. Its children divide their own scale by it
     * so they keep their intended on-screen size inside the shrunken bubble.
     */
    private float balloonScale = 0.65f;

    private final static float TEXT_SIZE = 18f;

    public ItemInformationBalloon(RootStage rootStage) {
        this.rootStage = rootStage;

    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/product_1.txt");

        // Covers the whole game area so show can place the bubble anywhere in local coordinates.
        // Disabled touch keeps this full-screen group and its children from catching input.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        setTouchable(Touchable.disabled);

        bo = new BubbleObject(rootStage);
        bo.setScale(bo.getScaleX() * balloonScale);
        // Sizes are divided by the scale so the drawn bubble ends up 520 by 115 after scaling: 520
        // / 0.65 = 800 local units, and 800 times 0.65 gives 520.
        bo.setSize(520 / balloonScale, 115 / balloonScale);
        addActor(bo);

        name = makeTextObject(512, 64);
        // Dividing by balloonScale cancels the bubble's reduction, so the name renders at its own
        // scale.
        name.setScale(name.getScaleX() / balloonScale);
        bo.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, 19);

        TextureAtlas.AtlasRegion product_window_infomation = atlas.findRegion("product_window_infomation3");
        AtlasImage infomationImg0 = new AtlasImage(product_window_infomation);
        // On screen the net scale is 0.605 once the bubble's 0.65 is applied. The four copies form
        // a two-by-two grid of panels behind the time and facility texts.
        infomationImg0.setScale(0.605f / balloonScale);
        bo.addActor(infomationImg0);
        PositionUtil.setAnchor(infomationImg0, Align.left, 23, 38);

        AtlasImage infomationImg1 = new AtlasImage(product_window_infomation);
        infomationImg1.setScale(0.605f / balloonScale);
        bo.addActor(infomationImg1);
        PositionUtil.setAnchor(infomationImg1, Align.right, -23, 38);

        AtlasImage infomationImg2 = new AtlasImage(product_window_infomation);
        infomationImg2.setScale(0.605f / balloonScale);
        bo.addActor(infomationImg2);
        PositionUtil.setAnchor(infomationImg2, Align.left, 23, 3);

        AtlasImage infomationImg3 = new AtlasImage(product_window_infomation);
        infomationImg3.setScale(0.605f / balloonScale);
        bo.addActor(infomationImg3);
        PositionUtil.setAnchor(infomationImg3, Align.right, -23, 3);

        waitingTime = makeTextObject(512, 64);
        waitingTime.setScale(waitingTime.getScaleX() / balloonScale);
        bo.addActor(waitingTime);
        PositionUtil.setAnchor(waitingTime, Align.left, 18, 18);

        // The speed-up row (icon plus reduction text) starts hidden. show makes it visible only
        // for items whose facility has a positive time reduction.
        reduceTime = new Group();
        TextureAtlas.AtlasRegion product_icon_accelerate = atlas.findRegion("product_icon_accelerate");
        AtlasImage accelerateImg = new AtlasImage(product_icon_accelerate);
        accelerateImg.setScale(0.33f);
        reduceTime.addActor(accelerateImg);
        accelerateImg.setPosition(100, 30, Align.center);
        reduceText = new TextObject(rootStage, 256, 32);
        disposables.add(reduceText);
        final Color textColor = ColorConstants.TEXT_BASIC;
        reduceText.setFont(1);
        reduceText.setText("----", 16, Align.bottom, textColor, -1);
        reduceTime.addActor(reduceText);
        reduceText.setPosition(110, 30, Align.left);
        reduceTime.setVisible(false);
        reduceTime.setScale(1.5f);
        bo.addActor(reduceTime);
        reduceTime.setPosition(100, 62, Align.left);


        factory = makeTextObject(512, 64);
        factory.setScale(factory.getScaleX() / balloonScale);
        bo.addActor(factory);
        PositionUtil.setAnchor(factory, Align.right, -18, 18);


        items = new HorizontalGroup();
        items.space(10f);
        items.setScale(0.9f / balloonScale);
        bo.addActor(items);
    }

    /**
     * Convenience overload that uses the full game height as the top bound and the content area
     * margins for the sides. For example, a right margin of 40 gives screenRight = GAME_WIDTH -
     * 40.
     */
    public void show(float x, float y, Item item) {
        ContentAreaMargin contentAreaMargin = rootStage.environment.getContentAreaMargin();
        show(
                x,
                y,
                item,
                RootStage.GAME_HEIGHT,
                RootStage.GAME_WIDTH - contentAreaMargin.getRight(),
                contentAreaMargin.getLeft()
        );
    }

    public void show(float x, float y, Item item, float topY, float screenRight, float screenLeft) {
        // Ingredient ids and counts are read pairwise by index, so mismatched arrays abort before
        // any sound or change. In that case the balloon keeps whatever it showed before.
        if (item.ingredient_id.length != item.ingredient_number.length) {
            return;
        }

        rootStage.seManager.play("se/ok_mes.wav");

        Vector2 vector2 = new Vector2(x, y);
        // x and y are stage coordinates. Converting them lets the clamping below work in this
        // group's space, which spans the game area.
        stageToLocalCoordinates(vector2);
        float pointerPosOffset = 30 * balloonScale;
        float scaledBalloonWidth = bo.getWidth() * balloonScale;
        float scaledBalloonHeight = bo.getHeight() * balloonScale;
        float pointerPos = 0;

        // Centers the 520-wide bubble on the point, shifted right by 19.5, and puts its bottom
        // 118.25 above it (115 + 3.25). Example with screenLeft 0 and x 100: showX = 100 - 260 +
        // 19.5 = -140.5, so the bubble is pushed to 0 and the pointer offset becomes -140.5 / 0.65
        // ≈ -216 in unscaled bubble units.
        float showX = vector2.x - scaledBalloonWidth / 2 + pointerPosOffset;
        float showY = vector2.y + scaledBalloonHeight + balloonScale * 5.0f;
        if (showX < screenLeft) {
            pointerPos = (showX - screenLeft) / balloonScale;
            showX = screenLeft;
        }
        // Right clamp example with screenRight 1280 and x 1200: showX 959.5 exceeds 760, so it
        // becomes 760 and pointerPos = (1200 - 1020 + 19.5) / 0.65 ≈ 307. When neither clamp
        // applies, the pointer offset stays 0.
        if (screenRight - scaledBalloonWidth < showX) {
            showX = screenRight - scaledBalloonWidth;
            pointerPos = (vector2.x - (screenRight - scaledBalloonWidth / 2) + pointerPosOffset) / balloonScale;
        }
        // This only pushes the bubble down to fit under topY; nothing keeps it above the bottom
        // edge.
        if (topY - scaledBalloonHeight < showY) {
            showY = topY - scaledBalloonHeight;
        }
        bo.setPointerPosition(pointerPos);
        bo.setPosition(showX, showY);
        // A bottom-left origin makes the bubble's scale shrink toward the position just set. That
        // way the scaled size used in the clamping matches what is drawn.
        bo.setOrigin(Align.bottomLeft);

        // Clearing also detaches the ingredient row. The code below re-adds it only for items that
        // have a facility.
        clearInfomation();

        Lang lang = rootStage.gameData.sessionData.lang;

        name.setText(item.getName(lang), TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
        setVisible(true);
        // Resets the speed-up row so it shows only when the facility check below turns it on
        // again.
        reduceTime.setVisible(false);

        // Items with function_id 0 show just the name. Their time, facility and ingredient row
        // stay blank or detached after clearInfomation.
        if (item.function_id == 0) {
            return;
        }
        int requiredSec = CalcUtil.getItemRequiredSec(rootStage.gameData, item);
        // Required seconds are turned into milliseconds for the formatter; a zero or negative
        // value yields an empty string.
        waitingTime.setText(convertDateStringFromMillis(rootStage, requiredSec * 1000), TEXT_SIZE, Align.bottom, ColorConstants.TEXT_BASIC, -1);

        FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(item.function_id);
        // Only facilities of function type 4 carry a time reduction, looked up from the player's
        // level of that facility. The reduction is passed negated into the localized text.
        if (functionDeco.function_type == 4) {
            int level = UserDataManager.getFunctionLevel(rootStage.gameData, item.function_id);
            int use_level_level = CalcUtil.getFunc4ReduceTime(rootStage.gameData, level);
            if (use_level_level > 0) {
                reduceTime.setVisible(true);
                String text = "function_text27";
                text = LocalizeHolder.INSTANCE.getText(text, -use_level_level);
                reduceText.setText(text, 16, Align.bottom, ColorConstants.TEXT_BASIC, -1);
            }
        }

        String functionStr = FunctionDecoHolder.INSTANCE.findById(item.function_id).getName(lang);
        functionStr = LocalizeHolder.INSTANCE.getText("w_facirity") + " : " + functionStr;
        factory.setText(functionStr, TEXT_SIZE, Align.left, ColorConstants.TEXT_BASIC, -1);

        // Each ingredient row shows the warehouse count against the needed count. An ingredient
        // equal to the item itself is skipped, so such a recipe lists one fewer row.
        for (int idx = 0; idx < item.ingredient_id.length; idx++) {
            int ingredientId = item.ingredient_id[idx];
            if (item.id == ingredientId) {
                continue;
            }
            int owning = WarehouseManager.getWarehouse(rootStage.gameData, ingredientId);
            int required = item.ingredient_number[idx];
            InfomationItem infomationItem = new InfomationItem(rootStage, ItemHolder.INSTANCE.findById(ingredientId), owning, required);
            items.addActor(infomationItem);
            // clearInfomation disposes these when the row is cleared. Any still shown are disposed
            // in dispose().
            disposables.add(infomationItem);
        }
        items.setOrigin(Align.center);
        // The row's size is set to its preferred size so the centered origin and the bottom anchor
        // use the real width of the rows just added.
        items.setSize(items.getPrefWidth(), items.getPrefHeight());
        bo.addActor(items);
        PositionUtil.setAnchor(items, Align.bottom, 0, 20);
    }

    /**
     * Hides only; texts and ingredient rows remain until the next show clears them.
     */
    public void close() {
        setVisible(false);
    }

    private void clearInfomation() {
        name.setText("", TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
        waitingTime.setText("", TEXT_SIZE, Align.bottom, ColorConstants.TEXT_BASIC, -1);
        factory.setText("", TEXT_SIZE, Align.left, ColorConstants.TEXT_BASIC, -1);

        // Detaching first takes the row off the bubble. Each disposable child then leaves the
        // disposables list before it is disposed, so dispose never releases it a second time.
        items.remove();
        for (Actor child : items.getChildren()) {
            if (child instanceof Disposable) {
                disposables.removeValue((Disposable) child, true);
                ((Disposable) child).dispose();
            }
        }
        // Emptying the row here means the next show starts with no ingredients.
        items.clearChildren();
    }

    @Override
    public void dispose() {
        // Releases the text objects from init and any ingredient rows still shown; rows already
        // cleared were dropped from the list.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Every text object made here uses font 1 and is registered for disposal.
     */
    private TextObject makeTextObject(int width, int height) {
        TextObject object = new TextObject(rootStage, width, height);
        object.setFont(1);
        disposables.add(object);
        return object;
    }


    /**
     * ミリ秒を日数・時間・分・秒の文字列に変換
     */
    private static String convertDateStringFromMillis(RootStage rootStage, long millis) {
        StringBuilder sb = new StringBuilder();
        final LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
        // Non-positive durations give an empty string. Otherwise each unit from days to seconds is
        // appended only when it is non-zero, followed by its localized suffix. Example: 90061000
        // ms is 90061 s, 1501 min and 25 h, giving day 1, hour 25 % 24 = 1, minute 1501 % 60 = 1
        // and second 90061 % 60 = 1. By contrast, 3600000 ms yields only the hour part.
        if (millis <= 0) return sb.toString();
        long sec = millis / 1000;
        long min = sec / 60;
        long hours = min / 60;
        int day = (int) (hours / 24);
        if (day > 0) {
            sb.append(String.valueOf(day));
            sb.append(localizeHolder.getText("w_day"));
        }
        int hour = (int) (hours % 24);
        if (hour > 0) {
            sb.append(String.valueOf(hour));
            sb.append(localizeHolder.getText("w_hr"));
        }
        int minute = (int) (min % 60);
        if (minute > 0) {
            sb.append(String.valueOf(minute));
            sb.append(localizeHolder.getText("w_min"));
        }
        int second = (int) (sec % 60);
        if (second > 0) {
            sb.append(String.valueOf(second));
            sb.append(localizeHolder.getText("w_sec"));
        }
        return sb.toString();
    }

}

package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.constant.TicketType;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.UserDataManager;

/**
 * Ticket counter shown beside the shell and ruby counters while a ticket shop is open. Like those
 * counters it shows its own count, which callers move with addTicket after changing the data.
 */
public class TicketStatus extends Group {
    private static final float WIDTH = 200;
    private static final float HEIGHT = 56;

    private final RootStage rootStage;
    private final AtlasImage icon;
    private final BitmapTextObject countText;
    private TicketType type = TicketType.roulette;
    private int count;

    public TicketStatus(RootStage rootStage) {
        this.rootStage = rootStage;
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.disabled);

        final FillRectObject bg = new FillRectObject(0, 0, 0, 0.35f);
        bg.setSize(WIDTH, HEIGHT);
        addActor(bg);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        icon = new AtlasImage(common.findRegion("common_icon_ticket"));
        icon.setScale(HEIGHT / icon.getHeight());
        addActor(icon);
        PositionUtil.setAnchor(icon, Align.left, 4, 0);

        countText = new BitmapTextObject(rootStage, (int) (WIDTH - HEIGHT), (int) HEIGHT);
        addActor(countText);
        PositionUtil.setAnchor(countText, Align.right, 0, 0);
        refresh();
    }

    /**
     * Switches the counter to another ticket type and reads its count from the data.
     */
    void setType(TicketType type) {
        this.type = type;
        refresh();
    }

    private void refresh() {
        count = UserDataManager.getTicket(rootStage.gameData, type);
        updateText();
    }

    /**
     * Display only: the data has already been changed by the caller. Other ticket types are
     * ignored.
     */
    public void addTicket(TicketType type, int add) {
        if (type != this.type) {
            return;
        }
        count += add;
        updateText();
    }

    Actor getIcon() {
        return icon;
    }

    private void updateText() {
        countText.setText(String.valueOf(count), 30, 0, Color.WHITE, -1);
    }
}

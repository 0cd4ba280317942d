/*
 * An abstract message dialog titled op_text10 that lays out the player's ruby balance in three
 * header/value rows: paid (total minus free, never below 0), free and total, followed by a gray
 * two-line note. None of this text exists when init runs. A delayed action builds it 0.42 s later,
 * and each TextObject fades in over 0.3 s and is registered for disposal. Subclasses such as the
 * one in RubyConfirmationScene supply what OK does.
 */
package com.quatera.school.scene.ruby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class RubyConfirmationDialog extends MessageDialog {

    private static final Color TEXT_COLOR = ColorConstants.TEXT_BASIC;

    /**
     * Row headers are centred at x -140 and their values at x 100, forming two columns.
     */
    private static final int HEADER_OFFSET_X = -140;

    private static final int VALUE_OFFSET_X = 100;
    private static final int TEXT_SIZE_S = 20;
    private static final int TEXT_SIZE_M = 30;
    private static final int DEFAULT_TEXT_WIDTH = 512;
    private static final int VALUE_TEXT_WIDTH = 256;

    /**
     * The action is built once per dialog and only starts counting its 0.42 s delay when init adds
     * it to the dialog. It then calls showContent.
     */
    private final Action showTextAction = Actions.delay(0.42f, Actions.run(new Runnable() {
        @Override
        public void run() {
            showContent();
        }
    }));

    public RubyConfirmationDialog(final RootStage rootStage) {
        // The body string is empty because showContent draws the content itself into contentLayer.
        super(rootStage, LocalizeHolder.INSTANCE.getText("op_text10"), "");
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);
        addAction(showTextAction);
    }

    private void showContent() {
        final CoreData coreData = rootStage.gameData.coreData;
        final String number = LocalizeHolder.INSTANCE.getText("w_number");
        // The three headers go through getText with an extra "" argument, while the note at the
        // bottom uses the one-argument form.
        String rubyText = LocalizeHolder.INSTANCE.getText("op_text11", "");
        Color color = TEXT_COLOR;
        TextObject t = makeTextObject(rubyText, DEFAULT_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, HEADER_OFFSET_X, 70);

        // Paid rubies equal total minus free, clamped at 0. With ruby 120 and freeRuby 150 the
        // result is 0 and shows as "   0"; %4d pads on the left to four characters and never cuts
        // off longer numbers.
        String rubyNumber = String.format("%4d", Math.max(coreData.ruby - coreData.freeRuby, 0)) + number;
        t = makeTextObject(rubyNumber, VALUE_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, VALUE_OFFSET_X, 70);

        String freeRubyText = LocalizeHolder.INSTANCE.getText("op_text12", "");
        t = makeTextObject(freeRubyText, DEFAULT_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        // The rows sit at y 70, 30 and -10, which places them 40 units apart.
        PositionUtil.setCenter(t, HEADER_OFFSET_X, 30);
        String freeRubyNumber = String.format("%4d", coreData.freeRuby) + number;

        t = makeTextObject(freeRubyNumber, VALUE_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, VALUE_OFFSET_X, 30);

        String totalText = LocalizeHolder.INSTANCE.getText("op_text13", "");
        t = makeTextObject(totalText, DEFAULT_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, HEADER_OFFSET_X, -10);

        String totalRubyNumber = String.format("%4d", coreData.ruby) + number;
        t = makeTextObject(totalRubyNumber, VALUE_TEXT_WIDTH, TEXT_SIZE_M,
                8, color);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, VALUE_OFFSET_X, -10);

        // The note joins two localized lines with a newline, uses alignment 0 instead of the rows'
        // 8, and is centred under the table at y -80.
        t = makeTextObject(LocalizeHolder.INSTANCE.getText("op_text14") + "\n"
                        + LocalizeHolder.INSTANCE.getText("op_text15"),
                DEFAULT_TEXT_WIDTH, TEXT_SIZE_S,
                0, Color.GRAY);
        contentLayer.addActor(t);
        PositionUtil.setCenter(t, 0, -80);
    }

    /**
     * Each text box is 64 units high with the given width. It starts at alpha 0, fades in over 0.3
     * s and is added to autoDisposables.
     */
    private TextObject makeTextObject(String text, int textWidth, int textSize, int align, Color color) {
        final TextObject result = new TextObject(rootStage, textWidth, 64);
        result.setFont(1);
        result.setText(text, textSize, align, color, -1);
        result.getColor().a = 0;
        result.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        autoDisposables.add(result);
        return result;
    }
}

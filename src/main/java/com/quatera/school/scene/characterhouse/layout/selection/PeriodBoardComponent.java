/*
 * A board of type PERIOD that shows, for one character, a localized header, the bonus reward
 * interval and a countdown of the time left until the reward. The three overridden hooks lay out
 * the header, place the board image 20 px below centre and build the content. The content step
 * formats the interval from CharacterHouseLogic.getBonusInterval as hours and minutes. It then
 * builds a countdown group whose label is re-read from CharacterHouseLogic once a second by a
 * repeating action on this component, and shows that group only while isGroupUsed holds for the
 * character.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;

public class PeriodBoardComponent extends AbstractBoardComponent {

    /**
     * Character id used for every CharacterHouseLogic query on this board.
     */
    private final int charaId;
    /**
     * Held as a field so the once-a-second action can rewrite the same label after layout has
     * finished.
     */
    private LabelObject limitText;

    public PeriodBoardComponent(RootStage rootStage, int charaId) {
        super(rootStage, Type.PERIOD);
        this.charaId = charaId;
    }

    @Override
    void onBoardHeaderLayout(Group root) {

        // Header text is white and anchored with code 2 at x -40, y 40 within the header group.
        final String title = LocalizeHolder.INSTANCE.getText("house_text8");

        final LabelObject lo = new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE, null, rootStage.getEnvironment().getLang());

        lo.setText(title);
        root.addActor(lo);
        PositionUtil.setAnchor(lo, 2, -40, 40);
    }

    @Override
    void onBoardLayout(AtlasImage image) {
        PositionUtil.setCenter(image, 0, -20);
    }

    @Override
    void onBoardContentLayout (Group root) {
        // As used below, reward[0] is hours and reward[1] is minutes: {0,30} gives "30"+min,
        // {2,30} gives "2"+hour+"30"+min, {3,0} gives "3"+hour, and {0,0} still shows "0"+hour.
        int[] reward = CharacterHouseLogic.getBonusInterval(rootStage.gameData, this.charaId);

        final LabelObject rewardInterval = new LabelObject(LabelObject.FontType.DEFAULT
                , 22, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());

        rewardInterval.setAlignment(1);
        final String hour = LocalizeHolder.INSTANCE.getText("w_hr");
        final LocalizeHolder loc = LocalizeHolder.INSTANCE;
        if (reward[1] != 0) {
            String min = loc.getText("w_min");
            if (reward[0] == 0) {
                rewardInterval.setText(loc.getText("house_text13", reward[1] + min));
            } else {
                rewardInterval.setText(loc.getText("house_text13", reward[0] + hour + reward[1] + min));
            }
        } else {
            rewardInterval.setText(loc.getText("house_text13", reward[0] + hour));
        }

        root.addActor(rewardInterval);
        PositionUtil.setCenter(rewardInterval, 0, 0);

        final Group period = new Group();
        // The countdown group takes root's size so centre offsets inside it line up with those
        // used directly on root.
        period.setSize(root.getWidth(), root.getHeight());

        final LabelObject limitLabel = new LabelObject(LabelObject.FontType.DEFAULT
                , 22, ColorConstants.CharaHouse.TEXT, null, rootStage.getEnvironment().getLang());

        limitLabel.setText(LocalizeHolder.INSTANCE.getText("house_text15"));
        limitLabel.setAlignment(1);
        period.addActor(limitLabel);
        PositionUtil.setCenter(limitLabel, 0, -30);

        limitText =new LabelObject(LabelObject.FontType.ALPHABET, 34, ColorConstants.CharaHouse.PERIOD_TEXT, null, rootStage.getEnvironment().getLang());
        String limitStr = CharacterHouseLogic.getRestTimeOfReward(rootStage.gameData, charaId);
        limitText.setText(limitStr);
        period.addActor(limitText);
        // The x shift is 9 px left per character of the first string, for example an 8-character
        // "12:34:56" moves 72 px left; later updates keep that position.
        PositionUtil.setCenter(limitText, limitStr.length() * -9, -65);

        // 残り時間を毎秒更新
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each tick asks CharacterHouseLogic again instead of counting down locally, so
                // the text follows the game data; the action runs only while a stage acts this
                // component.
                String limitStr = CharacterHouseLogic.getRestTimeOfReward(rootStage.gameData, charaId);
                limitText.setText(limitStr);
            }
        }))));

        root.addActor(period);
        // Only visibility depends on isGroupUsed; the label is still built and updated while the
        // group is hidden.
        period.setVisible(CharacterHouseLogic.isGroupUsed(rootStage.gameData, charaId));
    }
}

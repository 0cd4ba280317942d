/*
 * Builds the list of characters a letter can go to and tracks which one is selected, keeping each
 * entry's selected flag in step with the current pointer. Sending records the letter through
 * TravelDataManager and deducts the configured mail price in rubies; the character already written
 * to is read back from saved travel data.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelEventLogic;
import com.quatera.school.scene.travel.logic.TravelLogic;

public class TravelLetterModel {
    private final GameData gameData;

    public Array<LetterCharacterModel> charas = new Array<>(true, 64, LetterCharacterModel.class);
    private LetterCharacterModel current;

    public TravelLetterModel(GameData gameData) {
        this.gameData = gameData;
        refreshCharas();
    }

    /**
     * Rebuilds from scratch, so each entry's index equals its position in the new list, and the
     * first entry is selected again.
     */
    public final void refreshCharas() {
        charas.clear();
        Array<Chara> array = TravelLogic.extractLetterCharas(gameData);
        for (int i = 0; i < array.size; i++) {
            Chara chara = array.get(i);
            charas.add(new LetterCharacterModel(chara, i));
        }
        selectFirstCharaIfExist();
    }

    /**
     * libGDX Array.get throws IndexOutOfBoundsException when the list is empty; catching it means
     * an empty list simply leaves the selection untouched.
     */
    private void selectFirstCharaIfExist() {
        try {
            update(charas.get(0));
        } catch (IndexOutOfBoundsException ignored) {}
    }

    /**
     * The old flag is cleared before the new one is set, so at most one entry is flagged; passing
     * null deselects everything.
     */
    public void update(LetterCharacterModel next) {
        if (current != null) {
            current.selected = false;
        }
        if (next != null) {
            next.selected = true;
        }
        current = next;
    }

    public int getCost() {
        return SettingHolder.INSTANCE.getSetting().explore_mail_price;
    }

    public LetterCharacterModel getCurrent() {
        return current;
    }

    /**
     * A negative stored id means no letter has been sent.
     */
    public Chara getSentChara() {
        int letterChara = gameData.userData.travel_data.letter_chara;
        if (letterChara < 0) {
            return null;
        }
        return CharaHolder.INSTANCE.findById(letterChara);
    }

    /**
     * The letter is recorded before the price is deducted, and the charge is tagged with the
     * chosen character's id.
     */
    public void send(LetterCharacterModel model) {
        TravelDataManager.sendLetter(gameData, model.chara.id);
        UserDataManager.addRuby(gameData, -getCost(), new ApiCause(ApiCause.CauseType.EXPLORE, "chara_id=" + model.chara.id));
    }

    /**
     * Positive when rubies are short: a price of 50 with 20 held gives 30.
     */
    public int getShortRubyCount() {
        return getCost() - gameData.coreData.ruby;
    }

    /**
     * Inner, non-static class so each entry can read the outer gameData for progress and event
     * checks.
     */
    public class LetterCharacterModel {
        public final Chara chara;
        public final int index;
        private boolean selected;

        public LetterCharacterModel(Chara chara, int index) {
            this.chara = chara;
            this.index = index;
        }

        public String getProgressText() {
            int progress = CollectionManager.getCharaProgress(gameData, chara.id);
            StringBuilder stringBuilder = new StringBuilder(8);
            stringBuilder.append(progress).append("/").append(CollectionManager.CharaStatus.GOOD_FRIEND.threshold);
            return stringBuilder.toString();
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isEventChara() {
            long nowMills = System.currentTimeMillis();
            return TravelEventLogic.isHeartUpTarget(gameData, chara, nowMills);
        }
    }
}

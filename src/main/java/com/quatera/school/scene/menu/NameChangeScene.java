/*
 * Lets the player rename themselves through the platform text input dialog, which opens as soon as
 * the scene initialises with the current user name prefilled. Accepted input is cut to eight
 * characters, stripped of a fixed set of disallowed characters, stored as the user name, marked as
 * modified save data and passed to quest progress before the scene closes. Cancelling closes the
 * scene with no change.
 */
package com.quatera.school.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.QuestManager;

public class NameChangeScene extends SceneObject {
    /**
     * The limit counts Java chars and is applied before disallowed characters are removed.
     */
    private int NAME_CHAR_LIMIT = 8;

    public NameChangeScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group parent) {
        final String title = LocalizeHolder.INSTANCE.getText("menu1text2");
        final String defaultName = rootStage.gameData.coreData.user_name;
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                rootStage.seManager.play("se/ok.wav");
                // Input that is blank or whitespace-only after truncation and removal of invalid
                // characters reopens the dialog with the same title and default name, and the
                // scene stays open. Non-blank input is stored untrimmed.
                if (trimInvalidCharaFromName(text.substring(0, Math.min(text.length(), NAME_CHAR_LIMIT))).trim().length() == 0) {
                    Gdx.input.getTextInput(this, title, defaultName, "");
                } else {
                    // Truncation happens before stripping, so a name with removed characters can
                    // end up shorter than the limit: "ab#cdefghij" becomes "ab#cdefg" and then
                    // "abcdefg".
                    if (text.length() > NAME_CHAR_LIMIT) {
                        text = text.substring(0, NAME_CHAR_LIMIT);
                    }

                    text = trimInvalidCharaFromName(text);

                    rootStage.gameData.coreData.user_name = text;
                    Logger.debug("name = " + text);
                    // Flags the session's save data as modified.
                    rootStage.gameData.sessionData.isModifySaveData = true;
                    QuestManager.progressQuestType4(rootStage.gameData);

                    closeScene();
                }
            }

            @Override
            public void canceled() {
                // Cancelling keeps the existing name.
                rootStage.seManager.play("se/ok.wav");
                Logger.debug("name cancel");
                closeScene();
            }
        };
        Gdx.input.getTextInput(listener, title, defaultName, "");
    }

    @Override
    protected boolean onBack() {
        return super.onBack();
    }

    @Override
    protected void dispose() {

    }

    /**
     * Returns the input with every character from the listed set removed and the rest kept in
     * order; an empty input gives an empty string, and a null input throws from toCharArray.
     */
    public static String trimInvalidCharaFromName(String input) {
        StringBuilder sb = new StringBuilder(20);
        char[] chars = input.toCharArray();
        for (char c : chars) {
            boolean isValid = true;
            // The set is rebuilt for each input character, and matching is by exact char, so case
            // matters.
            char[] invalidChars = "+/<>:{}[]#%^*=_\\|~$\"'&åÅ,;?@".toCharArray();
            for (char invalid : invalidChars) {
                if (c == invalid) {
                    isValid = false;
                    break;
                }
            }
            if (isValid) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Wraps the favourite-character models for one room. EMPTY is a single shared instance that
 * callers return when no character is found.
 */
package com.quatera.school.scene.characterhouse.model;

import com.badlogic.gdx.utils.Array;

public class CharacterHouseModel {
    public static final CharacterHouseModel EMPTY = new CharacterHouseModel();

    public CharacterHouseModel() {
    }

    /** それぞれのお気に入りキャラのリスト */
    public Array<SelectionCharacterModel> charas = new Array<SelectionCharacterModel>();


    public SelectionCharacterModel getChara(int num) {
        // Returns null instead of throwing when num is at or past the end.
        return charas.size > num ? charas.get(num) : null;
    }
}

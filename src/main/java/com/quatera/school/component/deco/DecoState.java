/*
 * Single-method contract setting a decoration's state from game data, mode and value.
 */
package com.quatera.school.component.deco;

import com.quatera.school.entity.GameData;

/**
 * 家具のタイプ別の状態変化を定義します.
 */
public interface DecoState {
    void setState(GameData gameData, int mode, int value);
}

package com.quatera.school.logic;

/**
 * SE全般のインターフェース
 */
public interface SeManager {
    /**
     * SEを鳴らす
     *
     * @param name SEの名前
     */
    void play(String name);
}

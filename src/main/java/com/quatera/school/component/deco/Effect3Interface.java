package com.quatera.school.component.deco;

/**
 * State 0 is the default image and 1 the tap animation; in these classes, onFinish runs when the
 * state goes back to 0.
 */
public interface Effect3Interface {
    
    /**
     * 状態変更します.mode=0|デフォルトの画像で停止します.<br/>
     * mode=1|タップアニメを開始します<br/>
     *
     * @param state
     * @param onFinish
     */
    void setState(int state, Runnable onFinish);

    /**
     * 状態を返却します.mode=0|デフォルトの画像で停止します.<br/>
     * mode=1|タップアニメを開始します<br/>
     *
     * @return state
     */
    int getState();
}

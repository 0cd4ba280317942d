/*
 * Keeps at most one info icon as the shown one; each update shows the given icon and hides the
 * previous one unless it is the same instance.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.scene.recycleshop.ticket.trade.component.TicketTradeItem;

public class CurrentInfoWindow {

    private final Array<TicketTradeItem.InfoIcon> internalQueue = new Array<>(1);

    /**
     * 表示キューを更新（引数 current のインスタンスが比較キュー内のデータと異なる場合のみ、非表示コールバックが呼び出される）。
     *
     * @param current 最新の表示キュー
     */
    public void update(TicketTradeItem.InfoIcon current) {
        // Size stays 0 or 1 because remove clears before each add; on the first call nothing is
        // hidden.
        if (internalQueue.size == 1) {
            TicketTradeItem.InfoIcon comparative = remove();
            if (comparative != current) {
                comparative.onHideIcon();
            }
        }
        current.onShowIcon();
        internalQueue.add(current);
    }

    private TicketTradeItem.InfoIcon remove() {
        TicketTradeItem.InfoIcon icon = internalQueue.get(0);
        internalQueue.clear();
        return icon;
    }

}

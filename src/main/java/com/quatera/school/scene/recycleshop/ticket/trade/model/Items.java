/*
 * Contract for building the full list of trade item models in one call.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

import com.badlogic.gdx.utils.Array;

interface Items {

    /**
     * このメソッドは重いので呼び出し頻度に注意
     */
    Array<TicketTradeItemModel> setup();

}

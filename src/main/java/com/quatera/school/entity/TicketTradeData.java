/*
 * Ticket-trade state: the current random deco lineup, the boxed time it was last updated, the set
 * of traded reward IDs and a new-lineup flag.
 */
package com.quatera.school.entity;

import com.quatera.school.entity.staticdata.TradeDeco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TicketTradeData {
    public Long deco_update_at = 0L;
    public List<TradeDeco> random_decos = new ArrayList<>();
    public Set<Integer> traded_reward_id = new HashSet<>();
    public boolean new_lineup;
}

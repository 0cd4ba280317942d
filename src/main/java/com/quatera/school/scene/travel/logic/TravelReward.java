/*
 * Holds the immutable result of one travel. TravelLogic fills the builder's public fields step by
 * step, and getResult copies them into the final fields. Unset fields stay 0 or null, so an empty
 * reward has no meeting, expansion or ruby.
 */
package com.quatera.school.scene.travel.logic;

import com.quatera.school.entity.staticdata.Chara;

public class TravelReward {

  public static final int EXPANSION_ITEM_AMOUNT = 1;
  public static final int RUBY_AMOUNT = 1;

  public static class TravelRewardBuilder {
    public int shell;
    public int xp;
    public int eventPoint;
    public Chara meet;
    public int progressAmount;
    public int progressAmountEvent;
    public int expansion;
    public int ruby;
    public int dinnerItemAmount = 1;

    public TravelReward getResult() {
      return new TravelReward(shell, xp, eventPoint, meet, progressAmount, progressAmountEvent, expansion, ruby);
    }

  }

  public final int shell;
  public final int xp;
  public final int eventPoint;
  public final Chara meet;
  public final int progressAmount;
  public final int progressAmountEvent;
  public final int expansion;
  public final int ruby;

  private TravelReward(int shell, int xp, int eventPoint, Chara meet, int progressAmount, int progressAmountEvent, int expansion,
      int ruby) {
    this.shell = shell;
    this.xp = xp;
    this.eventPoint = eventPoint;
    this.meet = meet;
    this.progressAmount = progressAmount;
    this.progressAmountEvent = progressAmountEvent;
    this.expansion = expansion;
    this.ruby = ruby;
  }

  public boolean hasChanceItem() {
    // expansion holds an item id, so any positive id or ruby amount counts as a chance item.
    return expansion > 0 || ruby > 0;
  }
}

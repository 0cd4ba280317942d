/*
 * Immutable event settings: id, cycle and probability, built through the mutable Builder.
 */
package com.quatera.school.scene.travel.logic;

public class TravelEventData {
    public final String id; //イベント名
    public final int duration; // 発生周期
    public final int probability; //発生確率

    private TravelEventData(String id, int duration, int probability) {
        this.id = id;
        this.duration = duration;
        this.probability = probability;
    }

    public static class Builder {
        public String id; //イベント名
        public int duration; // 発生周期
        public int probability; //発生確率

        public TravelEventData build() {
            // A null id becomes an empty string, so built events never carry a null id.
            return new TravelEventData(id == null ? "" : id, duration, probability);
        }
    }
}

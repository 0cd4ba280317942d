/*
 * Handles trading tickets for bonus rewards and keeps the rotating deco lineup in the user's
 * ticket trade data. tradeToBonus takes tickets through UserDataManager.addTicket, then posts one
 * local info entry per reward and records each reward id, which isAlreadyTraded reads.
 * updateRandomDeco installs a new lineup with a timestamp and a new-lineup flag that checkedLineup
 * later clears, while updateLineup zeroes the timestamp so the next ItemSchedule.shouldUpdate
 * returns true. ItemSchedule decides refresh timing against a daily boundary at 5:00 Japan time,
 * read from calendars kept in UTC.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.dialog.BonusItemRow;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.TradeDeco;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TicketTradeManager {

    private TicketTradeManager() {
    }

    /**
     * Needs at least one row, because the first row's reward type and id label the ticket spend in
     * the API log. The cost is passed negated to addTicket, so a cost of 3 lowers the ticket count
     * by 3. The info entries and traded ids are written only after the tickets are taken.
     */
    public static void tradeToBonus(GameData gameData, TicketType ticketType, int cost, Array<BonusItemRow> bonusItemRows) {
        final ApiCause apiCause = new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ticket cost=" + cost);
        final BonusItemRow firstBonusItem = bonusItemRows.first();
        apiCause.id = String.valueOf(firstBonusItem.getInfoRewardType() + ":" + firstBonusItem.getId());
        UserDataManager.addTicket(gameData, ticketType, -cost, apiCause);
        updateInfoData(gameData, bonusItemRows);
    }

    /**
     * Returns the stored list itself, so changes made through it change the user data.
     */
    public static List<TradeDeco> findRandomDecoList(UserData userData) {
        return userData.ticket_trade_data.random_decos;
    }

    /**
     * Checks ids recorded by updateInfoData. updateLineup and updateRandomDeco empty this list,
     * which makes every reward tradable again.
     */
    public static boolean isAlreadyTraded(final int reward_id, final GameData gameData) {
        return gameData.userData.ticket_trade_data.traded_reward_id.contains(reward_id);
    }

    /**
     * cost goes to addRuby with its sign unchanged, and a cost of 0 writes no ruby change or API
     * detail. Setting deco_update_at to 0 makes the next ItemSchedule.shouldUpdate call return
     * true, so a new lineup gets requested; the traded ids are cleared at once.
     */
    public static void updateLineup(final int cost, final GameData gameData) {
        if (cost != 0) {
            UserDataManager.addRuby(gameData, cost,
                    new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ruby cost=" + cost));
        }
        gameData.userData.ticket_trade_data.deco_update_at = 0L;
        gameData.userData.ticket_trade_data.traded_reward_id.clear();
    }

    public static void updateRandomDeco(UserData userData, List<TradeDeco> random_decos) {
        // getTimeInMillis is epoch milliseconds whatever the zone, so this calendar only supplies
        // the current instant that shouldUpdate later compares against.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        userData.ticket_trade_data.deco_update_at = utc.getTimeInMillis();
        // The stored list is cleared before the copy, so the argument must not be the stored list
        // itself (as findRandomDecoList returns), or the new lineup would come out empty.
        userData.ticket_trade_data.random_decos.clear();
        userData.ticket_trade_data.traded_reward_id.clear();
        // Stays true until checkedLineup clears it; this method does not set isModifySaveData.
        userData.ticket_trade_data.new_lineup = true;
        userData.ticket_trade_data.random_decos.addAll(random_decos);
    }

    public static boolean isNewLineup(UserData userData) {
        return userData.ticket_trade_data.new_lineup;
    }

    /**
     * Marks the save data dirty so the cleared flag is written.
     */
    public static void checkedLineup(SessionData sessionData, UserData userData) {
        userData.ticket_trade_data.new_lineup = false;
        sessionData.isModifySaveData = true;
    }

    /**
     * Each row becomes one local info entry whose id carries the local_trade_id prefix, and its
     * reward id joins traded_reward_id so isAlreadyTraded reports it.
     */
    private static void updateInfoData(GameData gameData, Array<BonusItemRow> bonusItemRows) {
        for (BonusItemRow bonusItemRow : bonusItemRows) {
            final InfoData infoData = new InfoData();
            infoData.type = 9;
            infoData.id = "local_trade_id:" + bonusItemRow.getId();
            infoData.rewardType = bonusItemRow.getInfoRewardType();
            infoData.rewardId = bonusItemRow.getId();
            infoData.rewardCount = bonusItemRow.getRewardCount();
            infoData.title = bonusItemRow.getBonusTitle();
            infoData.note = bonusItemRow.getBonusNote();
            InfoManager.addLocalInfoData(gameData, infoData);
            gameData.userData.ticket_trade_data.traded_reward_id.add(infoData.rewardId);
        }
    }

    /**
     * Linear scan of the current lineup by reward_code; an empty lineup gives false.
     */
    public static boolean isShowingDeco(final UserData userData, int code) {
        for (TradeDeco deco : findRandomDecoList(userData)) {
            if (deco.reward_code == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Time checks built on a daily boundary at a fixed Japan clock time. Every caller here passes
     * calendars in UTC, which createPoint relies on when it reads the date fields.
     */
    public static class ItemSchedule {

        /**
         * A clock time with no date; createPoint places it on a concrete day.
         */
        static class JapanTime {

            final int hour;
            final int minute;
            final int second;

            JapanTime(int hour, int minute, int second) {
                this.hour = hour;
                this.minute = minute;
                this.second = second;
            }
        }

        /**
         * True when target is strictly earlier than japanTime on target's own Japan date.
         */
        static boolean before(Calendar target, JapanTime japanTime) {
            final Calendar utc = createPoint(target, japanTime);
            return target.before(utc);
        }

        /**
         * Compares against japanTime one day later: with 5:00, target must be later than 5:00 on
         * the day after its own Japan date.
         */
        static boolean after(Calendar target, JapanTime japanTime) {
            final Calendar utc = createPoint(target, japanTime);
            utc.add(Calendar.DATE, 1);
            return target.after(utc);
        }

        // Builds a UTC calendar for the given Japan time on the target's day
        private static Calendar createPoint(Calendar target, JapanTime japanTime) {
            final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the milliseconds, which set() below leaves untouched, so the point
            // lands exactly on the given second.
            utc.clear();

            final SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("HH");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            // The hour is read through a SimpleDateFormat set to Japan time rather than target's
            // own zone. Hours below 9 subtract -15 and other hours subtract 9. For
            // 5:00, offset 9 gives -4, which the lenient Calendar rolls back to 20:00 on the
            // previous UTC day. Offset -15 gives 20:00 on the same UTC day.
            int offset = Integer.valueOf(sdf.format(target.getTime())) < 9 ? -15 : 9;
            // With target in UTC, both offsets place japanTime on target's Japan date. A target at
            // 10:00 Japan time (1:00 UTC) gives 20:00 UTC on the previous UTC day, which is 5:00
            // Japan time that date. A target at 3:00 Japan time (18:00 UTC the day before) gives
            // 20:00 UTC on that same UTC day, again 5:00 on the target's Japan date.
            utc.set(target.get(Calendar.YEAR),
                    target.get(Calendar.MONTH),
                    target.get(Calendar.DATE),
                    japanTime.hour - offset,
                    japanTime.minute,
                    japanTime.second);
            return utc;
        }

        /**
         * The window is built from the current time, not from target: start on now's Japan date
         * and end on the next Japan date, e.g. 5:00:00 today to 4:59:59 tomorrow. Returns true
         * when target falls strictly inside it, meaning the last update already happened in the
         * current period.
         */
        private static boolean isUpdated(Calendar target, JapanTime start, JapanTime end) {
            final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            final Calendar startPoint = createPoint(current, start);
            final Calendar endPoint = createPoint(current, end);
            endPoint.add(Calendar.DATE, 1);

            Logger.debug("====isOutOfTarget====");

            Logger.debug("current = " + current.getTime());
            Logger.debug("lastUpdate = " + target.getTime());
            Logger.debug("start = " + startPoint.getTime());
            Logger.debug("end = " + endPoint.getTime());
            Logger.debug("current.before(start) = " + current.before(startPoint));

            return target.after(startPoint) && target.before(endPoint);
        }

        /**
         * True while the Japan clock reads earlier than start on the current Japan date, i.e.
         * between midnight and the daily boundary.
         */
        private static boolean isMidNight(final JapanTime start) {
            final Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            return current.before(createPoint(current, start));
        }

        /**
         * A lastUpdate of 0 (never stamped, or reset by updateLineup) forces an update, and a null
         * argument fails when unboxed. The hour difference is truncated, so a gap of 23 h 59 m
         * counts as 23 and falls through to the calendar checks.
         */
        public static boolean shouldUpdate(Long lastUpdate) {
            if (lastUpdate == 0) {
                return true;
            }

            final TimeZone utc = TimeZone.getTimeZone("UTC");
            final Calendar current = Calendar.getInstance(utc);
            final long diffTime = current.getTimeInMillis() - lastUpdate;
            long diffToHour = diffTime / 1000 / 60 / 60;
            Logger.debug("diff ====" + diffToHour);
            if (diffToHour >= 24) {
                return true;
            }

            final Calendar target = Calendar.getInstance(utc);
            target.clear();
            target.setTimeInMillis(lastUpdate);

            final JapanTime start = new JapanTime(5, 0, 0);
            final JapanTime end = new JapanTime(4, 59, 59);

            // Between Japan midnight and 5:00 no update is allowed, even if the last one was the
            // day before. Otherwise an update is due only when lastUpdate lies outside today's
            // 5:00-to-4:59:59 window. Example: last update 23:00 Japan time, now 6:00 gives a
            // 7-hour gap with lastUpdate before today's 5:00, so true.
            return isMidNight(start) || isUpdated(target, start, end) ? false : true;
        }

        /**
         * Returns lastUpdate's day of week in Japan time, counting the hours before 5:00 as the
         * previous day. A timestamp at Tuesday 3:00 Japan time gives MON; Tuesday 5:00:00 exactly
         * gives TUE because before() is strict.
         */
        public static DayOfWeek now(Long lastUpdate) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            cal.setTimeInMillis(lastUpdate);

            final DayOfWeek item = DayOfWeek.calendarTo(cal.get(Calendar.DAY_OF_WEEK));

            // A UTC calendar is needed because createPoint reads the date fields in the calendar's
            // own zone and assumes UTC.
            final Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.setTimeInMillis(lastUpdate);

            final JapanTime start = new JapanTime(5, 0, 0);
            final JapanTime end = new JapanTime(5, 0, 0);

            if (before(utc, start)) {
                return item.prev();
            } else if (after(utc, end)) {
                return item.next();
            }

            return item;
        }

        public enum DayOfWeek {
            SUN, MON, TUE, WED, THU, FRI, SAT;

            /**
             * Maps Calendar.DAY_OF_WEEK values, SUNDAY = 1 through SATURDAY = 7; any other value
             * throws.
             */
            static DayOfWeek calendarTo(int item) {
                switch (item) {
                    case 1:
                        return SUN;
                    case 2:
                        return MON;
                    case 3:
                        return TUE;
                    case 4:
                        return WED;
                    case 5:
                        return THU;
                    case 6:
                        return FRI;
                    case 7:
                        return SAT;
                    default:
                        throw new UnsupportedOperationException("invalid argument");
                }
            }

            /**
             * Wraps around, so SUN gives SAT.
             */
            DayOfWeek prev() {
                switch (this) {
                    case SUN:
                        return SAT;
                    case MON:
                        return SUN;
                    case TUE:
                        return MON;
                    case WED:
                        return TUE;
                    case THU:
                        return WED;
                    case FRI:
                        return THU;
                    case SAT:
                        return FRI;
                    default:
                        throw new UnsupportedOperationException("invalid type");
                }
            }

            /**
             * Wraps around, so SAT gives SUN.
             */
            DayOfWeek next() {
                switch (this) {
                    case SUN:
                        return MON;
                    case MON:
                        return TUE;
                    case TUE:
                        return WED;
                    case WED:
                        return THU;
                    case THU:
                        return FRI;
                    case FRI:
                        return SAT;
                    case SAT:
                        return SUN;
                    default:
                        throw new UnsupportedOperationException("invalid type");
                }
            }
        }
    }

    /**
     * A story with no entry reads as progress 0, so a missing record also reports the tutorial as
     * unfinished.
     */
    public static boolean hasNotFinishedTutorial(GameData gameData) {
        return UserDataManager.getStoryProgress(gameData, 22) != 100;
    }
}

package com.velsavan.kit;

import com.google.common.base.Strings;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.quartz.CronExpression;

/**
 * Helpers between Unix seconds, Date, LocalDateTime and strings. A "unix" value here is always
 * whole seconds, never milliseconds.
 */
public class DateKit {

    /**
     * Locale.US keeps day and month names in English whatever the JVM's default locale is.
     */
    public static final DateTimeFormatter GMT_FMT = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    private static final ZoneId GMT_ZONE = ZoneId.of("GMT");

    /**
     * The current instant as GMT wall-clock time.
     */
    public static String gmtDate() {
        return GMT_FMT.format(Instant.now().atZone(GMT_ZONE));
    }

    /**
     * The given time is taken as a GMT wall-clock reading and is not converted.
     */
    public static String gmtDate(LocalDateTime time) {
        return GMT_FMT.format(time.atZone(GMT_ZONE));
    }

    public static String gmtDate(Date date) {
        // The instant is shifted to GMT wall-clock time.
        return GMT_FMT.format(date.toInstant().atZone(GMT_ZONE));
    }


    /**
     * 把 ID 转换成 时间戳
     *
     * @param id 传入 ID，前 8 位为十六进制时间戳
     * @return 返回时间戳
     */
    public static long idToTime(String id) {
        // Only the first 8 characters are read, as hex. A shorter id throws
        // StringIndexOutOfBoundsException, and a non-hex one throws NumberFormatException.
        // Example: "5f000000" gives 1593835520.
        return Long.parseLong(id.substring(0, 8), 16);
    }

    /**
     * Return Date format as string.
     *
     * @param unix   Unix timestamp.
     * @param format example:"yyyy-MM-dd HH:mm:ss".
     * @return Date in specified format.
     */
    public static String toString(long unix, String format) {
        // The pattern is compiled on every call and rendered in the default zone. A bad pattern
        // throws IllegalArgumentException.
        return Instant.ofEpochSecond(unix).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(format));
    }

    public static String toString(long unix) {
        return toString(unix, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toShortString(long unix) {
        return toString(unix, "yyyy-MM-dd");
    }

    public static String toString(Date date) {
        // Milliseconds are truncated to seconds, so 1500 ms gives 1.
        return toString(date.getTime() / 1000, "yyyy-MM-dd HH:mm:ss");
    }

    public static String toString(Date date, String format) {
        return toString(date.getTime() / 1000, format);
    }

    /**
     * Returns date as an unix timestamp.
     *
     * @param date   String representation of the date like: 2017-01-01.
     * @param format Format of the input date.
     * @return Unix timestamp, seconds since 1970.
     */
    public static long toUnix(String date, String format) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe. It parses
        // in the default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date myDateStartDate = dateFormat.parse(date);
            return myDateStartDate.getTime() / 1000;
        } catch (ParseException ex) {
            // Unparseable text gives 0, the same value as the epoch itself, so 0 doubles as the
            // failure marker.
            return 0;
        }
    }

    public static long toUnix(String date) {
        if (Strings.isNullOrEmpty(date))
            return 0;

        return toUnix(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static boolean isNowInCronBetween(String cronStart, String cronEnd) {
        final long time = DateKit.now();
        return isInCronBetween(time, cronStart, cronEnd);
    }

    /**
     * time is in Unix seconds. An empty expression, or a start that never fired before time, gives
     * false. A ParseException from CronExpression is rethrown unchecked.
     */
    public static boolean isInCronBetween(long time, String cronStart, String cronEnd) {
        if (StringKit.isEmpty(cronStart) || StringKit.isEmpty(cronEnd)) {
            return false;
        }
        try {
            // クーロン式の解析
            final CronExpression cronStartExpression = new CronExpression(cronStart);
            final CronExpression cronEndExpression = new CronExpression(cronEnd);

            Date now = DateKit.toDate(time);
            long nowTs = now.getTime();
            long low = 0;
            long high = nowTs;
            Date lastDate = new Date(0);
            //現在時刻の1つ前のクーロン開始日時
            Date cronStartDate;
            // 1970年以降、現在時刻より前に開始日時があるか確認
            Date firstDate = cronStartExpression.getNextValidTimeAfter(lastDate);
            if (firstDate != null && firstDate.getTime() < nowTs) {
                // 1時間から間隔を倍にしながら、現在時刻より前の開始日時を探す
                for (long periodPlus = 3600 * 1000L; periodPlus < nowTs; periodPlus <<= 1) {
                    lastDate.setTime(nowTs - periodPlus);
                    Date nextDate = cronStartExpression.getNextValidTimeAfter(lastDate);
                    if (nextDate != null && nextDate.getTime() < nowTs) {
                        low = lastDate.getTime();
                        break;
                    }
                }
                // 二分探索で探す
                while (high - low > 1000) {
                    // The unsigned shift keeps the midpoint right even if the sum overflows long.
                    long middle = (low + high) >>> 1;
                    lastDate.setTime(middle);
                    Date nextDate = cronStartExpression.getNextValidTimeAfter(lastDate);
                    if (nextDate != null && nextDate.getTime() < nowTs) {
                        low = middle;
                    } else {
                        high = middle;
                    }
                }
                // ミリ秒を切り捨てる
                lastDate.setTime(high - high % 1000);
                // This is the same Date object as lastDate, not a copy.
                cronStartDate = lastDate;
            } else {
                // 现在之前从未开始，不在时间段之内
                return false;
            }
            long lastTime = DateKit.toUnix(cronStartDate);
            long beginTime = DateKit.toUnix(cronStartExpression.getTimeAfter(now));
            long endTime = DateKit.toUnix(cronEndExpression.getTimeAfter(now));

            if (endTime < beginTime && lastTime < time && time < endTime) { // 当前时间在时间段之内
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns date as an unix timestamp.
     *
     * @param date String representation of the date like: 2017-01-01 00:00:00.
     * @return Unix timestamp, seconds since 1970.
     */
    public static long toUnix(Object date) {
        if (date == null) {
            return 0;
        }
        return toUnix(date.toString(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Converts Date to unix timestamp.
     */
    public static long toUnix(Date date) {
        // getEpochSecond floors, so -1500 ms gives -2. The getTime()/1000 used elsewhere truncates
        // and gives -1.
        return date.toInstant().getEpochSecond();
    }

    public static Date toDate(long unix) {
        // unix is in seconds. Multiplying by 1000 overflows past about 9.2e15.
        Timestamp timestamp = new Timestamp(unix * 1000);
        return new Date(timestamp.getTime());
    }

    /**
     * Return current unix timestamp.
     *
     * @return Current unix timestamp, seconds since 1970.
     */
    public static long now() {
        return Instant.now().getEpochSecond();
    }

    /**
     * Return time at start of current date.
     *
     * @return Unix timestamp at start of current day.
     */
    public static long today() {
        Calendar time = startOfDay();
        // startOfDay leaves milliseconds set; this division drops them.
        return time.getTime().getTime() / 1000;
    }

    public static long today(int x) {
        // Moves in fixed 86400-second steps, so today(-1) is today() - 86400. Across a DST change
        // the result is an hour off local midnight. 3600L keeps the product in long.
        return today() + x * 3600L * 24L;
    }

    /**
     * Return time at start of current month.
     *
     * @return Unix timestamp at start of current month.
     */
    public static long month() {
        Calendar time = startOfDay();
        time.set(Calendar.DATE, 1);
        return time.getTime().getTime() / 1000;
    }

    /**
     * 获取当前年某月第一天时间
     *
     * @param x 当前年第几个月
     * @return 时间戳
     */
    public static long month(int x) {
        // x is 1-based (1 = January), while Calendar months are 0-based. Values outside 1..12 give
        // 0.
        x--;
        if (x < 0 || x > 11) {
            return 0;
        }
        Calendar time = startOfDay();
        // Calendar resolves fields only at getTime(). Because DATE is set to 1 first, a day-31
        // date does not roll into the next month.
        time.set(Calendar.MONTH, x);
        time.set(Calendar.DATE, 1);

        return time.getTime().getTime() / 1000;
    }

    /**
     * Return time at start of current week.
     *
     * @return Unix timestamp at start of current week.
     */
    public static long week() {
        Calendar time = startOfDay();
        // Steps back to this week's Monday, whatever the locale's first day; Sunday goes back 6 days.
        time.add(Calendar.DATE, -((time.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // Monday is first day
        return time.getTime().getTime() / 1000;
    }

    /**
     * Returns calendar object with time set to start of day.
     *
     * @return Calendar with current date at 00:00:00 time.
     */
    private static Calendar startOfDay() {
        // Uses the default zone and locale. MILLISECOND is left as read from the clock.
        Calendar time = Calendar.getInstance();
        time.setTime(new Date());
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        return time;
    }
}

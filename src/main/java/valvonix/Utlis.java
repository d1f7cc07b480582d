package valvonix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

public class Utlis {
    private static final Random random = new Random();
    private static final String NAME_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static void println(Throwable e) {
        e.printStackTrace();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static long time() {
        return System.currentTimeMillis();
    }

    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * A random name of length letters and digits.
     */
    public static String randomName(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Puts value in place of each "%s" of text.
     */
    public static String replaceAll(String text, String value) {
        return text.replace("%s", value);
    }

    /**
     * Splits at every occurrence of the plain text separator, keeping empty parts.
     */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator), -1);
    }

    /**
     * 1234567 gives "1.234.567".
     */
    public static String numberFormat(long value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return value < 0 ? "-" + sb : sb.toString();
    }

    /**
     * Today's day of the week, 0 for Monday to 6 for Sunday.
     */
    public static int getDay() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Seconds after midnight (below one day) give "H:mm"; a millisecond time gives
     * "HH:mm dd/MM/yyyy".
     */
    public static String formatTime(long time) {
        if (time >= 0 && time < 86400) {
            return time / 3600 + ":" + (time % 3600 / 60 < 10 ? "0" : "") + time % 3600 / 60;
        }
        return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(time));
    }

    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    public static int positive(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Shadows are left out in the low-effects mode (config slot 11).
     */
    public static boolean hideShadows() {
        return mConfig.gI().readBoolean(11);
    }

    /**
     * Whether the rectangles (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) overlap.
     */
    public static boolean inRange(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        return x1 <= x4 && x3 <= x2 && y1 <= y4 && y3 <= y2;
    }

    /**
     * Removes the spaces and line breaks at both ends of a wrapped line.
     */
    public static String trimLine(String line) {
        int start = 0;
        int end = line.length();
        while (start < end && line.charAt(start) <= ' ') {
            start++;
        }
        while (end > start && line.charAt(end - 1) <= ' ') {
            end--;
        }
        return line.substring(start, end);
    }

    /**
     * Crossing point of the lines through A,B and C,D, or null when they are parallel.
     */
    public static XYEntity lineIntersection(XYEntity a, XYEntity b, XYEntity c, XYEntity d) {
        return intersection(a, b, c, d, false);
    }

    /**
     * Crossing point of the segments A-B and C-D, ends included, or null when they do not meet.
     */
    public static XYEntity segmentIntersection(XYEntity a, XYEntity b, XYEntity c, XYEntity d) {
        return intersection(a, b, c, d, true);
    }

    private static XYEntity intersection(XYEntity a, XYEntity b, XYEntity c, XYEntity d, boolean segmentsOnly) {
        long d1x = b.cx - a.cx, d1y = b.cy - a.cy;
        long d2x = d.cx - c.cx, d2y = d.cy - c.cy;
        long den = d1x * d2y - d1y * d2x;
        if (den == 0) {
            return null;
        }
        double t = (double) ((c.cx - a.cx) * d2y - (c.cy - a.cy) * d2x) / den;
        double u = (double) ((c.cx - a.cx) * d1y - (c.cy - a.cy) * d1x) / den;
        if (segmentsOnly && (t < 0 || t > 1 || u < 0 || u > 1)) {
            return null;
        }
        return XYEntity.create((int) Math.round(a.cx + t * d1x), (int) Math.round(a.cy + t * d1y));
    }
}

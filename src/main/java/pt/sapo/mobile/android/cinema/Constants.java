/*
 * Shared constants: regex fragments, resource type names, time spans in milliseconds and a site
 * URL.
 */
package pt.sapo.mobile.android.cinema;

import java.util.regex.Pattern;

public class Constants {
    /**
     * Built from constants declared further down; they are compile-time constants, so the forward
     * reference is allowed. The pattern is ^::([\w_ ]+), which matches text starting with "::" and
     * captures the word characters and spaces after it.
     */
    public static final Pattern ID_PATTERN = Pattern.compile(new StringBuilder().append(Constants.BEGIN_LINE_REGEX).append("::").
            append(Constants.W_REGEX).toString());

    public static final String W_REGEX = "([\\w_ ]+)";
    public static final String NUMBER_REGEX = "([0-9]+)";
    public static final String MULTIPLE_ENTRY_REGEX = "([\\w,_]+)";
    public static final char BEGIN_LINE_REGEX = '^';
    public static final char END_LINE_REGEX = '$';
    public static final String RES_TYPE = "res";
    public static final String STRING_TYPE = "string";
    public static final String DRAWABLE_TYPE = "drawable";
    public static final long SECOND_IN_MS = 1000;
    public static final long MINUTE_IN_MS = 60 * SECOND_IN_MS;
    public static final long HOUR_IN_MS = MINUTE_IN_MS * 60;
    /**
     * Each unit is built from the one before, e.g. 1000 * 60 * 60 * 24 = 86400000 ms in a day.
     */
    public static final long DAY_IN_MS = HOUR_IN_MS * 24;
    /**
     * 86400000 * 7 = 604800000 ms.
     */
    public static final long WEEK_IN_MS = DAY_IN_MS * 7;
    public static final long MONTH_IN_MS = 2629743000L;
    public static final long YEAR_IN_MS = 31556926000L;
    public static final String SITE_URL = "http://m.desporto.sapo.pt/noticias";
}

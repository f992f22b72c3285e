/*
 * App-wide constants: logging settings, sentinel defaults, date patterns and shared formatters,
 * screen tags, intent extra keys, durations in milliseconds and pixel sizes. The formatter and
 * pixel fields are built once, when the interface is first initialized.
 */
package com.zennetia.constants;

import com.zennetia.BuildConfig;
import com.zennetia.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

//NOTE GENERAL CONSTANTS
@SuppressWarnings("SpellCheckingInspection")
public interface Const {
    String CHANNEL_NOTITIFICATIONS = "Notifications";
    /**
     * This follows the build's debug flag, so it is true only in debug builds.
     */
    boolean DEBUG = BuildConfig.DEBUG;
    String LOG_TAG = "mLog";

    int MAX_LOG_SIZE = 512;

    /**
     * MIN_VALUE acts as an "unset" marker, so a real stored value equal to Integer.MIN_VALUE or
     * Long.MIN_VALUE cannot be told apart from no value.
     */
    int DEFAULT_INTEGER_VALUE = Integer.MIN_VALUE;
    long DEFAULT_LONG_VALUE = Long.MIN_VALUE;
    String DEFAULT_STRING_VALUE = null;

    int ELEMENT_DEFAULT_SIZE = 3;

    String FORMAT_DATE = "yyyy-MM-dd";
    /**
     * These formatters are single shared SimpleDateFormat instances, which are not synchronized,
     * so use from several threads needs outside locking. FROM parses "2024-03-05"-style text, and
     * TO renders it with the Italian full month name.
     */
    DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
    DateFormat FORMAT_DATE_TO = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
    String FORMAT_INSTALLMENT_DATE = "dd/MM/yy";
    String FORMAT_HOURS_MINUTES_SECONDS = "HH:mm:ss";
    /**
     * This gives the abbreviated Italian weekday, a line break, then the day number, such as "lun"
     * over "3". The next two fields split the same output into its two parts.
     */
    DateFormat FORMAT_DATE_TO_SEARCH = new SimpleDateFormat("EEE\nd", Locale.ITALIAN);
    DateFormat FORMAT_DATE_TO_SEARCH_DAY = new SimpleDateFormat("EEE", Locale.ITALIAN);
    DateFormat FORMAT_DATE_TO_SEARCH_NUMBER = new SimpleDateFormat("d", Locale.ITALIAN);

    String TAG_HOME = "home";
    String TAG_CATALOG = "catalog";
    String TAG_NEWS = "news";
    String TAG_SCADENZIARIO = "scade";
    String TAG_DOCUMENTS = "documents";
    String TAG_PREFER = "prefer";

    String EXTRA_ITEM = "EXTRA_ITEM";
    String EXTRA_ACTION = "EXTRA_ACTION";
    String EXTRA_PAGE = "EXTRA_PAGE";
    String EXTRA_SERIALIZABLE_1 = "EXTRA_SERIALIZABLE_1";
    String EXTRA_MODE = "EXTRA_MODE";
    String EXTRA_MY_AGENDA = "EXTRA_MY_AGENDA";
    String EXTRA_URL = "EXTRA_URL";
    String EXTRA_FULL = "EXTRA_FULL";
    String EXTRA_OBJECT = "EXTRA_OBJECT";

    /**
     * Durations are in milliseconds: 3600000 = 60 × 60 × 1000, FIFTEEN_MINUTES works out to
     * 900000, and SEVEN_MINUTES is 7 × 60000.
     */
    long ONE_HOUR = 3600000;
    long HALF_HOUR = 1800000;
    long FIFTEEN_MINUTES = ONE_HOUR / 4;
    long SEVEN_MINUTES = 420000;
    long ONE_DAY = ONE_HOUR * 24;
    long THREE_DAYS = ONE_DAY * 3;
    long ONE_WEEK = ONE_DAY * 7;

    String ACTION_NETWORK_CHANGE = "com.tennis.joins.ACTION_NETWORK_CHANGE";

    boolean WITH_LOGIN = false;

    //NOTE number of available processor cores
    int CORES_NUMBER = Runtime.getRuntime().availableProcessors();

    /**
     * Each size is converted by Utils.convertDpToPixel once, during interface initialization, and
     * is not recomputed afterwards.
     */
    int DP_48 = Utils.convertDpToPixel(48f);
    int DP_56 = Utils.convertDpToPixel(56f);
    int DP_64 = Utils.convertDpToPixel(64f);
    int DP_40 = Utils.convertDpToPixel(40f);
    int DP_35 = Utils.convertDpToPixel(35f);
    int DP_16 = Utils.convertDpToPixel(16f);
    int DP_8 = Utils.convertDpToPixel(8f);
    int DP_4 = Utils.convertDpToPixel(4f);
    int DP_2 = Utils.convertDpToPixel(2f);
}

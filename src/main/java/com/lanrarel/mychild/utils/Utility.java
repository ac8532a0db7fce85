package com.lanrarel.mychild.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrarel.mychild.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class Utility {

    /**
     * Number of home tile rows: six tiles in two columns.
     */
    private static final int HOME_ROWS = 3;

    /**
     * The age in whole completed months from birthday to now, the unit the server uses for a
     * child's age (0 for a birthday in the future).
     */
    public static int getDateDifference(Date now, Date birthday) {
        Calendar to = Calendar.getInstance();
        to.setTime(now);
        Calendar from = Calendar.getInstance();
        from.setTime(birthday);
        // For example, a birthday of 31 January and now of 15 March give 2 months. The day check
        // then lowers this to 1.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return Math.max(months, 0);
    }

    /**
     * Today's day name in lower-case English, "monday" to "sunday".
     */
    public static String getDayInString() {
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives indexes 0
        // to 6.
        return days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The doctor search covers India only: the SIM's country, or else the device locale's, must
     * be "in".
     */
    public static boolean isCountrySupports(Context context) {
        String country = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getSimCountryIso() != null) {
            country = tm.getSimCountryIso();
        }
        // Without a SIM the ISO code is "". The locale's country may also be "", and the check
        // then fails.
        if (country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country.equalsIgnoreCase("in");
    }

    /**
     * Height in px of one home tile: the measured grid height shared by its rows.
     */
    public static int containerHeight(MainActivity activity) {
        // Integer division drops the remainder, so 901 px gives 300 and a height still 0 gives 0.
        return MainActivity.RECYCLERVIEWHEIGHT / HOME_ROWS;
    }
}

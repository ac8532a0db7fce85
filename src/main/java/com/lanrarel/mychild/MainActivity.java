package com.lanrarel.mychild;

import android.app.Activity;

import com.lanrarel.mychild.adapters.ChildFragmentPagerAdapter;
import com.lanrarel.mychild.utils.FontLoader;

/**
 * Not a screen the app opens (the home screen is homescreen.UpdatedMainActivity): it only holds
 * state shared through static fields.
 */
public class MainActivity extends Activity {

    /**
     * Set by AppController when the app starts.
     */
    public static FontLoader fonts;
    /**
     * These static fields live only as long as the process. After it is killed, all but fonts
     * start empty again.
     */
    public static boolean active;
    /**
     * The city the doctor search looks in.
     */
    public static String CITY;
    /**
     * Height in px of the old home grid, as last measured.
     */
    public static int RECYCLERVIEWHEIGHT;
    private static ChildFragmentPagerAdapter tabAdapter;

    /**
     * The old per-child pager; null, since nothing builds it.
     */
    public static ChildFragmentPagerAdapter getTabAdapter() {
        return tabAdapter;
    }
}

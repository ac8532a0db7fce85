// Stand-in for the Android support library's FragmentStatePagerAdapter: pages are fragments, as in
// FragmentPagerAdapter; a page's fragment is removed when the pager lets go of the page.
package android.support.v4.app;

/**
 * Saves no page state, unlike the library's class.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {
    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}

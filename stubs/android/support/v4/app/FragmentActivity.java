// Stand-in for the Android support library's FragmentActivity: an Activity with a FragmentManager.
// Its lifecycle moves its fragments along, results of activities started by a fragment go back to
// that fragment, and a back press first pops the fragment back stack.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);
    /** Fragments that started an activity for a result; the index is in the request code's high bits. */
    private final List<Fragment> resultFragments = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(Fragment.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode < 0) {
            startActivityForResult(intent, requestCode);
            return;
        }
        resultFragments.add(fragment);
        // Bits above the low 16 are dropped silently, where the library throws
        // IllegalArgumentException for such request codes.
        startActivityForResult(intent, (resultFragments.size() << 16) | (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0 && index < resultFragments.size()) {
            resultFragments.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

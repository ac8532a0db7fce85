// Stand-in for the Android support library's FragmentManager: keeps the fragments added to one
// FragmentActivity, moves them to the activity's lifecycle state, runs committed transactions on
// the main looper (or earlier, when the activity starts or a back press pops the back stack) and
// keeps the back stack.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable executor = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };
    private int state = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragment that a transaction gave this tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added) {
            // A null tag throws NullPointerException here; the library returns null.
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    void executePendingTransactions() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    /** Undoes the last transaction put on the back stack; false when the back stack is empty. */
    boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).undo();
        return true;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(executor);
    }

    /** Adds the fragment and brings it up to the activity's state; the view goes into container. */
    void add(Fragment f, int containerId, ViewGroup container) {
        if (f.fragmentManager != null) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.fragmentManager = this;
        f.activity = activity;
        f.containerId = containerId;
        f.container = container;
        added.add(f);
        f.moveTo(state);
    }

    void remove(Fragment f) {
        if (added.remove(f)) {
            f.moveTo(Fragment.INITIALIZING);
            f.fragmentManager = null;
            f.activity = null;
            f.container = null;
        }
    }

    /** Called by the activity's lifecycle methods. */
    void dispatch(int newState) {
        if (newState > state) {
            executePendingTransactions();
        }
        state = newState;
        for (Fragment f : new ArrayList<>(added)) {
            f.moveTo(newState);
        }
    }
}

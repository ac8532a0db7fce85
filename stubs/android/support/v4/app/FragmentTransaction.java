// Stand-in for the Android support library's FragmentTransaction: a list of add/replace/remove
// operations that the FragmentManager runs after commit(); when put on the back stack, a back
// press undoes it.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private static final int ADD = 0, REPLACE = 1, REMOVE = 2;

    private final FragmentManager manager;
    private final List<Op> ops = new ArrayList<>();
    private boolean addToBackStack;
    private boolean committed;

    private static class Op {
        final int command;
        final Fragment fragment;
        final int containerId;
        final List<Fragment> removed = new ArrayList<>();

        Op(int command, Fragment fragment, int containerId) {
            this.command = command;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    private FragmentTransaction op(int command, Fragment fragment, int containerId) {
        ops.add(new Op(command, fragment, containerId));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, fragment, containerViewId);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        // The tag is overwritten here even when the fragment already has a different one, whereas
        // the support library throws IllegalStateException.
        fragment.tag = tag;
        return op(ADD, fragment, containerViewId);
    }

    /** Adds a fragment without a container view (a DialogFragment shows its own window). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        fragment.tag = tag;
        return op(ADD, fragment, 0);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, fragment, containerViewId);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        fragment.tag = tag;
        return op(REPLACE, fragment, containerViewId);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment, 0);
    }

    /**
     * The name is ignored here, while the support library keeps it so that popBackStack can go
     * back to this entry by name.
     */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Schedules the operations to run on the main looper. */
    public void commit() {
        // In this stub commit returns nothing, whereas the support library's commit returns the
        // back stack entry's identifier, or a negative number when addToBackStack was not called.
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        manager.enqueue(this);
    }

    void run() {
        for (Op op : ops) {
            for (Fragment old : new ArrayList<>(manager.added)) {
                if (op.command == REPLACE ? old.containerId == op.containerId && old != op.fragment
                        : op.command == REMOVE && old == op.fragment) {
                    op.removed.add(old);
                    manager.remove(old);
                }
            }
            if (op.command != REMOVE && op.fragment.fragmentManager == null) {
                manager.add(op.fragment, op.containerId, null);
            }
        }
        if (addToBackStack) {
            manager.backStack.add(this);
        }
    }

    /** Reverses run(): added fragments are removed and removed ones are added back. */
    void undo() {
        for (int i = ops.size() - 1; i >= 0; i--) {
            Op op = ops.get(i);
            if (op.command != REMOVE) {
                manager.remove(op.fragment);
            }
            for (Fragment old : op.removed) {
                manager.add(old, old.containerId, null);
            }
        }
    }
}

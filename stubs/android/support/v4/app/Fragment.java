// Stand-in for the Android support library's Fragment: a piece of a FragmentActivity's screen with
// its own view and lifecycle. Its FragmentManager moves it through the states below, following the
// host activity; its view goes into the container view it was added to.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    int state = INITIALIZING;
    FragmentActivity activity;
    FragmentManager fragmentManager;
    int containerId;
    String tag;
    ViewGroup container;
    private Bundle arguments;
    private View view;
    private FragmentManager childFragmentManager;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return activity.getResources();
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** The manager of the fragments inside this one; they follow this fragment's state. */
    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            // Child fragments look up their container id in the whole activity, not only inside
            // this fragment's view as the library does.
            childFragmentManager = new FragmentManager(activity);
            childFragmentManager.dispatch(state);
        }
        return childFragmentManager;
    }

    public View getView() {
        return view;
    }

    public final boolean isAdded() {
        return activity != null;
    }

    public final boolean isVisible() {
        return isAdded() && view != null && view.getWindowToken() != null
                && view.getVisibility() == View.VISIBLE;
    }

    public void startActivity(Intent intent) {
        // When not added this throws NullPointerException, where the library throws
        // IllegalStateException; the same holds for startActivityForResult.
        activity.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult through the activity. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** Calls the lifecycle methods one state at a time until the fragment is in the target state. */
    void moveTo(int target) {
        while (state < target) {
            state++;
            if (state == CREATED) {
                create();
            } else if (state == STARTED) {
                onStart();
            } else {
                onResume();
            }
            if (childFragmentManager != null) {
                childFragmentManager.dispatch(state);
            }
        }
        while (state > target) {
            if (childFragmentManager != null) {
                childFragmentManager.dispatch(state - 1);
            }
            if (state == RESUMED) {
                onPause();
            } else if (state == STARTED) {
                onStop();
            } else {
                destroy();
            }
            state--;
        }
    }

    private void create() {
        onAttach(activity);
        // No state is saved or restored: every savedInstanceState is null here, unlike the
        // library.
        onCreate(null);
        view = createView(activity.getLayoutInflater());
        if (view != null) {
            onViewCreated(view, null);
        }
        onActivityCreated(null);
        if (view != null) {
            onViewStateRestored(null);
        }
    }

    /** Creates the view and puts it into its container (found by id in the activity if not given). */
    View createView(LayoutInflater inflater) {
        if (container == null && containerId != 0) {
            container = (ViewGroup) activity.findViewById(containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(containerId) + " for fragment " + this);
            }
        }
        View created = onCreateView(inflater, container, null);
        if (created != null && container != null) {
            container.addView(created);
        }
        return created;
    }

    private void destroy() {
        onDestroyView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        childFragmentManager = null;
        onDestroy();
        onDetach();
    }
}

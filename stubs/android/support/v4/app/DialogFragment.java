// Stand-in for the Android support library's DialogFragment: a fragment shown in its own
// android.app.Dialog (from onCreateDialog, holding the onCreateView view if there is one). The
// dialog is shown while the fragment is started; dismissing it removes the fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    View createView(LayoutInflater inflater) {
        dialog = onCreateDialog(null);
        View view = onCreateView(inflater, null, null);
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismissed by dismiss(), a tap outside or back: the fragment goes too.
                dialog = null;
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(DialogFragment.this).commit();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.setOnDismissListener(null);
            d.dismiss();
        }
    }
}

package com.facebook.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

/** Stand-in for Facebook's SDK, see the README. */
public class FacebookDialogFragment extends Fragment {
    private Dialog dialog;

    public void show(Activity activity) {
        // Unlike the SDK's WebDialog, no WebView is created here.
        dialog = new WebDialog(activity);
        dialog.show();
    }

    /** The share page; with no Facebook server to load it from, it stays loading. */
    static class WebDialog extends Dialog {
        private boolean isPageFinished = false;

        WebDialog(Context context) {
            super(context);
            setTitle("Facebook");
        }
    }
}

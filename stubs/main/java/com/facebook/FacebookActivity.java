package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookDialogFragment;

/** Stand-in for Facebook's SDK, see the README. */
public class FacebookActivity extends Activity {
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always shows FacebookDialogFragment; Facebook's SDK chooses by intent action.
        FacebookDialogFragment fragment = new FacebookDialogFragment();
        fragment.show(this);
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}

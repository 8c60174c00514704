package com.fensario.uilib;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the library's and the app's screens: a support FragmentActivity, so pages are support
 * fragments.
 */
public class BaseActivity extends FragmentActivity {
}

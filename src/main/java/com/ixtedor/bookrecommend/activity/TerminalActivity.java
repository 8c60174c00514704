/*
 * Hosts a single BaseFragment chosen by class name under a title bar with a back button. Callers
 * use the static start helpers, which put the fragment class name, its argument Bundle, the title
 * and optionally the title-bar flag into the Intent. onCreate reads these extras, creates the
 * fragment by reflection, gives it the Bundle as arguments and adds it to R.id.container. Each
 * helper also plays a slide-in-from-right animation on the calling activity.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseFragment;
import com.fensario.uilib.FlipActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Statics;

public class TerminalActivity extends FlipActivity {
    private static final String tag = "TerminalActivity";
    /**
     * The four constants are the Intent extra keys shared by the start helpers and onCreate.
     */
    public static final String TITLE = "title";
    public static final String CLASS_STR = "CLASS_STR";
    public static final String PARAM_DATA = "PARAM_DATA";
    public static final String NEED_TITLE = "NEED_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_layout);
        Logger.d(tag, "oncreate " + System.currentTimeMillis());
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra(PARAM_DATA);
        String title = intent.getStringExtra(TITLE);
        String classstr = intent.getStringExtra(CLASS_STR);
        // Overloads without needtitle never put this extra, so the title bar shows by default.
        boolean needtitle = intent.getBooleanExtra(NEED_TITLE, true);
        try {
            // The class comes from the Intent by name; a null name, an unknown class, a class that
            // is not a BaseFragment or one without an accessible no-arg constructor all throw here
            // or below, are caught, and leave the container empty while the title bar is still set
            // up.
            Class<?> clazz = Class.forName(classstr);
            Statics.SETKV(clazz.getSimpleName());
            BaseFragment fragment = ((BaseFragment) clazz.newInstance());
            // The caller's Bundle, which may be null, becomes the fragment's arguments.
            fragment.setArguments(data);
            FragmentManager fm = getSupportFragmentManager();
            // A host made again from saved state already has its fragment back from super.onCreate.
            if (savedInstanceState == null) {
                fm.beginTransaction().add(R.id.container, fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView titleview = (TextView) findViewById(R.id.title);
        titleview.setText(title);
        titleview.setVisibility(View.VISIBLE);
        View leftBack = findViewById(R.id.back);
        leftBack.setVisibility(View.VISIBLE);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this host and with it the hosted fragment.
                finish();
            }
        });
        // The whole title bar, back button included, is hidden only when the caller passed false.
        if (!needtitle) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * fragmentclass is sent by name, so it must be resolvable by Class.forName in this app; args
     * reach the fragment through setArguments.
     */
    public static void startFragment(Class<? extends BaseFragment> fragmentclass, Bundle args, BaseActivity ac, String title) {
        Logger.stackTrace(tag, "StartFragment ");
        Intent intent = new Intent();
        intent.setClass(ac, TerminalActivity.class);
        intent.putExtra(PARAM_DATA, args);
        intent.putExtra(CLASS_STR, fragmentclass.getName());
        intent.putExtra(TITLE, title);
        ac.startActivity(intent);
        // Only the incoming animation is set; 0 gives the outgoing activity no animation.
        ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    /**
     * Like startFragment, but the result comes back to ac's onActivityResult with requestCode.
     */
    public static void startFragmentForResult(Class<? extends BaseFragment> fragmentclass, Bundle args, BaseActivity ac, String title, int requestCode) {
        Logger.stackTrace(tag, "StartFragment ");
        Intent intent = new Intent();
        intent.setClass(ac, TerminalActivity.class);
        intent.putExtra(PARAM_DATA, args);
        intent.putExtra(CLASS_STR, fragmentclass.getName());
        intent.putExtra(TITLE, title);
        ac.startActivityForResult(intent, requestCode);
        ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    /**
     * Same as the four-argument startFragment, plus needtitle, where false hides the title bar.
     */
    public static void startFragment(Class<? extends BaseFragment> fragmentclass, Bundle args, BaseActivity ac, String title, boolean needtitle) {
        Logger.stackTrace(tag, "StartFragment ");
        Intent intent = new Intent();
        intent.setClass(ac, TerminalActivity.class);
        intent.putExtra(PARAM_DATA, args);
        intent.putExtra(CLASS_STR, fragmentclass.getName());
        intent.putExtra(TITLE, title);
        intent.putExtra(NEED_TITLE, needtitle);
        ac.startActivity(intent);
        ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    /**
     * Result-returning form that also carries needtitle.
     */
    public static void startFragmentForResult(Class<? extends BaseFragment> fragmentclass, Bundle args, BaseActivity ac, String title, boolean needtitle, int requestCode) {
        Logger.stackTrace(tag, "StartFragment ");
        Intent intent = new Intent();
        intent.setClass(ac, TerminalActivity.class);
        intent.putExtra(PARAM_DATA, args);
        intent.putExtra(CLASS_STR, fragmentclass.getName());
        intent.putExtra(TITLE, title);
        intent.putExtra(NEED_TITLE, needtitle);
        ac.startActivityForResult(intent, requestCode);
        ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }

}

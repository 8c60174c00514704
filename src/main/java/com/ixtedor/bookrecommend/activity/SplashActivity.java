/*
 * Shows a splash image scaled to the screen width and, when the ad text stored in UserConfig
 * describes a usable ad, shows the ad cover with a per-second countdown and an optional skip
 * label. Every path ends in next(), which starts GuideActivity once and then finishes this screen.
 * The mHasPassed flag stops a second start. The mIsToAdvWeb flag links the ad tap, the countdown
 * and onResume so that leaving for the ad page delays the move on. Timers are Runnables posted
 * with a Handler made on the main thread, so they all run on the UI thread.
 */
package com.ixtedor.bookrecommend.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtedor.bookrecommend.ImageLoaderOptions;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.UserConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen shown before GuideActivity; with no stored ad it waits 10 s, with a usable ad it
 * counts down "hold" seconds, otherwise it leaves after 1 s.
 */
public class SplashActivity extends Activity {

    private ImageView logo;
    private ImageView image;
    private int mCurrent = 0;
    /**
     * Set once the ad image has been tapped; the countdown then ends without navigating and
     * onResume navigates instead.
     */
    private boolean mIsToAdvWeb = false;
    /**
     * Guard checked by next(); onDestroy also sets it so that any delayed Runnable still queued
     * does nothing after the screen is gone.
     */
    private boolean mHasPassed = false;
    private TextView mPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashlayout);
        mPass = (TextView) findViewById(R.id.pass);
        image = (ImageView) findViewById(R.id.image);
        logo = (ImageView) findViewById(R.id.logo);
        // Page tracking that is closed by the onPageEnd call in onDestroy.
        TCAgent.onPageStart(this, getClass().getSimpleName());
        int width = ReadApplication.getInstance().getScreentWidth();
        Bitmap splash = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
        if (splash != null) {
            // Keeps the aspect ratio at full screen width; a 720x1280 resource on a 1080-wide
            // screen gives h = 1280 * 1080 / 720 = 1920. Multiplying before dividing keeps integer
            // precision.
            int h = splash.getHeight() * width / splash.getWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, h);
            image.setLayoutParams(lp);
        }
        Bitmap splashlogo = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
        if (splash != null) {
            int h = splashlogo.getHeight() * width / splashlogo.getWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, h);
            // Pins the logo to the bottom edge of the RelativeLayout.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logo.setLayoutParams(lp);
        }
        String adv = UserConfig.getAdv();
        // A null or empty stored value means there is no ad, so the plain splash stays for 10 s.
        if (TextUtils.isEmpty(adv)) {
            mPass.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            }, 10000);
        } else {
            try {
                JSONObject json = new JSONObject(adv);
                // The opt getters return false, "" or 0 for missing keys, so a missing key fails
                // the check below rather than throwing; only text that is not JSON reaches the
                // catch.
                final boolean canpass = json.optBoolean("canpass");
                final String coverurl = json.optString("coverurl");
                int hold = json.optInt("hold");
                final String url = json.optString("url");
                // All three must hold: show is true, coverurl is non-empty and hold is non-zero. A
                // negative hold passes the check, and the countdown then leaves after its first
                // tick.
                if (json.optBoolean("show") && !TextUtils.isEmpty(coverurl) && hold != 0) {
                    if (canpass)
                        mPass.setVisibility(View.VISIBLE);
                    else
                        mPass.setVisibility(View.GONE);
                    // Before the first tick the label shows the full hold value; nextSec rewrites
                    // it every second.
                    mPass.setText("跳过(" + hold + ")");
                    mPass.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            next();
                        }
                    });
                    ImageLoader.getInstance().displayImage(coverurl, image, ImageLoaderOptions.getDiskCacheOption());
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("WEB_URL", url);
                            intent.setClass(SplashActivity.this, WebBrowser.class);
                            startActivity(intent);
                            // Set after startActivity so the countdown reaching zero does not open
                            // GuideActivity while the ad page is in front; onResume opens it on
                            // return.
                            mIsToAdvWeb = true;
                        }
                    });
                    // With hold = 3 the ticks show 3, 2, 1 and 0 at 1, 2, 3 and 4 s, then call
                    // next(), so the ad stays about hold + 1 seconds.
                    nextSec(hold);
                } else {
                    mPass.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next();
                        }
                    }, 1000);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Stored text that is no JSON is no usable ad either, so the splash leaves after 1 s.
                mPass.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                }, 1000);
            }
        }
    }

    private void nextSec(final int cur) {
        // Each call posts a single Runnable that schedules the next tick itself, so at most one
        // tick is pending at a time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPass.setText("跳过(" + cur + ")");
                if (cur <= 0) {
                    // While the ad page is open, reaching zero does not navigate; onResume moves
                    // on when the user returns.
                    if (!mIsToAdvWeb)
                        next();
                } else {
                    nextSec(cur - 1);
                }
            }
        }, 1000L);
    }

    /**
     * Several paths may call next() (skip tap, countdown, onResume); only the first one starts
     * GuideActivity, which goes on to HomeActivity once the first run is over.
     */
    private void next() {
        if (mHasPassed)
            return;
        mHasPassed = true;
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        startActivity(intent);
        // finish() is posted so it runs after the current callback returns, once startActivity has
        // been issued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after the ad image was tapped, so returning from WebBrowser goes on to
        // GuideActivity.
        if (mIsToAdvWeb) {
            mIsToAdvWeb = true;
            next();
        }
    }

    @Override
    protected void onDestroy() {
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        super.onDestroy();
        // Stops pending delayed calls from starting GuideActivity after this activity is
        // destroyed.
        mHasPassed = true;
    }

}

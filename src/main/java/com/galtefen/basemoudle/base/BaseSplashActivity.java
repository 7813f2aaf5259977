/*
 * Base splash screen. onCreate inflates the splash layout, finds the ad container and skip label,
 * hides the label, and reads the "from" intent extra, which is 0 if absent. onPause and onResume
 * forward to both splash ad helpers, passing the subclass's target class on each resume.
 */
package com.galtefen.basemoudle.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.R;
import com.galtefen.basemoudle.adutil.csj.CSJSplashUtil;
import com.galtefen.basemoudle.adutil.gdt.GDTSplashUtil;

public abstract class BaseSplashActivity extends FragmentActivity {
    public ViewGroup container;
    public TextView skipView;
    public int from;
    /**
     * Static, so one value is shared by every instance for the life of the process; it starts as
     * true.
     */
    public static boolean isApplyQuanXian = true;//是否申请权限   true 申请权限  false 不申请权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setVisibility(View.GONE);
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GDTSplashUtil.onPause();
        CSJSplashUtil.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GDTSplashUtil.onResume(this, getToActivityClass());
        CSJSplashUtil.onResume(this, getToActivityClass());

    }

    /**
     * Class handed to both splash helpers on every onResume.
     */
    public abstract Class getToActivityClass();


    /**
     * Returning false without calling super skips Activity's default key handling, so Back does
     * not leave the splash.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

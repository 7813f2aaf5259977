/*
 * Shows the splash ad straight away, with no privacy check, and then leads on to MainActivity;
 * SplashActivity opens it when the privacy check reports a non-zero value.
 */
package com.elviza;

import android.os.Bundle;
import android.view.View;

import com.galtefen.basemoudle.adutil.manager.SplashManager;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.elviza.activity.MainActivity;

public class SplashActivity1 extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skip view is hidden before SplashManager receives it, so this path starts with no
        // visible skip control.
        skipView.setVisibility(View.GONE);
        SplashManager.showAD(SplashActivity1.this, container, skipView, getToActivityClass());
    }

    @Override
    public Class getToActivityClass() {
        return MainActivity.class;
    }
}

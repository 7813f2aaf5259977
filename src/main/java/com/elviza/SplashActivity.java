/*
 * Runs the privacy check when the app starts, then picks one of two splash paths. If the check
 * reports 0, this screen shows the splash ad itself, using the container and skip view it
 * inherits. Otherwise it hands off to SplashActivity1 and closes. MainActivity is the destination
 * on either path.
 */
package com.elviza;

import android.content.Intent;
import android.os.Bundle;

import com.galtefen.basemoudle.adutil.manager.SplashManager;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.privacy.PrivacyDialog;
import com.elviza.activity.MainActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyDialog.check(this, new PrivacyDialog.OnLoadSplashADListener() {
            @Override
            public void load(int quanxian) {
                if (quanxian == 0) {
                    SplashManager.showAD(SplashActivity.this, container, skipView, getToActivityClass());
                } else {
                    Intent intent = new Intent(SplashActivity.this, SplashActivity1.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                    // Finishing here takes this screen off the back stack, so pressing Back on the
                    // next screen does not return to the privacy step.
                    finish();
                }
            }
        });
    }

    @Override
    public Class getToActivityClass() {
        return MainActivity.class;
    }
}

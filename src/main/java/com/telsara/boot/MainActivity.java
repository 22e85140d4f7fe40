/*
 * Shows three reward icons through the shared AddImageViewUtils when created and asks it to remove
 * them when destroyed; all placement, timing and tap handling live in that helper.
 */
package com.telsara.boot;

import android.app.Activity;
import android.os.Bundle;

import com.telsara.boot.ad.utils.AddImageViewUtils;

/**
 * The launcher activity: shows the three reward icons and removes them when it is destroyed.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddImageViewUtils utils = AddImageViewUtils.getInstance(this);
        utils.showLocalIcon1();
        utils.showLocalIcon2();
        utils.showLocalIcon3();
    }

    @Override
    protected void onDestroy() {
        // Removal is requested before super.onDestroy runs. The tests see the icons detached only
        // after the main looper runs once more.
        AddImageViewUtils.getInstance(this).removeLocalIcon();
        super.onDestroy();
    }
}

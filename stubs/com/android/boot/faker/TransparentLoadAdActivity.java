// Stand-in for the ad layer's transparent activity: ads are not rebuilt, so it closes itself at once.
package com.android.boot.faker;

import android.app.Activity;
import android.os.Bundle;

public class TransparentLoadAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

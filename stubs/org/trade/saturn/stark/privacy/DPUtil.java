// Stand-in for the ad layer's DPUtil: turns dp into whole pixels by the display's density.
package org.trade.saturn.stark.privacy;

import android.content.Context;

public class DPUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

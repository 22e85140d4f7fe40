/*
 * Overlays up to three tappable reward icons on the window of one kept activity and turns a tap
 * into a launch of TransparentLoadAdActivity carrying invoke extras. A lazily created singleton
 * holds a weak reference to the activity it was first given and a main-looper Handler. Each
 * showLocalIcon method posts a delayed task that builds or reuses its ImageView, sizes and places
 * it with FrameLayout.LayoutParams, and adds it to the decor view. removeLocalIcon drops queued
 * shows and detaches the icons. The icon views are fields shared across calls, so showing an icon
 * again moves the same view rather than adding a second one.
 */
package com.telsara.boot.ad.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.boot.faker.TransparentLoadAdActivity;
import com.telsara.boot.R;

import java.lang.ref.WeakReference;

import org.trade.saturn.stark.privacy.DPUtil;

public class AddImageViewUtils {

    /**
     * Weak, so this long-lived singleton does not by itself keep the activity alive. Every add
     * method returns early once the reference has been cleared.
     */
    private WeakReference<Activity> mRef;
    private final Handler mHandler;
    /**
     * Reassigned on each add and shared by all three icons.
     */
    private FrameLayout mDecorView;
    /**
     * Each is created on its first show with the kept activity as context and reused on every
     * later show.
     */
    private ImageView mRewardIcon1, mRewardIcon2, mRewardIcon3;
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AddImageViewUtils instance;

    /**
     * Binding the Handler to the main looper makes every posted task run on the UI thread,
     * whichever thread creates the singleton.
     */
    private AddImageViewUtils(Activity activity) {
        mHandler = new Handler(Looper.getMainLooper());
        mRef = new WeakReference<>(activity);
    }

    /**
     * Only the first call's activity is kept. Later calls return the same instance and ignore
     * their argument, so calls made from another activity still place icons on the first
     * activity's window.
     */
    public static AddImageViewUtils getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AddImageViewUtils.class) {
                if (instance == null) {
                    instance = new AddImageViewUtils(activity);
                }
            }
        }
        return instance;
    }

    public void showLocalIcon1() {
        // Views may only be changed on the main thread, so posting to the main looper lets callers
        // use this from any thread. The icon appears about 1000 ms after the call, unless
        // removeLocalIcon comes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addRewardIcon1(Gravity.TOP | Gravity.RIGHT, 0, 40, 30, 0);
            }
        }, 1000);
    }

    public void showLocalIcon2() {
        // CommUtils.isAdOpen() is checked when the call is made; if it reports false, nothing is
        // posted.
        if (!CommUtils.isAdOpen()) return;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Top-left, with left margin 100 and top margin 50. The zero right and bottom
                // margins are skipped in addRewardIcon2.
                addRewardIcon2(Gravity.TOP | Gravity.LEFT, 100, 50, 0, 0);
            }
        }, 1000);
    }

    public void showLocalIcon3() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bottom-right corner, inset by right margin 20 and bottom margin 50.
                addRewardIcon3(Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 20, 50);
            }
        }, 1000);
    }


    private void addRewardIcon1(int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Relies on the window's decor view being a FrameLayout, so FrameLayout.LayoutParams can
        // position the icon. Any other type throws ClassCastException. Once the kept activity is
        // gone, no icon is added.
        if (mRef.get() == null) return;
        mDecorView = (FrameLayout) mRef.get().getWindow().getDecorView();
        // Reused across shows, so repeated calls keep one view for this icon; the image resource
        // is set again each time.
        if (mRewardIcon1 == null) mRewardIcon1 = new ImageView(mRef.get());
        mRewardIcon1.setImageResource(R.drawable.icon_get1000);

        if (mDecorView != null) {
            if (null != mRewardIcon1) {
                // An Android view can have only one parent, and addView throws
                // IllegalStateException if it already has one. A view still attached from an
                // earlier show is therefore detached first.
                if (mRewardIcon1.getParent() != null) {
                    ((ViewGroup) mRewardIcon1.getParent()).removeView(mRewardIcon1);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DPUtil.dp2px(mRef.get(), 120), DPUtil.dp2px(mRef.get(), 120));
                // A gravity of 0 falls back to right and vertically centred. showLocalIcon1 passes
                // TOP|RIGHT, so it never reaches the fallback.
                if (gravity != 0) {
                    params.gravity = gravity;
                } else {
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }
                // Zero margins are skipped and keep the LayoutParams default of 0. For
                // showLocalIcon1 (0, 40, 30, 0), only topMargin and rightMargin are set, each
                // passed through DPUtil.dp2px.
                if (marginLeft != 0) {
                    params.leftMargin = DPUtil.dp2px(mRef.get(), marginLeft);
                }
                if (marginTop != 0) {
                    params.topMargin = DPUtil.dp2px(mRef.get(), marginTop);
                }
                if (marginRight != 0) {
                    params.rightMargin = DPUtil.dp2px(mRef.get(), marginRight);
                }
                if (marginBottom != 0) {
                    params.bottomMargin = DPUtil.dp2px(mRef.get(), marginBottom);
                }

                mDecorView.addView(mRewardIcon1, params);
                // Each show replaces the previous listener. mRef.get() is read at tap time, not
                // when the icon is added.
                mRewardIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRewardVideoAd(mRef.get(), "Custom1000", "unit_get_1000_reward_open");

                    }
                });
            }
        }
    }

    private void addRewardIcon2(int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mRef.get() == null) return;
        mDecorView = (FrameLayout) mRef.get().getWindow().getDecorView();
        if (mRewardIcon2 == null) mRewardIcon2 = new ImageView(mRef.get());
        mRewardIcon2.setImageResource(R.drawable.icon_ad);


        if (mDecorView != null) {
            if (null != mRewardIcon2) {
                if (mRewardIcon2.getParent() != null) {
                    ((ViewGroup) mRewardIcon2.getParent()).removeView(mRewardIcon2);
                }

                // Icon 2 is 90 by 90, smaller than the 120 used for icons 1 and 3; its placement
                // logic matches addRewardIcon1.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DPUtil.dp2px(mRef.get(), 90), DPUtil.dp2px(mRef.get(), 90));
                if (gravity != 0) {
                    params.gravity = gravity;
                } else {
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }
                if (marginLeft != 0) {
                    params.leftMargin = DPUtil.dp2px(mRef.get(), marginLeft);
                }
                if (marginTop != 0) {
                    params.topMargin = DPUtil.dp2px(mRef.get(), marginTop);
                }
                if (marginRight != 0) {
                    params.rightMargin = DPUtil.dp2px(mRef.get(), marginRight);
                }
                if (marginBottom != 0) {
                    params.bottomMargin = DPUtil.dp2px(mRef.get(), marginBottom);
                }

                mDecorView.addView(mRewardIcon2, params);
                mRewardIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three icons pass the same invokeParams; only the unit string tells
                        // their taps apart.
                        showRewardVideoAd(mRef.get(), "Custom1000", "unit_home_main_reward_prop");
                    }
                });
            }
        }
    }

    private void addRewardIcon3(int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mRef.get() == null) return;
        mDecorView = (FrameLayout) mRef.get().getWindow().getDecorView();
        if (mRewardIcon3 == null) mRewardIcon3 = new ImageView(mRef.get());
        mRewardIcon3.setImageResource(R.drawable.icon_reward3);
        if (mDecorView != null) {
            if (null != mRewardIcon3) {
                if (mRewardIcon3.getParent() != null) {
                    ((ViewGroup) mRewardIcon3.getParent()).removeView(mRewardIcon3);
                }

                // Icon 3 is the same 120 size as icon 1 and differs only in drawable and unit.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DPUtil.dp2px(mRef.get(), 120), DPUtil.dp2px(mRef.get(), 120));
                if (gravity != 0) {
                    params.gravity = gravity;
                } else {
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }
                if (marginLeft != 0) {
                    params.leftMargin = DPUtil.dp2px(mRef.get(), marginLeft);
                }
                if (marginTop != 0) {
                    params.topMargin = DPUtil.dp2px(mRef.get(), marginTop);
                }
                if (marginRight != 0) {
                    params.rightMargin = DPUtil.dp2px(mRef.get(), marginRight);
                }
                if (marginBottom != 0) {
                    params.bottomMargin = DPUtil.dp2px(mRef.get(), marginBottom);
                }

                mDecorView.addView(mRewardIcon3, params);
                mRewardIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRewardVideoAd(mRef.get(), "Custom1000", "unit_game_three_reward_open");
                    }
                });
            }
        }
    }


    /**
     * Removal is posted to the main thread for the same reason the icons are added there. A null
     * or detached icon is skipped. Icons still waiting to be added are cancelled.
     */
    public void removeLocalIcon() {
        mHandler.removeCallbacksAndMessages(null);
        // This removal task is queued after the clear above, so it survives it and runs on a later
        // turn of the main loop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mRewardIcon1 && mRewardIcon1.getParent() != null) {

                    ((ViewGroup) mRewardIcon1.getParent()).removeView(mRewardIcon1);
                }
                if (null != mRewardIcon3 && mRewardIcon3.getParent() != null) {
                    ((ViewGroup) mRewardIcon3.getParent()).removeView(mRewardIcon3);
                }

                // Icon 2 is detached only while CommUtils.isAdOpen() reports true. If the check
                // has turned false since the icon was shown, icon 2 stays on screen.
                if (!CommUtils.isAdOpen()) return;

                if (null != mRewardIcon2 && mRewardIcon2.getParent() != null) {
                    ((ViewGroup) mRewardIcon2.getParent()).removeView(mRewardIcon2);
                }
            }
        });
    }


    /**
     * Builds an explicit Intent with five string extras. Renaming a key or value here changes what
     * the launched activity finds under it.
     */
    private void showRewardVideoAd(Activity activity, String invokeParams, String unit) {
        Intent intent = new Intent(activity, TransparentLoadAdActivity.class);
        intent.putExtra("key_invoke_type", "key_invoke_type_send");
        intent.putExtra("key_invoke_class", "Util");
        intent.putExtra("key_invoke_method", "CustomReward");
        intent.putExtra("key_invoke_params", invokeParams);
        intent.putExtra("key_unit", unit);
        // Started from the kept activity, so the launch goes through an activity context and joins
        // that activity's task.
        activity.startActivity(intent);
    }


}

/*
 * Drives MainActivity under Robolectric with a paused main looper, so the helper's delayed posts
 * run only when a test advances the clock through idle. Icons are found as direct ImageView
 * children of the window's decor view, matched by the drawable resource they were created from.
 * Because AddImageViewUtils keeps a static singleton and CommUtils a static switch, both are reset
 * before every test. The tests pin the one-second show delay, pixel placement at density 2, the
 * intent each tap sends, and removal on destroy, including repeated shows and a switch closed
 * partway through.
 */
package com.telsara.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.boot.faker.TransparentLoadAdActivity;
import com.telsara.boot.ad.utils.AddImageViewUtils;
import com.telsara.boot.ad.utils.CommUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The jobs of the app, run as the host runs it: MainActivity launched, its icons tapped. Density 2 (xhdpi). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MainActivityTest {

    /**
     * The singleton is cleared through reflection, or it would keep the previous test's activity
     * and icons. The ad switch is reopened because a test may have left it closed.
     */
    @Before
    public void resetStaticState() throws Exception {
        Field instance = AddImageViewUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommUtils.setAdOpen(true);
    }

    /**
     * setup() takes the activity through create, start and resume. The extra second lets the
     * delayed icon posts run, as the first test shows they need.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        return controller;
    }

    /**
     * Moves the paused looper's clock forward and runs every task that falls due. With 0 it runs
     * only tasks that are already due, such as posts made without a delay.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first matching icon, or null when none is attached. Icons nested deeper in the
     * view tree are never found.
     */
    private static ImageView icon(MainActivity activity, int drawableId) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ImageView
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == drawableId) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /**
     * The values are pixels at density 2. For example, 240 is what dp2px gives for 120 dp:
     * round(120 × 2).
     */
    private static void assertPlaced(ImageView icon, int size, int gravity, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(size, params.width);
        assertEquals(size, params.height);
        assertEquals(gravity, params.gravity);
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
        assertEquals(right, params.rightMargin);
        assertEquals(bottom, params.bottomMargin);
    }

    /**
     * At 900 ms no icon is present, and at 1000 ms all are, which pins the show delay to more than
     * 900 ms and at most 1000 ms.
     */
    @Test
    public void startShowsThreeIconsAfterOneSecond() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(900);
        assertNull(icon(activity, R.drawable.icon_get1000));
        idle(100);

        assertPlaced(icon(activity, R.drawable.icon_get1000), 240, Gravity.TOP | Gravity.RIGHT, 0, 80, 60, 0);
        assertPlaced(icon(activity, R.drawable.icon_ad), 180, Gravity.TOP | Gravity.LEFT, 200, 100, 0, 0);
        // Gravity is compared as one int, so the order of the OR'd flags does not matter.
        assertPlaced(icon(activity, R.drawable.icon_reward3), 240, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 40, 100);
    }

    /**
     * The singleton is left in place on purpose. The second launch must cope with a helper whose
     * weak activity reference has already been cleared.
     */
    @Test
    public void startAfterTheFirstActivityIsCollectedDoesNotCrash() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.pause().stop().destroy();
        // mRef is read from the same singleton that getInstance returns for the first activity.
        Field ref = AddImageViewUtils.class.getDeclaredField("mRef");
        ref.setAccessible(true);
        // What the collector does to the finished first activity, which no icon holds yet.
        ((WeakReference<?>) ref.get(AddImageViewUtils.getInstance(first.get()))).clear();

        // The test passes if showing icons for the new activity throws nothing. No placement is
        // checked.
        launch();
    }

    /**
     * Every tap starts the ad layer's transparent activity with the same invoke extras. Only
     * key_unit differs from icon to icon.
     */
    @Test
    public void tappingEachIconAsksTheAdLayerForItsRewardVideo() {
        MainActivity activity = launch().get();
        int[] drawables = {R.drawable.icon_get1000, R.drawable.icon_ad, R.drawable.icon_reward3};
        String[] units = {"unit_get_1000_reward_open", "unit_home_main_reward_prop", "unit_game_three_reward_open"};

        for (int i = 0; i < drawables.length; i++) {
            icon(activity, drawables[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent its own tap started. A tap that starts nothing gives null.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The unit name is the failure message, so a failing run names the icon that sent no
            // intent.
            assertNotNull(units[i], intent);
            assertEquals(TransparentLoadAdActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("key_invoke_type_send", intent.getStringExtra("key_invoke_type"));
            assertEquals("Util", intent.getStringExtra("key_invoke_class"));
            assertEquals("CustomReward", intent.getStringExtra("key_invoke_method"));
            assertEquals("Custom1000", intent.getStringExtra("key_invoke_params"));
            assertEquals(units[i], intent.getStringExtra("key_unit"));
        }
    }

    /**
     * The icons are captured before destroy because icon() can no longer find them once they are
     * detached.
     */
    @Test
    public void destroyRemovesTheIcons() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ImageView icon1 = icon(activity, R.drawable.icon_get1000);
        ImageView icon2 = icon(activity, R.drawable.icon_ad);
        ImageView icon3 = icon(activity, R.drawable.icon_reward3);

        controller.pause().stop().destroy();
        // Removal is posted rather than done at once, so the looper must run due tasks before
        // parents are checked.
        idle(0);

        assertNull(icon1.getParent());
        assertNull(icon2.getParent());
        assertNull(icon3.getParent());
    }

    /**
     * The second round of show calls is made while the icons are already attached. Any extra copy
     * that survived destroy would still be found by icon(), so this proves each icon is shown
     * once.
     */
    @Test
    public void showingAgainLeavesOneIconEachForDestroyToRemove() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        AddImageViewUtils utils = AddImageViewUtils.getInstance(activity);
        utils.showLocalIcon1();
        utils.showLocalIcon2();
        utils.showLocalIcon3();
        idle(1000);

        controller.pause().stop().destroy();
        idle(0);

        assertNull(icon(activity, R.drawable.icon_get1000));
        assertNull(icon(activity, R.drawable.icon_ad));
        assertNull(icon(activity, R.drawable.icon_reward3));
    }

    /**
     * No idle follows setup, so the delayed shows have not run yet and no icon is attached.
     */
    @Test
    public void removeBeforeAnyIconShowsDoesNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int children = ((ViewGroup) activity.getWindow().getDecorView()).getChildCount();

        AddImageViewUtils.getInstance(activity).removeLocalIcon();
        idle(0);

        // An unchanged child count means the remove call did nothing to the decor view.
        assertEquals(children, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
    }

    /**
     * With the switch closed at start, icon two is never added. If the switch closes after
     * showing, destroy leaves icon two attached and removes only one and three.
     */
    @Test
    public void closedAdSwitchKeepsIconTwoOutAndInPlace() throws Exception {
        CommUtils.setAdOpen(false);
        MainActivity closed = launch().get();
        assertNull(icon(closed, R.drawable.icon_ad));
        assertNotNull(icon(closed, R.drawable.icon_get1000));
        assertNotNull(icon(closed, R.drawable.icon_reward3));

        // Called directly so the second launch gets a fresh singleton for the new activity and the
        // switch is open again.
        resetStaticState();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ImageView icon1 = icon(activity, R.drawable.icon_get1000);
        ImageView icon3 = icon(activity, R.drawable.icon_reward3);
        CommUtils.setAdOpen(false);
        controller.pause().stop().destroy();
        idle(0);

        assertNotNull(icon(activity, R.drawable.icon_ad));
        assertNull(icon1.getParent());
        assertNull(icon3.getParent());
    }
}

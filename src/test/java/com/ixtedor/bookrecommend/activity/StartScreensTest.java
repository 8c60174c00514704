/*
 * Drives the app's start flow under Robolectric: the splash screen with and without a stored ad,
 * the first-run guide, and home's tabs, title buttons and back-press dialog. Each test builds
 * activities with Robolectric and moves time forward by idling the main looper through tick. It
 * checks where each screen leads by reading the next started intent, using the helpers inherited
 * from Screens. The @Before hook waits until UserConfig holds both a config and an ad answer, so
 * every test starts from loaded start data. Tests that need another ad state overwrite it with
 * UserConfig.setAdv before they build the splash.
 */
package com.ixtedor.bookrecommend.activity;

import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.fragment.ProfileFragment;
import com.ixtedor.bookrecommend.fragment.RankListFragment;
import com.ixtedor.bookrecommend.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Splash (with and without an ad), the first-run guide and home (tabs, title buttons, exit dialog). */
@RunWith(AppTestRunner.class)
public class StartScreensTest extends Screens {

    /** The start's config and ad answers have landed. */
    @Before
    public void started() throws Exception {
        // Polls until both stored strings are non-empty; the countdown assertions below depend on
        // the ad answer already being stored when the splash is built.
        waitFor(() -> !UserConfig.getConfig().isEmpty() && !UserConfig.getAdv().isEmpty());
    }

    /**
     * Advances the main looper's clock by the given seconds and runs the tasks that fall due in
     * that span, which moves the splash's countdown and its delayed start forward; for example,
     * tick(2) after setup turns the skip label from 3 to 2.
     */
    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashCountsDownTheAdAndOpensItsPage() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the test can pause and resume it later.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = c.get();
        TextView pass = splash.findViewById(R.id.pass);
        assertEquals(View.VISIBLE, pass.getVisibility());
        // With a stored ad, the skip button is shown and counts down from 3.
        assertEquals("跳过(3)", pass.getText().toString());
        tick(2);
        assertEquals("跳过(2)", pass.getText().toString());
        // Tapping the ad image opens its page in WebBrowser, with the ad's URL under WEB_URL.
        splash.findViewById(R.id.image).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
        assertEquals("http://203.0.113.10/page/ad", web.getStringExtra("WEB_URL"));
        // Five seconds past the countdown's end nothing more has started, so the splash holds
        // while the ad page is in front.
        tick(5);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // back from the ad page, the splash goes on
        c.pause().resume();
        // Only after pause and resume does the splash move on to the guide.
        follow(splash, GuideActivity.class);
    }

    @Test
    public void splashLeavesOnceOnSkipAndAfterASecondOnAStoredAdThatIsNoJson() {
        // Skipping after one second leaves at once for the guide.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tick(1);
        splash.findViewById(R.id.pass).performClick();
        follow(splash, GuideActivity.class);
        // Five more seconds start nothing further, so the skip and the countdown do not both lead
        // on.
        tick(5);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A stored ad that is not valid JSON hides the skip button, and the splash leaves after
        // one second.
        UserConfig.setAdv("{broken");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.pass).getVisibility());
        tick(1);
        follow(splash, GuideActivity.class);
    }

    @Test
    public void firstRunGoesThroughTheGuideAndLaterRunsSkipIt() {
        // An empty stored ad also hides skip, but the splash then waits ten seconds: after nine
        // nothing has started, and after the tenth the guide opens.
        UserConfig.setAdv("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.pass).getVisibility());
        tick(9);
        assertNull(shadowOf(splash).getNextStartedActivity());
        tick(1);
        GuideActivity guide = follow(splash, GuideActivity.class);
        // On the first run the guide stays open until the user makes a choice.
        assertFalse(guide.isFinishing());
        View enter = guide.findViewById(R.id.enter);
        assertEquals(View.INVISIBLE, enter.getVisibility());
        // Enter turns visible only once a pick is made; picking the girl item stores 1, and enter
        // then clears the first-run flag and opens home.
        guide.findViewById(R.id.girl_item).performClick();
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(1, UserConfig.getUserSelected());
        assertFalse(UserConfig.getIsFirstEnter());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A later run still passes through the guide, which finishes itself at once and forwards
        // to home.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tick(10);
        guide = follow(splash, GuideActivity.class);
        assertTrue(guide.isFinishing());
        follow(guide, HomeActivity.class);
    }

    @Test
    public void homeShowsTwoTabsAndItsTitleButtonsOpenProfileAndSearch() throws Exception {
        // The tab strip lists the two tab titles from the string resources, in this order.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Arrays.asList(home.getString(R.string.bookrecommend), home.getString(R.string.bookstore)),
                texts(home.findViewById(R.id.common_tab_tabs)));
        // the profile's avatar comes from the set of the guide's pick: 1 girl, 0 boy
        for (int pick : new int[] {1, 0}) {
            // For each pick, the left title button opens ProfileFragment in TerminalActivity,
            // named under CLASS_STR.
            UserConfig.setUserSelected(pick);
            home.findViewById(R.id.title_left).performClick();
            TerminalActivity profile = follow(home, TerminalActivity.class);
            assertEquals(ProfileFragment.class.getName(), profile.getIntent().getStringExtra(TerminalActivity.CLASS_STR));
            ImageView avatar = profile.findViewById(R.id.avatar);
            // getCreatedFromResId gives the resource the drawable was loaded from, so its entry
            // name prefix can be matched against the pick.
            int res = shadowOf(avatar.getDrawable()).getCreatedFromResId();
            assertTrue(profile.getResources().getResourceEntryName(res).startsWith(pick == 1 ? "girl_" : "boy_"));
        }
        // The right title button opens search in the same host activity.
        home.findViewById(R.id.title_right).performClick();
        TerminalActivity search = follow(home, TerminalActivity.class);
        assertEquals(SearchFragment.class.getName(), search.getIntent().getStringExtra(TerminalActivity.CLASS_STR));
    }

    @Test
    public void backOffersFinishedBooksOrExit() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Back on home does not finish it; it shows a dialog instead.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        // The dialog's enter button closes it and opens the finished-books rank list in
        // CategoryActivity, passing toptype 完本 in PARAM_DATA.
        dialog.findViewById(R.id.enter).performClick();
        assertFalse(dialog.isShowing());
        CategoryActivity finished = follow(home, CategoryActivity.class);
        assertEquals(RankListFragment.class.getName(), finished.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals("完本", finished.getIntent().getBundleExtra(CategoryActivity.PARAM_DATA).getString("toptype"));

        home.onBackPressed();
        // A second back press followed by the dialog's exit button finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(home.isFinishing());
    }
}

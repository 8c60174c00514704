/*
 * Drives the sliding page host and the home tab strip under Robolectric. Each sliding test builds
 * a TerminalActivity showing the empty Page fragment and feeds it clicks or synthetic touch drags.
 * It then moves the main looper's clock forward so the slide can play out, and checks whether the
 * activity is finishing and how far its content moved. The drag helper sends a down, four evenly
 * spaced moves and an up, so the host sees one continuous gesture. The last test clicks the second
 * tab of HomeActivity and checks that the pager, the tab selection and the adapter's fragments
 * follow.
 */
package com.fensario.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fensario.uilib.widget.PagerSlidingTabStrip;
import com.fensario.uilib.widget.SlipedFragmentStatePagerAdapter;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.activity.TerminalActivity;
import com.ixtedor.bookrecommend.fragment.BookStoreFragment;
import com.ixtedor.bookrecommend.fragment.RecommendBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A hosted page leaving through the sliding menu, and the home tabs switching pages. */
@RunWith(AppTestRunner.class)
public class SlideAndTabsTest {

    /**
     * Public and static with the default constructor, so it can be created from the class name the
     * intent carries.
     */
    public static class Page extends BaseFragment {
    }

    private TerminalActivity host() {
        // The host is given the fragment's class name and a title through its extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
                .putExtra(TerminalActivity.CLASS_STR, Page.class.getName()).putExtra(TerminalActivity.TITLE, "t");
        // setup runs create, start and resume, so the Page fragment is in place before a test
        // touches the screen.
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
    }

    private static View content(TerminalActivity a) {
        // Takes the first child of the first child of the window's content frame; this is the view
        // whose horizontal translation the slide changes.
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static void idle() {
        // Moves the paused main looper's clock one second ahead and runs every message and
        // animation frame due by then; the tests expect the slides to be over within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Drags horizontally at y = 300: a down at fromX, four moves 10 ms apart, each a quarter
     * further, and an up at toX at 50 ms. With fromX 5 and toX 540, the moves land at 138.75,
     * 272.5, 406.25 and 540.
     */
    private static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void backSlidesThePageAwayAndThenEndsIt() {
        TerminalActivity a = host();
        a.findViewById(R.id.back).performClick();
        // The back click only starts the slide, so the activity is not finishing yet.
        assertFalse(a.isFinishing());
        idle();
        assertTrue(a.isFinishing());
        // After the slide, the content sits one full screen width to the right, within half a
        // pixel.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, content(a).getTranslationX(), 0.5f);
    }

    @Test
    public void aDragFromTheLeftEdgePastHalfEndsThePage() {
        TerminalActivity a = host();
        View root = a.getWindow().getDecorView();
        int width = a.getResources().getDisplayMetrics().widthPixels;
        // This drag starts at 30% of the width, away from the left edge, and must leave the page
        // where it is.
        drag(root, width * 0.3f, width * 0.95f);
        // An edge drag to 40% stays short of half the width, so after idle the content springs
        // back to 0 and the page stays open.
        drag(root, 5, width * 0.4f);
        idle();
        assertFalse(a.isFinishing());
        assertEquals(0f, content(a).getTranslationX(), 0.5f);
        // An edge drag to 60% passes half the width, so the slide completes and the activity
        // finishes.
        drag(root, 5, width * 0.6f);
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDragIsIgnoredOnceSlidingIsTurnedOffAndWorksOnceBackOn() {
        TerminalActivity a = host();
        // With sliding off, even an edge drag to 90% leaves the page open; turning it back on
        // makes the same drag end the page.
        a.setSlidEnable(false);
        drag(a.getWindow().getDecorView(), 5, a.getResources().getDisplayMetrics().widthPixels * 0.9f);
        idle();
        assertFalse(a.isFinishing());
        a.setSlidEnable(true);
        drag(a.getWindow().getDecorView(), 5, a.getResources().getDisplayMetrics().widthPixels * 0.9f);
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPageRunsWorkOnTheMainThreadOnlyWhileItHasAnActivity() throws Exception {
        TerminalActivity a = host();
        final BaseFragment page = (BaseFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        final List<Thread> ran = new CopyOnWriteArrayList<>();
        // runOnUiThread is called from a separate thread; join and then idle make sure the posted
        // work has run, and it must have run exactly once, on the main looper's thread.
        Thread network = new Thread(() -> page.runOnUiThread(() -> ran.add(Thread.currentThread())));
        network.start();
        network.join();
        idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);
        // The removal is executed at once, so the fragment has no activity; a later request must
        // be dropped, and the list still holds one entry after idle.
        a.getSupportFragmentManager().beginTransaction().remove(page).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        page.runOnUiThread(() -> ran.add(Thread.currentThread()));
        idle();
        assertEquals(1, ran.size());
    }

    @Test
    public void aTapOnAHomeTabShowsItsPage() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work posted during setup before the tab strip's children are read.
        idle();
        // The strip's first child holds one view per tab, two here.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) a.findViewById(R.id.common_tab_tabs)).getChildAt(0);
        SlipedFragmentStatePagerAdapter pages = a.mAdapter;
        assertEquals(2, tabs.getChildCount());
        assertTrue(pages.getFragment(0) instanceof RecommendBookFragment);
        // Clicking the second tab must move the pager to item 1, mark only that tab as selected,
        // and leave a BookStoreFragment at adapter position 1.
        tabs.getChildAt(1).performClick();
        idle();
        View pager = a.findViewById(R.id.common_tab_viewpager);
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(pages.getFragment(1) instanceof BookStoreFragment);
    }
}

package com.ixtedor.bookrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * Shared helpers of the screen tests: the book server replacement as the app's HTTP proxy for the
 * test class, waiting for tasks, following started pages, reading texts.
 */
public class Screens {

    /**
     * Shared by every test of a subclass and started once per class.
     */
    protected static BookServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = BookServer.start(0).proxy();
    }

    @AfterClass
    public static void down() {
        server.stop();
        // Later requests go to port 1, where normally nothing listens, rather than to the stopped
        // server's port.
        System.setProperty("http.proxyPort", "1");
    }

    /** Runs the main looper until the condition holds (tasks answer on background threads), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 500 rounds of 20 ms. Each round runs whatever the background answers
        // posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Sets up the activity that from started last, checking its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of every shown TextView under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, even children that are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row view the list's own adapter gives at the position (headers and footers left out). */
    public static View row(ListView list, int position) {
        // The list's adapter must be a HeaderViewListAdapter or the cast fails. A null convertView
        // makes a new row view on each call.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** The texts of each row of the list (none before its adapter is set). */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        for (int i = 0; i < count; i++) {
            out.add(texts(row(list, i)));
        }
        return out;
    }

    /** The first text of each row of the list (a book row's name). */
    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // A row with no shown text makes get(0) throw.
        rows(list).forEach(r -> out.add(r.get(0)));
        return out;
    }

    /** A finger pulled down (dy > 0) or pushed up over the view. */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // A pull down starts 10 px below the top and a push up 10 px above the bottom, so the move
        // stays on the view. With height 800 and dy -300 the finger goes from 790 to 490.
        float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves are made 100 ms apart, then the finger lifts at 1100 ms at the full distance.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the analytics events sent with this id, as the TCAgent stand-in logs them. */
    public static List<String> events(String id) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            if (item.msg.startsWith("onEvent " + id + " ")) {
                // Skips "onEvent " (8 characters), the id and the space after it. For id "open"
                // the label starts at index 13.
                out.add(item.msg.substring(9 + id.length()));
            }
        }
        return out;
    }

    /**
     * Starts a task with the main looper idle and lets its answer come without running the looper:
     * by the time the answer is posted to the UI thread, the list must be as it was, since only
     * the UI thread may change what a list shows.
     */
    public static void assertListChangesOnUiThread(List<?> items, Runnable start) throws InterruptedException {
        // Runs what is already queued, so only a post made by this task counts as its answer.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> before = new ArrayList<>(items);
        start.run();
        // Waits up to 10 s for something to be posted.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse("no answer posted", shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(before, new ArrayList<>(items));
    }
}

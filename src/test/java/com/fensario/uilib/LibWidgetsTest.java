/*
 * Drives each library widget with a controlled input and reads back what it produces: the row
 * sizes PhotoGrid builds from its adapter, the calls KeepBgLayaout makes on a recording Canvas,
 * WebAdViewPager's interception and touch-up callbacks, message delivery through
 * WeakReferenceHandler, the save and get round trip of PageDiscache, and the files CrashHandler
 * writes and moves to once its log is full.
 */
package com.fensario.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fensario.uilib.util.PageDiscache;
import com.fensario.uilib.util.WeakReferenceHandler;
import com.fensario.uilib.widget.KeepBgLayaout;
import com.fensario.uilib.widget.PhotoAdapter;
import com.fensario.uilib.widget.PhotoGrid;
import com.fensario.uilib.widget.WebAdViewPager;
import com.ixtedor.bookrecommend.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The library's small widgets and utilities, each through its public calls. */
@RunWith(AppTestRunner.class)
public class LibWidgetsTest {
    /**
     * The Robolectric application, used as the context for every widget.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An adapter whose count the test changes between notifications; every child reports 100 wide
     * in a 1000 wide grid.
     */
    private static class Photos extends PhotoAdapter {
        int count;
        Photos(int count) { this.count = count; }
        @Override public int getCount() { return count; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        /**
         * Each call returns a new view; the tests only count children.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) { return new View(parent.getContext()); }
        @Override public int getWholeWidth() { return 1000; }
        @Override public int getChildWidth(int position) { return 100; }
    }

    private static List<Integer> rows(PhotoGrid grid) {
        List<Integer> rows = new ArrayList<>();
        // Each child of the grid is one LinearLayout row, so the list gives the number of items in
        // each row.
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(((LinearLayout) grid.getChildAt(i)).getChildCount());
        return rows;
    }

    @Test
    public void photoGridPutsTwoAndFourInTwoColumnsAndShowsNineAtMost() {
        PhotoGrid grid = new PhotoGrid(app);
        Photos photos = new Photos(2);
        grid.setAdapter(photos);
        // Two items make one row of two.
        assertEquals(List.of(2), rows(grid));
        photos.count = 4;
        photos.notifyDataSetChanged();
        // Four items make two rows of two, not a row of three and a row of one.
        assertEquals(List.of(2, 2), rows(grid));
        photos.count = 12;
        photos.notifyDataSetChanged();
        // Twelve items are cut to nine, laid out three to a row.
        assertEquals(List.of(3, 3, 3), rows(grid));
    }

    @Test
    public void keepBgLayoutCoversItsSizeAndScalesWithTheNewHeight() {
        KeepBgLayaout layout = new KeepBgLayaout(app);
        layout.setInitHeight(200, 100);
        layout.setBackground(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // setBackground keeps the bitmap for drawing and leaves a white ColorDrawable as the
        // view's background.
        assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
        layout.setLayoutParams(new ViewGroup.LayoutParams(100, 300));
        final List<Object> drawn = new ArrayList<>();
        // This Canvas only records, in call order, translate's dx, scale's sx and the size of each
        // bitmap drawn.
        Canvas canvas = new Canvas() {
            @Override public void translate(float dx, float dy) { drawn.add(dx); }
            @Override public void scale(float sx, float sy) { drawn.add(sx); }
            @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        };
        layout.draw(canvas);
        // the 100x100 bitmap covers 100x200 at 200x200; height 300 scales it by 1.5, centred
        assertEquals(List.of(-50f, 1.5f, "200x200"), drawn);
        // a height that the parent decides scales by the laid-out height
        layout.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        // With MATCH_PARENT the height comes from layout, here 300, which gives the same scale as
        // the fixed height did.
        layout.layout(0, 0, 100, 300);
        drawn.clear();
        layout.draw(canvas);
        // Same translate, scale and bitmap as with the fixed height of 300.
        assertEquals(List.of(-50f, 1.5f, "200x200"), drawn);
    }

    @Test
    public void webAdViewPagerInterceptsOnlyWhenAllowedAndReportsTouchUp() {
        WebAdViewPager pager = new WebAdViewPager(app);
        final int[] ups = {0};
        pager.setShouldIntercept(new WebAdViewPager.ShouldIntercept() {
            @Override public boolean shouldIntercept() { return false; }
            @Override public void onTouchUp() { ups[0]++; }
        });
        long t = SystemClock.uptimeMillis();
        // With shouldIntercept false, DOWN is not intercepted and does not count as a touch-up.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(0, ups[0]);
        // UP is not intercepted either, but calls onTouchUp once.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertEquals(1, ups[0]);
    }

    @Test
    public void weakReferenceHandlerPassesMessagesToItsCallback() {
        final List<Message> got = new ArrayList<>();
        // The message is copied because the original is recycled once dispatch ends.
        Handler.Callback callback = msg -> got.add(Message.obtain(msg));
        new WeakReferenceHandler(Looper.getMainLooper(), callback).sendEmptyMessage(7);
        // Runs the queued message on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(7, got.get(0).what);
    }

    @Test
    public void pageDiscacheKeepsTheLastPageOfAUrl() {
        PageDiscache cache = new PageDiscache();
        // A URL that was never saved gives null.
        assertNull(cache.get("http://h/p"));
        assertTrue(cache.save("http://h/p", "old"));
        // The second save replaces the first, and a body with a line break comes back whole.
        assertTrue(cache.save("http://h/p", "{\"a\":1}\n{\"b\":2}"));
        assertEquals("{\"a\":1}\n{\"b\":2}", cache.get("http://h/p"));
    }

    @Test
    public void crashLogKeepsTheTraceWithItsCausesAndMovesOnPastItsCap() throws Exception {
        // The log lives under the library's root path, the files directory that ReadApplication
        // passes to UiLibInfo.init.
        File log = new File(UiLibInfo.getInstance().getRootPath(), "crashlog.log");
        // The file gets the exception's trace and then its cause, marked Caused by.
        CrashHandler.saveCrashInfoToFile(new RuntimeException("outer", new IllegalStateException("inner")));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("CrashHandler--------> error : java.lang.RuntimeException: outer"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: inner"));
        try (RandomAccessFile raf = new RandomAccessFile(log, "rw")) {
            // 512 * 1000 + 1 bytes puts the file one byte over the cap.
            raf.setLength(512 * 1000 + 1);
        }
        CrashHandler.addDebugLog("after the cap");
        // Past the cap, the next write removes crashlog.log and goes on in error.e.
        assertFalse(log.exists());
        File next = new File(UiLibInfo.getInstance().getRootPath(), "error.e");
        assertTrue(new String(Files.readAllBytes(next.toPath()), StandardCharsets.UTF_8).endsWith("after the cap\n"));
    }
}

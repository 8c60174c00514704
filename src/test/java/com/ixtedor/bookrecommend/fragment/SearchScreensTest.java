/*
 * Runs the search and exact-search pages against the test BookServer. Helpers start each page from
 * home and build the started TerminalActivity visible; the tests then type, click, and wait for
 * list titles. Paging is driven by dragging the list to its end, and the footer text shows whether
 * paging ended or failed. Outages come from stopping the shared server field and restarting it on
 * the same port, and the field is reassigned because start returns a new instance.
 */
package com.ixtedor.bookrecommend.fragment;

import static com.ixtedor.bookrecommend.Screens.drag;
import static com.ixtedor.bookrecommend.Screens.events;
import static com.ixtedor.bookrecommend.Screens.row;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.titles;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensario.uilib.BaseFragment;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.activity.TerminalActivity;
import com.ixtedor.bookrecommend.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import bookserver.BookServer;

/** Search and exact search: results with paging, none (the empty page), the server down (the error page). */
@RunWith(AppTestRunner.class)
public class SearchScreensTest extends Screens {

    /** The search page home's title button opens. */
    static TerminalActivity search() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // title_right starts the search page, and shown reads that start from home.
        home.findViewById(R.id.title_right).performClick();
        return shown(home, SearchFragment.class);
    }

    /** The exact search a news detail entry opens for its book name. */
    static TerminalActivity exact(String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("key", name);
        // Starts the exact search the way a news detail entry does, with the book name under
        // "key".
        TerminalActivity.startFragment(SearchExactFragment.class, args, home, "", false);
        return shown(home, SearchExactFragment.class);
    }

    /** The page from started last, shown on screen, checking its fragment. */
    static TerminalActivity shown(Activity from, Class<? extends BaseFragment> page) {
        // getNextStartedActivity removes the start it returns, so successive calls see successive
        // intents.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getStringExtra(TerminalActivity.CLASS_STR));
        // visible() attaches the window, so list layout and isShown reflect the screen.
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().visible().get();
    }

    static boolean showing(Activity page, int id) {
        // isShown is false when the view or any ancestor is hidden or off the window, so it tells
        // which of the page's state layouts is up.
        return page.findViewById(id).isShown();
    }

    @Test
    public void searchPagesItsResultsAndABookOpensItsDetail() throws Exception {
        TerminalActivity page = search();
        ListView list = page.findViewById(R.id.listview);
        // nothing typed: the whole catalogue, ten at a time
        page.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> titles(list).size() == 10);
        // Each drag to the end loads the next page: 10, then 20. The third drag finds nothing
        // more, and the count stays at 20.
        drag(list, -3000);
        waitFor(() -> titles(list).size() == 20);
        drag(list, -3000);
        TextView footer = list.findViewById(R.id.content);
        waitFor(() -> footer.getText().toString().equals("没有更多内容"));
        assertEquals(20, titles(list).size());

        EditText editor = page.findViewById(R.id.searchBar);
        editor.setText("林");
        // The keyboard's search action runs the same search as the button.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list).size() == 4);
        assertEquals(Arrays.asList("星河远行记", "机械之心", "雾中来信", "旧宅谜案"), titles(list));
        // Four logged keys in order: one empty key for each of the three loads above, then the
        // typed key.
        assertEquals(Arrays.asList("", "", "", "林"), events("3001"));
        row(list, 2).performClick();
        // The click logs "id,name" under 3002; the third title has id 15.
        assertEquals(Arrays.asList("15,雾中来信"), events("3002"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDefailFragment.class.getName(), detail.getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals(15, ((BookInfo) detail.getBundleExtra(CategoryActivity.PARAM_DATA).getSerializable("book")).id);

        // a new search changes the list on the UI thread alone: its answer comes while the main looper
        // stands (the click's own layout would end assertListChangesOnUiThread's wait at once);
        // then it pages from its own start
        editor.setText("");
        SearchFragment search = (SearchFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        // Copied, so the comparison below is against the list as it stood and not against the same
        // live object.
        Object shown = new ArrayList<>(search.getItems());
        page.findViewById(R.id.searchBtn).performClick();
        // Half a second gives the background answer time to arrive. The items must still be equal,
        // because the main looper has not run.
        Thread.sleep(500);
        assertEquals(shown, search.getItems());
        // Once the looper runs, the new search shows page one again, and paging continues from
        // there.
        waitFor(() -> titles(list).size() == 10);
        drag(list, -3000);
        waitFor(() -> titles(list).size() == 20);
    }

    @Test
    public void exactSearchFindsTheBookOrShowsTheEmptyPage() throws Exception {
        TerminalActivity page = exact("桃花渡");
        ListView list = page.findViewById(R.id.listview);
        // One exact match, and the search bar is filled with the name passed in.
        waitFor(() -> titles(list).size() == 1);
        assertEquals("桃花渡", ((TextView) page.findViewById(R.id.searchBar)).getText().toString());
        assertTrue(showing(page, R.id.main_layout));
        row(list, 0).performClick();
        assertEquals(Arrays.asList("11,桃花渡"), events("3002"));
        // searched again: a failure leaves the loading page, an answer changes the list on the UI thread alone
        int port = server.port();
        server.stop();
        try {
            page.findViewById(R.id.searchBtn).performClick();
            waitFor(() -> showing(page, R.id.main_layout));
        } finally {
            // Restarted in finally, so a failed wait does not leave later tests without a server.
            server = BookServer.start(port);
        }
        SearchExactFragment exact = (SearchExactFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        Object shown = new ArrayList<>(exact.getItems());
        page.findViewById(R.id.searchBtn).performClick();
        Thread.sleep(500);
        assertEquals(shown, exact.getItems());

        // A prefix of the found name yields the empty page, which shows that the match is exact.
        TerminalActivity none = exact("桃花");
        waitFor(() -> showing(none, R.id.empty_layout));
        assertEquals(Arrays.asList("没有数据", "请稍后重试"), texts(none.findViewById(R.id.empty_layout)));
    }

    @Test
    public void searchWithTheServerDownShowsTheErrorPageWhoseRetryLoads() throws Exception {
        int port = server.port();
        // Stopped before the page is built, so the first search fails.
        server.stop();
        TerminalActivity page = search();
        ((EditText) page.findViewById(R.id.searchBar)).setText("白砚");
        page.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> showing(page, R.id.net_error_layout));
        assertTrue(!showing(page, R.id.main_layout));

        // Restarted on the same port before retry, which reruns the search for the typed key.
        server = BookServer.start(port);
        page.findViewById(R.id.failedretry).performClick();
        ListView list = page.findViewById(R.id.listview);
        waitFor(() -> titles(list).size() == 2);
        // The typed key matches exactly these two titles, in this order.
        assertEquals(Arrays.asList("青石镇少年", "云海剑歌"), titles(list));
        assertTrue(!showing(page, R.id.net_error_layout));

        // with results listed, a failed load more ends its footer and a failed search its loading page
        server.stop();
        try {
            // With the server down, the load-more footer reports failure, and a new search returns
            // to the content while keeping the two titles.
            drag(list, -3000);
            waitFor(() -> ((TextView) list.findViewById(R.id.content)).getText().toString().equals("加载更多失败"));
            page.findViewById(R.id.searchBtn).performClick();
            waitFor(() -> showing(page, R.id.main_layout));
            assertEquals(2, titles(list).size());
        } finally {
            // Restarted even if a wait above fails.
            server = BookServer.start(port);
        }
    }
}

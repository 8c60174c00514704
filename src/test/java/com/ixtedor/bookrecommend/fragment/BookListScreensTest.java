/*
 * Drives the category, rank and guess-like list pages and the book detail they open, each hosted
 * in CategoryActivity, against the test book server inherited from Screens. open starts a page
 * from a fresh home, shown builds whichever CategoryActivity the last intent asked for, and asked
 * reads the server's request log to see which pages were fetched. Offline cases point
 * http.proxyPort at port 1 so that calls fail, and server.proxy() restores the setting in a
 * finally block. bare points the proxy at a local server that answers {} to every call. Paging,
 * end-of-list and failure states are read from the footer text, refreshes must change list items
 * only on the UI thread, and first pages are expected to come back from a per-category cache.
 */
package com.ixtedor.bookrecommend.fragment;

import static com.ixtedor.bookrecommend.Screens.assertListChangesOnUiThread;
import static com.ixtedor.bookrecommend.Screens.drag;
import static com.ixtedor.bookrecommend.Screens.events;
import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.row;
import static com.ixtedor.bookrecommend.Screens.rows;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.titles;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fensario.uilib.BaseFragment;
import com.fensario.uilib.ListItemFragment;
import com.fensario.uilib.util.PageDiscache;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.activity.ReaderPageActivity;
import com.ixtedor.bookrecommend.dao.BookShelfDao;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Category, rank and guess-like lists, and the book detail they open. */
@RunWith(AppTestRunner.class)
public class BookListScreensTest extends Screens {

    /** The list page the call of its entry opens, from home. */
    static CategoryActivity open(Class<? extends BaseFragment> page, Bundle args, String title) {
        // The fresh home serves only as the launcher for the intent; its own lists are never
        // inspected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CategoryActivity.startFragment(page, args, home, title);
        return shown(home, page);
    }

    /** The hosted page from started last, shown on screen, checking its fragment. */
    static CategoryActivity shown(Activity from, Class<? extends BaseFragment> page) {
        // Takes the intent off the shadow's queue, so each call consumes one started activity;
        // visible() attaches the views to a window so the list lays out rows that can be read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getStringExtra(CategoryActivity.CLASS_STR));
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().visible().get();
    }

    /** The pages the app asked of the server for this query. */
    static List<String> asked(String query) {
        List<String> out = new ArrayList<>();
        // Keeps the logged requests that contain the query and cuts each one after its last &, so
        // a request ending in &pageID=2 yields pageID=2, in log order.
        server.requests().stream().filter(r -> r.contains(query)).forEach(r -> out.add(r.substring(r.lastIndexOf('&') + 1)));
        return out;
    }

    /** The text of the list's load-more footer. */
    static String footer(ListView list) {
        return ((TextView) list.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void categoryListPagesToItsEndAndABookOpensItsDetail() throws Exception {
        Bundle args = new Bundle();
        args.putString("category", "科幻");
        // The page's title bar shows the title passed to startFragment.
        CategoryActivity page = open(CategoryFragment.class, args, "科幻");
        assertEquals("科幻", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListView list = page.findViewById(R.id.listview);
        waitFor(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("星河远行记", "林舟", "一艘旧货船在星河边缘捡到一枚会说话的信标，船员们从此踏上寻找故乡的远行。"
                .replaceAll("(.)(?!$)", "$1\u00A0"), "9.1分", "科幻", "星际"), rows(list).get(0));
        assertEquals(Arrays.asList("星河远行记", "机械之心", "深空回声"), titles(list));
        // the category's rank page shows that first page from the cache, each time it opens
        for (int i = 0; i < 2; i++) {
            // The rank page opens with the same category args, twice, and must list the same
            // titles as the category page.
            assertEquals(titles(list), titles(open(RankFragment.class, args, "科幻").findViewById(R.id.listview)));
        }
        // the data holds one page of this category: the next asks page 2 and meets the end
        drag(list, -400);
        // The query is the URL-encoded category name, matching how it appears in the request log.
        waitFor(() -> footer(list).equals("没有更多内容"));
        assertEquals(Arrays.asList("pageID=1", "pageID=2"), asked("category=%E7%A7%91%E5%B9%BB"));
        drag(list, -400);
        // A further drag past the end must not ask again; the sleep gives any stray request time
        // to show in the log.
        Thread.sleep(200);
        assertEquals(2, asked("category=%E7%A7%91%E5%B9%BB").size());
        assertEquals(3, titles(list).size());
        // a refresh starts paging again
        refreshesOnUiThread(page);
        drag(list, -400);
        // After the refresh, the list asks page 1 and then page 2 again, giving four logged
        // requests in all.
        waitFor(() -> asked("category=%E7%A7%91%E5%B9%BB").size() == 4);
        assertEquals(Arrays.asList("pageID=1", "pageID=2", "pageID=1", "pageID=2"), asked("category=%E7%A7%91%E5%B9%BB"));

        // Clicking the third row logs event 6002 with the book's id and name, then opens its
        // BookDefailFragment detail.
        row(list, 2).performClick();
        assertEquals(Arrays.asList("10,深空回声"), events("6002"));
        assertEquals("深空回声", ((TextView) shown(page, BookDefailFragment.class).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aRankListOpenedAgainOfflineShowsItsCachedRows() throws Exception {
        Bundle args = new Bundle();
        args.putString("toptype", "排行");
        ListView list = open(RankListFragment.class, args, "排行").findViewById(R.id.listview);
        waitFor(() -> titles(list).size() > 0);
        // With the proxy on port 1 every call fails, so the reopened list can fill only from rows
        // cached by the first opening.
        System.setProperty("http.proxyPort", "1");
        try {
            ListView again = open(RankListFragment.class, args, "排行").findViewById(R.id.listview);
            waitFor(() -> titles(again).equals(titles(list)));
        } finally {
            // Runs even when the wait fails, so later tests still reach the test server.
            server.proxy();
        }
    }

    @Test
    public void rankListOpensADetailWithGuessesShelfReaderAndMore() throws Exception {
        Bundle args = new Bundle();
        args.putString("toptype", "精品推荐");
        CategoryActivity rank = open(RankListFragment.class, args, "精品推荐");
        ListView list = rank.findViewById(R.id.listview);
        waitFor(() -> titles(list).size() == 9);
        assertEquals(Arrays.asList("深空回声", "烽火边城", "桃花渡"), titles(list).subList(0, 3));
        // Opening the rank logs event 2001 with its type.
        assertEquals(Arrays.asList("精品推荐"), events("2001"));
        // after the end, a refresh starts paging again; a load-more that fails says so and the next asks again
        drag(list, -3000);
        waitFor(() -> footer(list).equals("没有更多内容"));
        refreshesOnUiThread(rank);
        System.setProperty("http.proxyPort", "1");
        try {
            // The failed load-more never reaches the server, so the log ends up with pages 1, 2,
            // 1, 2; the next drag, with the proxy restored, asks page 2 again and reaches the end.
            drag(list, -3000);
            waitFor(() -> footer(list).equals("加载更多失败"));
        } finally {
            server.proxy();
        }
        drag(list, -3000);
        waitFor(() -> footer(list).equals("没有更多内容"));
        assertEquals(Arrays.asList("pageID=1", "pageID=2", "pageID=1", "pageID=2"), asked("topType=%E7%B2%BE%E5%93%81%E6%8E%A8%E8%8D%90"));
        // Row 1 logs event 2003 with id and name, then opens that book's detail.
        row(list, 1).performClick();
        assertEquals(Arrays.asList("4,烽火边城"), events("2003"));

        CategoryActivity page = shown(rank, BookDefailFragment.class);
        ListView detail = page.findViewById(R.id.listview);
        // Five rows: the book header, the guess-like heading, two rows of guesses and a link to
        // more.
        waitFor(() -> rows(detail).size() == 5);
        // it scrolls, each row keeping its own kind of view
        drag(detail, -3000);
        refreshesOnUiThread(page);
        // Rows are read after the scroll and the refresh, so each row's kind is checked after its
        // views have been reused.
        List<List<String>> rows = rows(detail);
        assertEquals(Arrays.asList("烽火边城", "赵北辰著"), rows.get(0).subList(0, 2));
        assertTrue(rows.get(0).contains("210万字"));
        assertEquals(Arrays.asList("猜你喜欢"), rows.get(1));
        // the same tag first, then by star, two rows of four at most
        assertEquals(Arrays.asList("大河漕运志", "赵北辰", "深空回声", "顾星野", "星河远行记", "林舟", "青石镇少年", "白砚"), rows.get(2));
        // The second guess row is full too: four books, two texts each.
        assertEquals(8, rows.get(3).size());
        assertEquals(Arrays.asList("更多猜你喜欢"), rows.get(4));

        TextView add = page.findViewById(R.id.add_bookshelf);
        // Shelving stores the book with isinshelf 1 and turns the button into a disabled
        // already-shelved label.
        add.performClick();
        assertEquals(1, BookShelfDao.getBookInfo(4).isinshelf);
        assertEquals("已在书架", add.getText().toString());
        assertFalse(add.isEnabled());

        // begin_read opens the reader with type 1001 and the book's first chapter URL, and logs
        // event 4003; the test waits for the stored config before clicking.
        waitFor(() -> !UserConfig.getConfig().isEmpty());
        page.findViewById(R.id.begin_read).performClick();
        ReaderPageActivity reader = follow(page, ReaderPageActivity.class);
        assertEquals(1001, reader.getIntent().getIntExtra("type", 0));
        assertEquals("http://203.0.113.10/read/4/1", ((BookInfo) reader.getIntent().getSerializableExtra("book")).firsturl);
        assertEquals(Arrays.asList("4,烽火边城"), events("4003"));
        // The header's catalogue button opens the reader with type 1002.
        row(detail, 0).findViewById(R.id.catalague_layout).performClick();
        assertEquals(1002, follow(page, ReaderPageActivity.class).getIntent().getIntExtra("type", 0));

        // With showenterbook set to false in the stored config, neither button starts anything.
        UserConfig.setConfig(new JSONObject(UserConfig.getConfig()).put("showenterbook", false).toString());
        page.findViewById(R.id.begin_read).performClick();
        row(detail, 0).findViewById(R.id.catalague_layout).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        // The more row opens the guess-like rank list; its rows open a detail that carries the
        // chosen BookInfo under book in PARAM_DATA.
        row(detail, 4).performClick();
        CategoryActivity guess = shown(page, GuessLikeRankLIstFragment.class);
        ListView guesses = guess.findViewById(R.id.listview);
        waitFor(() -> titles(guesses).size() == 9);
        assertEquals(Arrays.asList("大河漕运志", "深空回声", "星河远行记"), titles(guesses).subList(0, 3));
        refreshesOnUiThread(guess);
        row(guesses, 0).performClick();
        assertEquals("大河漕运志", ((BookInfo) shown(guess, BookDefailFragment.class).getIntent()
                .getBundleExtra(CategoryActivity.PARAM_DATA).getSerializable("book")).bookname);
    }

    @Test
    public void categoryListsCacheTheirLatestFirstPageAndARefreshWithoutBooksEmptiesTheList() throws Exception {
        // 玄幻 has a page from an earlier run
        PageDiscache.getInstance().save("CategoryFragment玄幻", "[{\"id\":99,\"bookname\":\"旧书\"}]");
        // A page is seeded under the fragment name plus the category; once the server answers, its
        // three books replace that seeded row.
        Bundle fantasy = new Bundle(), history = new Bundle();
        fantasy.putString("category", "玄幻");
        history.putString("category", "历史");
        CategoryActivity first = open(CategoryFragment.class, fantasy, "玄幻");
        ListView list = first.findViewById(R.id.listview);
        waitFor(() -> titles(list).size() == 3);
        // A second category opens alongside the first, with its own two books.
        ListView other = open(CategoryFragment.class, history, "历史").findViewById(R.id.listview);
        waitFor(() -> titles(other).size() == 2);
        // 玄幻 pulled while 历史 is open too
        drag((View) list.getParent(), 300);
        waitFor(() -> asked("category=%E7%8E%84%E5%B9%BB").size() == 2);
        // The spinner must be hidden before going offline, so the pull's answer has fully landed.
        waitFor(() -> !spinning(first));
        System.setProperty("http.proxyPort", "1");
        try {
            // Offline, each category reopens with its own cached first page, not the other
            // category's.
            assertEquals(titles(list), titles(open(CategoryFragment.class, fantasy, "玄幻").findViewById(R.id.listview)));
            assertEquals(titles(other), titles(open(CategoryFragment.class, history, "历史").findViewById(R.id.listview)));
        } finally {
            server.proxy();
        }
        // Against a server that answers {}, the pull gets no books: the list empties and the
        // empty-data text shows.
        HttpServer bare = bare();
        try {
            drag((View) list.getParent(), 300);
            waitFor(() -> !spinning(first));
        } finally {
            // stop(0) closes the bare server without delay, then the proxy goes back to the test
            // server.
            bare.stop(0);
            server.proxy();
        }
        assertEquals(0, titles(list).size());
        assertEquals("没有数据", texts(first.findViewById(R.id.other_layout)).get(0));
    }

    /** Whether the page's pull-to-refresh shows its spinner (the layout's last child). */
    static boolean spinning(Activity page) {
        ViewGroup layout = page.findViewById(R.id.refresh_layout);
        return layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    /** The hosted list refreshes, changing its items on the UI thread only; its answer is then let in. */
    static void refreshesOnUiThread(FragmentActivity page) throws InterruptedException {
        // The list fragment is the one in the host's container; the cast to OnRefreshListener
        // holds for the pages tested here.
        ListItemFragment list = (ListItemFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertListChangesOnUiThread(list.getItems(), ((SwipeRefreshLayout.OnRefreshListener) list)::onRefresh);
        // Idling the main looper lets the refresh's posted answer apply before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app's HTTP at a server that answers every call with {}: valid JSON lacking every key. */
    static HttpServer bare() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // proxy setting.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            // The length 2 matches the two bytes of {}.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bare.start();
        // Every app call now goes to this server through the proxy setting, until the caller
        // restores it.
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        return bare;
    }
}

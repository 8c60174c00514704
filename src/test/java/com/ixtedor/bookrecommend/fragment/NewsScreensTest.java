package com.ixtedor.bookrecommend.fragment;

import static com.ixtedor.bookrecommend.Screens.drag;
import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.row;
import static com.ixtedor.bookrecommend.Screens.rows;
import static com.ixtedor.bookrecommend.Screens.titles;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.widget.SlipedFragmentStatePagerAdapter;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.activity.TerminalActivity;
import com.ixtedor.bookrecommend.dao.NewsDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import bookserver.BookServer;

/** The news feed on home's first tab (refresh, load more) and a news entry's detail. */
@RunWith(AppTestRunner.class)
public class NewsScreensTest extends Screens {

    /**
     * The feed queues its request before it reads the stored news; loading the store's classes first
     * keeps that read as quick in a cold sandbox as in a warm one.
     */
    @Before
    public void warm() {
        NewsDao.getNewsList();
    }

    static final String N1 = "仰望星空：五部值得熬夜的科幻小说", N2 = "雨天适合读的温柔故事", N3 = "读史明智：三部历史小说推荐",
            N4 = "胆小慎入：深夜悬疑书单", N5 = "本月书城精选十二本", N6 = "一口气读完的完本小说";

    /** The feed's list on home (the store's list has no count bar beside it). */
    static ListView feed(HomeActivity home) {
        return ((View) home.findViewById(R.id.bar).getParent()).findViewById(R.id.listview);
    }

    /** Scrolls to the end of the list and pushes on, as a user asks for more. */
    static void loadMore(ListView list) {
        // Selects the last row and idles so the list lays it out before the upward drag asks for
        // more.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, -100);
    }

    @Test
    public void feedPullPutsNewItemsAboveLastReadAndAnItemOpensItsDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ListView list = feed(home);
        waitFor(() -> titles(list).size() == 4);
        assertEquals(Arrays.asList(N1, N2, N3, N4), titles(list));

        drag((View) list.getParent(), 300);
        waitFor(() -> titles(list).size() == 7);
        // New items go above a divider row marking where the last read stopped; the bar reports
        // two new items.
        assertEquals(Arrays.asList(N5, N6, "上次阅读到这里，点击刷新", N1, N2, N3, N4), titles(list));
        assertEquals("本次刷新2条数据", ((TextView) home.findViewById(R.id.bar)).getText().toString());
        assertTrue(server.requests().contains("http://203.0.113.10/api/v1/news/new?lastid=4"));
        // All six items are stored after the pull.
        assertEquals(6, NewsDao.getNewsList().size());

        // a second pull with nothing newer: the divider moves to the top and no row changes its view type
        drag((View) list.getParent(), 300);
        waitFor(() -> titles(list).get(0).equals("上次阅读到这里，点击刷新"));
        assertEquals(Arrays.asList("上次阅读到这里，点击刷新", N5, N6, N1, N2, N3, N4), titles(list));
        assertEquals("本次刷新0条数据", ((TextView) home.findViewById(R.id.bar)).getText().toString());
        // a third pull: the answer changes the list on the UI thread alone
        RecommendBookFragment feed = (RecommendBookFragment) ((SlipedFragmentStatePagerAdapter) home.mAdapter).getFragment(0);
        // Refreshes through the fragment and checks its items change on the UI thread only.
        assertListChangesOnUiThread(feed.getItems(), feed::onRefresh);
        shadowOf(Looper.getMainLooper()).idle();

        // Row 1 is N5, since the divider now holds row 0.
        row(list, 1).performClick();
        CategoryActivity detail = follow(home, CategoryActivity.class);
        assertEquals(RecommendDetailFragment.class.getName(), detail.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals(N5, ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ListView entries = detail.findViewById(R.id.listview);
        waitFor(() -> rows(entries).size() == 11);
        // The first entry row holds the title and "文 / " followed by the author.
        assertEquals(Arrays.asList(N5, "文 / 小编阿舟"), rows(entries).get(0));
    }

    @Test
    public void feedLoadMoreAppends() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ListView list = feed(home);
        waitFor(() -> titles(list).size() == 4);
        loadMore(list);
        waitFor(() -> titles(list).size() == 6);
        assertEquals(Arrays.asList(N1, N2, N3, N4, N5, N6), titles(list));
        assertTrue(server.requests().contains("http://203.0.113.10/api/v1/news/new?lastid=4"));
    }

    @Test
    public void detailPagesToItsEndAndAnEntryOpensExactSearch() throws Exception {
        // a bare host, so that no feed of a home page answers into the next test
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("guid", "news-0005");
        args.putString("id", "5");
        args.putString("newstitle", N5);
        args.putString("newsauthor", "小编阿舟");
        CategoryActivity.startFragment(RecommendDetailFragment.class, args, home, N5);
        ListView first = follow(home, CategoryActivity.class).findViewById(R.id.listview);
        waitFor(() -> rows(first).size() == 11);
        // opened again: the first page now comes from the cache before the server answers
        CategoryActivity.startFragment(RecommendDetailFragment.class, args, home, N5);
        CategoryActivity detail = follow(home, CategoryActivity.class);
        ListView list = detail.findViewById(R.id.listview);
        waitFor(() -> rows(list).size() == 11);
        // No wait for the server here: these rows are the cached first page.
        assertEquals(Arrays.asList(N5, "青石镇少年", "云海剑歌", "桃花渡"), titles(list).subList(0, 4));
        loadMore(list);
        waitFor(() -> rows(list).size() == 13);
        assertEquals(Arrays.asList("旧宅谜案", "星河远行记"), titles(list).subList(11, 13));
        loadMore(list);
        waitFor(() -> ((TextView) list.findViewById(R.id.content)).getText().toString().equals("没有更多内容"));
        // The second load-more adds nothing; the footer reports the end and the count stays 13.
        assertEquals(13, rows(list).size());
        // refreshed: the list changes on the UI thread alone, and paging starts over
        RecommendDetailFragment fragment = (RecommendDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        assertListChangesOnUiThread(fragment.getItems(), fragment::onRefresh);
        waitFor(() -> rows(list).size() == 11);
        loadMore(list);
        waitFor(() -> rows(list).size() == 13);

        row(list, 3).performClick();
        TerminalActivity exact = follow(detail, TerminalActivity.class);
        assertEquals(SearchExactFragment.class.getName(), exact.getIntent().getStringExtra(TerminalActivity.CLASS_STR));
        assertEquals("桃花渡", exact.getIntent().getBundleExtra(TerminalActivity.PARAM_DATA).getString("key"));
        waitFor(() -> server.requests().contains("http://203.0.113.10/api/v1/books/searchexact?key=%E6%A1%83%E8%8A%B1%E6%B8%A1"));
    }

    @Test
    public void feedFailuresEndTheFooterAndTheLoadingPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ListView list = feed(home);
        waitFor(() -> titles(list).size() == 4);
        drag((View) list.getParent(), 300);
        waitFor(() -> titles(list).size() == 7);
        // The port is kept so the server restarts on the address the app already uses.
        int port = server.port();
        server.stop();
        try {
            loadMore(list);
            waitFor(() -> ((TextView) list.findViewById(R.id.content)).getText().toString().equals("加载更多失败"));
            // the last-read row's refresh fails: the loading page gives way to the list
            row(list, 2).performClick();
            waitFor(() -> ((View) home.findViewById(R.id.bar).getParent()).isShown());
        } finally {
            // Restarted in finally, so later tests have a server even if a wait fails.
            server = BookServer.start(port);
        }
    }

    @Test
    public void twoDetailsEachKeepTheirOwnCache() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        int port = server.port();
        server.stop();
        // Opened with the server stopped, so this page shows its network error.
        CategoryActivity first = detail(home, "news-0001", N1);
        try {
            waitFor(() -> first.findViewById(R.id.net_error_layout).isShown());
        } finally {
            server = BookServer.start(port);
        }
        // the second opens while the first waits for its retry
        ListView second = detail(home, "news-0006", N6).findViewById(R.id.listview);
        waitFor(() -> rows(second).size() == 4);
        first.findViewById(R.id.failedretry).performClick();
        ListView firstList = first.findViewById(R.id.listview);
        // After the retry the first holds six rows, apart from the second's four.
        waitFor(() -> rows(firstList).size() == 6);
        // the second opened again with the server down shows its own page from the cache
        server.stop();
        try {
            ListView again = detail(home, "news-0006", N6).findViewById(R.id.listview);
            // Read without waiting: with the server down the rows can only come from the second's
            // own cache.
            assertEquals(Arrays.asList(N6, "山茶花开时", "桃花渡", "青石镇少年"), titles(again));
        } finally {
            server = BookServer.start(port);
        }
    }

    /** A news entry's detail page, opened from host. */
    static CategoryActivity detail(BaseActivity host, String guid, String title) {
        Bundle args = new Bundle();
        args.putString("guid", guid);
        args.putString("newstitle", title);
        CategoryActivity.startFragment(RecommendDetailFragment.class, args, host, title);
        return follow(host, CategoryActivity.class);
    }
}

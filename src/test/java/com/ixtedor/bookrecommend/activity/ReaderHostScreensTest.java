/*
 * Walks the reader, catalogue and fragment-host screens against the shared book server, waiting
 * before each test until the app's start config has been stored. Pages are opened the way the app
 * opens them: a static start method is called on a HomeActivity, and follow then builds the
 * recorded intent. Web pages are driven by calling the shadow WebView's client callbacks directly
 * and reading a three-letter state string, while HistoryDao shows which chapter each page
 * recorded. The last test checks the hosts' titles, buttons and slide-away finish, and that
 * recreating a host leaves exactly one fragment in its container.
 */
package com.ixtedor.bookrecommend.activity;

import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.dao.HistoryDao;
import com.ixtedor.bookrecommend.fragment.BookDefailFragment;
import com.ixtedor.bookrecommend.fragment.BookShelfFragment;
import com.ixtedor.bookrecommend.fragment.SearchFragment;
import com.ixtedor.bookrecommend.model.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import bookserver.BookServer;

/** The reader and the web pages (URL, loading and error states, history), and the fragment hosts. */
@RunWith(AppTestRunner.class)
public class ReaderHostScreensTest extends Screens {

    /** The start's config ("showenterbook", "declare") has landed. */
    @Before
    public void started() throws Exception {
        waitFor(() -> !UserConfig.getConfig().isEmpty());
    }

    /**
     * The resid is 1000 plus the id, and the first chapter URL lies on the book server; book(4)
     * gives resid 1004, which the catalogue test expects in its URL.
     */
    static BookInfo book(int id) {
        BookInfo b = new BookInfo();
        b.id = id;
        b.resid = String.valueOf(1000 + id);
        b.bookname = "book" + id;
        b.firsturl = BookServer.HOST + "/read/" + id + "/1";
        return b;
    }

    /** The page's web view once its URL is loaded (set up off the UI thread, then posted back). */
    static WebView loaded(WebView page) throws Exception {
        // waitFor fails the test if no URL has been loaded within its limit.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    /** The loading, error and page views the client's callbacks switch, as "loading/error/page" flags. */
    static String state(Activity screen) {
        // Each letter appears only while that view is shown: "L--" while loading, "-E-" after an
        // error and "--P" once the page has finished.
        return (screen.findViewById(R.id.loading_layout).isShown() ? "L" : "-")
                + (screen.findViewById(R.id.net_error_layout).isShown() ? "E" : "-")
                + (screen.findViewById(R.id.webpage).isShown() ? "P" : "-");
    }

    /** Finishing slides the page away; the activity ends once the slide is done. */
    static void assertSlidesAway(Activity screen) {
        // The activity must still be running right after the finish request; after 300 ms of
        // looper time the slide is done and the activity is finishing.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void readerLoadsTheChapterKeepsChaptersInHistoryAndTheCatalogueOpensAtIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        BookInfo book = book(2);
        ReaderPageActivity.startReaderPage(book, home);
        ReaderPageActivity reader = follow(home, ReaderPageActivity.class);
        // A newly opened reader starts in the loading state, with the notice as the first text of
        // the loading layout.
        assertEquals("L--", state(reader));
        assertEquals("本页内容来自第三方网站，仅供试读", texts(reader.findViewById(R.id.loading_layout)).get(0));
        WebView page = loaded((WebView) reader.getWebView().getView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(book.firsturl, url);
        // Loading the first chapter has already put the book into history as its only entry.
        assertEquals(1, HistoryDao.getBookList().size());

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        assertEquals("--P", state(reader));
        // A request for the next-chapter URL carrying chapterId 7 records that chapter for book 2.
        client.shouldInterceptRequest(page, BookServer.HOST + "/read/2/next?chapterId=7");
        assertEquals("7", HistoryDao.getBookInfo(2).chapterId);
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals("-E-", state(reader));
        // Retry goes back to loading and reloads the web view exactly once.
        reader.findViewById(R.id.failedretry).performClick();
        assertEquals("L--", state(reader));
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // the book's detail page: its catalogue opens at the chapter last read
        Bundle args = new Bundle();
        args.putSerializable("book", book(2));
        CategoryActivity.startFragment(BookDefailFragment.class, args, home, "book2");
        CategoryActivity detail = follow(home, CategoryActivity.class);
        ListView list = detail.findViewById(R.id.listview);
        // Waits until the detail list has more than one item, then clicks the catalogue control in
        // the first row of the wrapped adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
                .findViewById(R.id.catalague_layout).performClick();
        ReaderPageActivity catalogue = follow(detail, ReaderPageActivity.class);
        // The catalogue opens in the reader at the last recorded chapter, 7, with the
        // aside-chapter fragment appended.
        assertEquals(BookServer.HOST + "/read/2/7#&asideChapter",
                shadowOf(loaded((WebView) catalogue.getWebView().getView())).getLastLoadedUrl());
    }

    @Test
    public void catalaguePageRecordsTheChapterItsPageMeetsAndClosesAtTheSiteRoot() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CatalaguePageActivity.startCatalaguePage(book(4), home);
        CatalaguePageActivity catalogue = follow(home, CatalaguePageActivity.class);
        assertEquals("L--", state(catalogue));
        WebView page = loaded(catalogue.getWebView());
        String url = shadowOf(page).getLastLoadedUrl();
        // The catalogue URL is built from the resid, 1004 for book 4.
        assertTrue(url, url.endsWith("/book/1004/catalog"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        assertEquals("--P", state(catalogue));
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals("-E-", state(catalogue));
        catalogue.findViewById(R.id.failedretry).performClick();
        assertEquals("L--", state(catalogue));
        // Here the page is expected to show again only after restore has also been called on the
        // page manager.
        client.onPageFinished(page, url);
        catalogue.mOtherPageManager.restore();
        assertEquals("--P", state(catalogue));

        // the web view asks for each resource on a thread of its own
        Thread chapter = new Thread(() -> client.shouldInterceptRequest(page, url.replace("catalog", "read?chapterId=12")));
        chapter.start();
        chapter.join();
        // A chapter request from the catalogue records chapter 12 for book 4 without adding a
        // second history entry.
        assertEquals("12", HistoryDao.getBookInfo(4).chapterId);
        assertEquals(1, HistoryDao.getBookList().size());

        // Cutting the URL just before "book/" leaves the site root, and a request for it finishes
        // the catalogue.
        Thread root = new Thread(() -> client.shouldInterceptRequest(page, url.substring(0, url.indexOf("book/"))));
        root.start();
        root.join();
        assertSlidesAway(catalogue);

        // a chapter link of the book opens the reader
        Thread read = new Thread(() -> client.shouldInterceptRequest(page, "http://m.qidian.com/book/4/12"));
        read.start();
        read.join();
        // follow checks that the recorded intent names ReaderPageActivity.
        follow(catalogue, ReaderPageActivity.class);
    }

    @Test
    public void hostsShowTheirFragmentAndTitleAndBackSlidesThePageAway() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No argument bundle is passed; the title string given here becomes the host's title text.
        CategoryActivity.startFragment(BookShelfFragment.class, null, home, "书架");
        CategoryActivity shelf = follow(home, CategoryActivity.class);
        assertTrue(shelf.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookShelfFragment);
        assertEquals("书架", texts(shelf.findViewById(R.id.title)).get(0));
        shelf.findViewById(R.id.home).performClick();
        // The home button starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // search from the title bar: a host without a title bar
        shelf.findViewById(R.id.search).performClick();
        TerminalActivity search = follow(shelf, TerminalActivity.class);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);
        // The search host hides its whole title layout.
        assertEquals(View.GONE, search.findViewById(R.id.title_layout).getVisibility());
        search.onBackPressed();
        assertSlidesAway(search);

        shelf.findViewById(R.id.back).performClick();
        assertSlidesAway(shelf);

        // made again (turned, or back after the process was ended), a host keeps its one fragment
        for (Activity host : new Activity[] {shelf, search}) {
            // recreate rebuilds the activity from saved state; its container must then hold
            // exactly one child, so restoring must not add the fragment a second time.
            Activity again = Robolectric.buildActivity(host.getClass(), host.getIntent()).setup().recreate().get();
            assertEquals(1, ((ViewGroup) again.findViewById(R.id.container)).getChildCount());
        }
    }
}

/*
 * Drives the profile screen under Robolectric. Each test builds home, clicks its left title
 * button, takes the started TerminalActivity, then clicks list rows and checks which
 * CategoryActivity page each one starts and what that page shows. The shelf and history tests
 * write to or read BookShelfDao and HistoryDao directly, so they share that stored state with the
 * screens they open. The row and remade helpers read the adapter inside the list's
 * HeaderViewListAdapter, so row indexes count adapter items only and not header or footer views.
 */
package com.ixtedor.bookrecommend.fragment;

import static com.ixtedor.bookrecommend.Screens.drag;
import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.activity.ReaderPageActivity;
import com.ixtedor.bookrecommend.activity.TerminalActivity;
import com.ixtedor.bookrecommend.dao.BookShelfDao;
import com.ixtedor.bookrecommend.dao.HistoryDao;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.meiqia.meiqiasdk.activity.MQMessageFormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import bookserver.BookServer;

/** The profile's rows, the shelf (open, long-press delete, add slot) and the history. */
@RunWith(AppTestRunner.class)
public class ProfileShelfScreensTest extends Screens {

    /** The start's config ("showenterbook") has landed. */
    @Before
    public void started() throws Exception {
        // waitFor polls until the condition holds, so no test begins before the config fetched at
        // start is in place.
        waitFor(() -> !UserConfig.getConfig().isEmpty());
    }

    /**
     * The time is set to the id, so each book gets a distinct, ordered time without a clock.
     * firsturl points at chapter 1 on the test server; for example, book 3 gets HOST +
     * "/read/3/1".
     */
    static BookInfo book(int id, String name) {
        BookInfo b = new BookInfo();
        b.id = id;
        b.bookname = name;
        b.time = id;
        b.firsturl = BookServer.HOST + "/read/" + id + "/1";
        return b;
    }

    /** Row i of the screen's list as its adapter makes it, with its listeners. */
    static View row(Activity screen, int i) {
        ListView list = screen.findViewById(R.id.listview);
        // getView with a null convertView builds a fresh row on every call. A view taken before
        // the data changes keeps its old binding, which is why the shelf test calls row again
        // after a delete.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The profile as home's title button opens it. */
    static TerminalActivity profile() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.title_left).performClick();
        return follow(home, TerminalActivity.class);
    }

    /** The screen the profile's row opens in CategoryActivity, checking its fragment and title. */
    static CategoryActivity open(TerminalActivity profile, int row, Class<?> fragment, String title) {
        row(profile, row).performClick();
        CategoryActivity screen = follow(profile, CategoryActivity.class);
        // The page to show travels as a fragment class name under CLASS_STR, so comparing names
        // checks which page the row chose.
        assertEquals(fragment.getName(), screen.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        // The title bar's texts in view order: three fixed labels, then this page's title.
        assertEquals(Arrays.asList("返回", "搜索", "首页", title), texts(screen.findViewById(R.id.title_layout)));
        return screen;
    }

    /** The screen's page made again on the same fragment, as on its return from the back stack; its row count. */
    static int remade(FragmentActivity screen) {
        FragmentManager fm = screen.getSupportFragmentManager();
        // Detaching and then attaching the container's fragment destroys and rebuilds its view
        // while keeping the same fragment instance. executePendingTransactions after each commit
        // applies the change now instead of on a later looper pass.
        fm.beginTransaction().detach(fm.findFragmentById(R.id.container)).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fm.findFragmentById(R.id.container)).commit();
        fm.executePendingTransactions();
        ListView list = screen.findViewById(R.id.listview);
        // Counts the adapter's items after the rebuild, so a page that added its rows again on the
        // second view creation would show a larger count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void profileRowsOpenShelfHistoryAndFeedbackForm() {
        TerminalActivity profile = profile();
        // The rebuilt profile still has four items; rows 1 to 3 are used below.
        assertEquals(4, remade(profile));
        assertEquals(Arrays.asList("我的书架"), texts(row(profile, 1)));
        open(profile, 1, BookShelfFragment.class, "书架");
        open(profile, 2, HistoryLIstFragment.class, "历史记录");
        // Row 3 leaves the app's own pages for the library's message form, and only two of its
        // labels are checked.
        row(profile, 3).performClick();
        MQMessageFormActivity form = follow(profile, MQMessageFormActivity.class);
        assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("留言", "提交")));
    }

    @Test
    public void shelfOpensABookDeletesOnLongPressAndItsAddSlotOpensTheStore() {
        // Books are shelved before the profile is built, so the shelf page reads them on its first
        // load.
        BookShelfDao.addToShelf(book(1, "星河远行记"));
        BookShelfDao.addToShelf(book(2, "雨巷旧事"));
        CategoryActivity shelf = open(profile(), 1, BookShelfFragment.class, "书架");
        assertEquals(Arrays.asList("我的书架"), texts(row(shelf, 0)));
        // Row 0 is the shelf heading; row 1 holds books side by side in its item1 and item2 slots.
        View books = row(shelf, 1);
        assertEquals("星河远行记", texts(books.findViewById(R.id.item1)).get(0));
        assertEquals("雨巷旧事", texts(books.findViewById(R.id.item2)).get(0));
        // a pull reloads the shelf and ends
        drag((View) shelf.findViewById(R.id.listview).getParent(), 300);
        assertFalse(BookListScreensTest.spinning(shelf));

        books.findViewById(R.id.item1).performClick();
        // The book click starts the reader straight from the shelf, so the intent is read off the
        // shelf activity.
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), reader.getComponent().getClassName());
        // The book travels serialized under "book"; id 1 confirms that item1 is the first book
        // added.
        assertEquals(1, ((BookInfo) reader.getSerializableExtra("book")).id);

        books.findViewById(R.id.item2).performLongClick();
        // A long press on the second book raises a confirm dialog whose positive button deletes
        // the book.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除本书", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper before the shelf is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BookShelfDao.getBookList().size());
        // Taken again because the earlier view still shows the deleted book.
        books = row(shelf, 1);
        // With one book left, item2 becomes the add slot: blank text and the add drawable as its
        // cover.
        assertEquals("", texts(books.findViewById(R.id.item2)).get(0));
        ImageView add = books.findViewById(R.id.item2).findViewById(R.id.cover);
        assertEquals(R.drawable.add, shadowOf(add.getDrawable()).getCreatedFromResId());

        // Clicking the add slot starts the store page.
        books.findViewById(R.id.item2).performClick();
        CategoryActivity store = follow(shelf, CategoryActivity.class);
        assertEquals(BookStoreFragment.class.getName(), store.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals("书城", store.getIntent().getStringExtra(CategoryActivity.TITLE));
    }

    @Test
    public void historyShowsTheBooksReadAndOpensTheirDetail() throws Exception {
        TerminalActivity profile = profile();
        CategoryActivity history = open(profile, 2, HistoryLIstFragment.class, "历史记录");
        // Before anything has been read, the history page shows its empty message in other_layout.
        assertEquals("没有浏览记录", texts(history.findViewById(R.id.other_layout)).get(0));

        BookInfo book = book(3, "山城夜话");
        // Building the reader for book 3 is what writes the history entry. The entry may land
        // later, so the test polls HistoryDao until it holds one book.
        ReaderPageActivity.startReaderPage(book, profile);
        follow(profile, ReaderPageActivity.class);
        waitFor(() -> HistoryDao.getBookList().size() == 1);

        // A fresh history page is opened so it loads with the new entry.
        history = open(profile, 2, HistoryLIstFragment.class, "历史记录");
        assertEquals(View.GONE, history.findViewById(R.id.other_layout).getVisibility());
        View row = row(history, 0);
        assertEquals(Arrays.asList("山城夜话"), texts(row));
        // Rebuilding the view still leaves a single row, not a duplicate.
        assertEquals(1, remade(history));
        // The row was taken before the rebuild, and its listener still starts the detail page.
        row.performClick();
        CategoryActivity detail = follow(history, CategoryActivity.class);
        assertEquals(BookDefailFragment.class.getName(), detail.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals("山城夜话", detail.getIntent().getStringExtra(CategoryActivity.TITLE));
        // The detail page gets the book inside the PARAM_DATA bundle, under "book".
        assertEquals(3, ((BookInfo) detail.getIntent().getBundleExtra(CategoryActivity.PARAM_DATA).getSerializable("book")).id);
    }

    @Test
    public void aShelfLongerThanTheScreenScrolls() {
        // Sixteen books make the shelf taller than the screen.
        for (int i = 1; i <= 16; i++) {
            BookShelfDao.addToShelf(book(i, "书" + i));
        }
        TerminalActivity profile = profile();
        row(profile, 1).performClick();
        ListView list = BookListScreensTest.shown(profile, BookShelfFragment.class).findViewById(R.id.listview);
        // A drag of -3000 px scrolls towards the end; a first visible position above 0 shows that
        // the list moved.
        drag(list, -3000);
        assertTrue(list.getFirstVisiblePosition() > 0);
    }
}

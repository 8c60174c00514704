/*
 * Checks the store tab on home and the category grid pages. Each test reaches a page, waits for
 * its list to load from the test server, and compares row texts. It then clicks cells and reads
 * the started CategoryActivity's fragment, title, and arguments. events(key) returns what the
 * clicks logged under that key. The last test changes the JVM-wide proxy port to a server that
 * answers without data and to a port with no connection, so it resets proxying in finally.
 */
package com.ixtedor.bookrecommend.fragment;

import static com.ixtedor.bookrecommend.Screens.events;
import static com.ixtedor.bookrecommend.Screens.follow;
import static com.ixtedor.bookrecommend.Screens.row;
import static com.ixtedor.bookrecommend.Screens.rows;
import static com.ixtedor.bookrecommend.Screens.texts;
import static com.ixtedor.bookrecommend.Screens.titles;
import static com.ixtedor.bookrecommend.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fensario.uilib.BaseFragment;
import com.fensario.uilib.util.PageDiscache;
import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Screens;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.HomeActivity;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The book store on home's second tab and the category grids. */
@RunWith(AppTestRunner.class)
public class StoreScreensTest extends Screens {

    /** The page from started last, built, checking its fragment and title. */
    static CategoryActivity shown(Activity from, Class<?> page, String title) {
        // follow builds the page that was started last; the title is read from the title view, so
        // this checks what the screen shows and not only the intent.
        CategoryActivity shown = follow(from, CategoryActivity.class);
        assertEquals(page.getName(), shown.getIntent().getStringExtra(CategoryActivity.CLASS_STR));
        assertEquals(title, ((TextView) shown.findViewById(R.id.title)).getText().toString());
        return shown;
    }

    static String arg(CategoryActivity page, String key) {
        // Reads a string argument from the PARAM_DATA bundle. A page started with null arguments
        // has no such bundle, so arg is only used on pages given one.
        return page.getIntent().getBundleExtra(CategoryActivity.PARAM_DATA).getString(key);
    }

    @Test
    public void storeShowsSectionsWhoseBooksAndMoreOpenTheirPagesAndAHeaderOfFiveEntries() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The tab strip's first child holds the tab views; child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.common_tab_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ViewPager pager = home.findViewById(R.id.common_tab_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Of the pager's first two children, the store page is taken as the one without a bar
        // view.
        View page = pager.getChildAt(0).findViewById(R.id.bar) == null ? pager.getChildAt(0) : pager.getChildAt(1);
        ListView list = page.findViewById(R.id.listview);
        // 1 header plus 3 sections × (title, two book rows, more row) = 13 rows, matching the
        // titles below.
        waitFor(() -> rows(list).size() == 13);
        // two rows of four at most a section
        assertEquals(Arrays.asList("分类", "精品推荐", "深空回声", "星河远行记", "查看更多", "热门连载", "星河远行记", "旧宅谜案",
                "查看更多", "新书上架", "荒原猎人", "小城工程师", "查看更多"), titles(list));
        assertEquals(Arrays.asList("分类", "排行", "完本", "男生", "女生"), rows(list).get(0));
        assertEquals(Arrays.asList("深空回声", "顾星野", "烽火边城", "赵北辰", "桃花渡", "苏晚晴", "雾中来信", "林素秋"), rows(list).get(2));
        // Four books per row, each with a name and an author. Row 11 has two books, so its last
        // four text slots are blank.
        assertEquals(Arrays.asList("小城工程师", "周远山", "长安绣娘", "温如玉", "", "", "", ""), rows(list).get(11));

        // item2 of row 2 is that row's second book.
        row(list, 2).findViewById(R.id.item2).performClick();
        assertEquals("烽火边城", ((BookInfo) shown(home, BookDefailFragment.class, "烽火边城").getIntent()
                .getBundleExtra(CategoryActivity.PARAM_DATA).getSerializable("book")).bookname);
        // The click logs the source page and "id,name" under 1002.
        assertEquals(Arrays.asList("书城", "4,烽火边城"), events("1002"));

        // Row 8 is the second section's more row. It opens a rank list whose toptype is the
        // section name.
        row(list, 8).performClick();
        CategoryActivity more = shown(home, RankListFragment.class, "热门连载");
        assertEquals("热门连载", arg(more, "toptype"));
        assertEquals(Arrays.asList("热门连载"), events("2004"));
        ListView rank = more.findViewById(R.id.listview);
        waitFor(() -> rows(rank).size() == 8);
        assertEquals("星河远行记", titles(rank).get(0));

        View header = row(list, 0);
        header.findViewById(R.id.category_item).performClick();
        // The category cell starts the grid with no arguments, so there is no bundle.
        assertNull(shown(home, CategoryGridFragment.class, "分类").getIntent().getBundleExtra(CategoryActivity.PARAM_DATA));
        int[] ids = {R.id.rank_item, R.id.free_item, R.id.boy_item, R.id.girl_item};
        String[] titles = {"排行", "完本", "男生", "女生"};
        // Each remaining header cell opens a rank list whose toptype equals its label.
        for (int i = 0; i < ids.length; i++) {
            header.findViewById(ids[i]).performClick();
            assertEquals(titles[i], arg(shown(home, RankListFragment.class, titles[i]), "toptype"));
        }
        // All five header clicks are logged under 2005, in click order.
        assertEquals(Arrays.asList("分类", "排行", "完本", "男生", "女生"), events("2005"));

        // the store as the shelf opens it
        CategoryActivity.startFragment(BookStoreFragment.class, null, home, "书城");
        CategoryActivity store = shown(home, BookStoreFragment.class, "书城");
        waitFor(() -> rows(store.findViewById(R.id.listview)).size() == 13);
        BookListScreensTest.refreshesOnUiThread(store);
    }

    @Test
    public void categoryGridsShowTheCountsAndACellOpensItsCategory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CategoryActivity.startFragment(CategoryGridFragment.class, null, home, "分类");
        CategoryActivity grid = shown(home, CategoryGridFragment.class, "分类");
        ListView list = grid.findViewById(R.id.listview);
        // Five rows: a gender heading, its cells in rows of three, and the same for the second
        // gender.
        waitFor(() -> rows(list).size() == 5);
        List<List<String>> rows = rows(list);
        assertEquals(Arrays.asList("男生"), rows.get(0));
        // Each cell gives two texts, the name and then the count.
        assertEquals(Arrays.asList("科幻", "3本", "玄幻", "3本", "都市", "2本"), rows.get(1));
        assertEquals(Arrays.asList("历史", "2本", "", "", "", ""), rows.get(2));
        assertEquals(Arrays.asList("女生"), rows.get(3));
        assertEquals(Arrays.asList("古言", "4本", "言情", "4本", "悬疑", "2本"), rows.get(4));

        // item0 of row 2 is the lone cell in that row. It opens that category with the name as its
        // argument and logs it under 6001.
        row(list, 2).findViewById(R.id.item0).performClick();
        CategoryActivity category = shown(grid, CategoryFragment.class, "历史");
        assertEquals("历史", arg(category, "category"));
        assertEquals(Arrays.asList("历史"), events("6001"));

        // the single-gender grids show their half only
        CategoryActivity.startFragment(BoyCategoryGridFragment.class, null, home, "男生");
        ListView boys = shown(home, BoyCategoryGridFragment.class, "男生").findViewById(R.id.listview);
        waitFor(() -> rows(boys).size() == 3);
        // The single-gender grids must equal the matching slice of the full grid: rows 0 to 2 for
        // one, rows 3 and 4 for the other.
        assertEquals(rows.subList(0, 3), rows(boys));
        CategoryActivity.startFragment(GirlCategoryGridFragment.class, null, home, "女生");
        ListView girls = shown(home, GirlCategoryGridFragment.class, "女生").findViewById(R.id.listview);
        waitFor(() -> rows(girls).size() == 2);
        assertEquals(rows.subList(3, 5), rows(girls));
    }

    @Test
    public void categoryGridsOfferTheRetryPageOnAnAnswerWithoutTheirDataAndOffline() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HttpServer bare = BookListScreensTest.bare();
        try {
            for (Class<?> grid : new Class<?>[] {CategoryGridFragment.class, BoyCategoryGridFragment.class, GirlCategoryGridFragment.class}) {
                // nothing cached; then {} and no connection each end on the retry page
                PageDiscache.getInstance().save(grid.getSimpleName(), "");
                // The first pass sends requests through the bare server's port and the second
                // through port 1. The grid and the cache reset are repeated for each pass.
                for (String port : new String[] {String.valueOf(bare.getAddress().getPort()), "1"}) {
                    System.setProperty("http.proxyPort", port);
                    CategoryActivity.startFragment(grid.asSubclass(BaseFragment.class), null, home, "分类");
                    CategoryActivity page = shown(home, grid, "分类");
                    waitFor(() -> texts(page.findViewById(R.id.other_layout)).contains("网络错误，点击重试"));
                }
            }
        } finally {
            bare.stop(0);
            // Reached even when a wait fails, since the proxy port property was changed for the
            // whole JVM.
            server.proxy();
        }
    }
}

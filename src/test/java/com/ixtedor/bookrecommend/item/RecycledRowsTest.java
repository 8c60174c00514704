/*
 * Hands each row item a view that an item with different content has already filled, passing it to
 * onCreateView as the view to reuse, and checks that nothing of the first item remains. The
 * BookInfo, News, and CategoryNode inputs are built here with only the fields the rows show. texts
 * collects a view's texts in order, so empty strings mark slots that must be blank.
 */
package com.ixtedor.bookrecommend.item;

import static com.ixtedor.bookrecommend.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A list hands a row view bound for one item back for another: the row then shows the second item alone. */
@RunWith(AppTestRunner.class)
public class RecycledRowsTest {

    /**
     * Inflates from the application context; these rows need no activity.
     */
    final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    /**
     * A tag adds a score of "9" and two texts derived from it; for example, tag "b" gives "b-tag"
     * and "b-sub". Without a tag, those fields stay unset.
     */
    static BookInfo book(String name, String tag) {
        BookInfo b = new BookInfo();
        b.bookname = name;
        b.author = name + "'s";
        b.bookimage = "http://x/" + name + ".png";
        if (tag != null) {
            b.sorce = "9";
            b.tag = tag + "-tag";
            b.subtag = tag + "-sub";
        }
        return b;
    }

    static ArrayList<BookInfo> books(String... names) {
        ArrayList<BookInfo> list = new ArrayList<>();
        for (String name : names) {
            list.add(book(name, null));
        }
        return list;
    }

    @Test
    public void aBookWithTagsAfterOneWithoutShowsThem() {
        View detail = new BookDetailItem(book("a", null)).onCreateView(null, inflater);
        // The test then reads the first view, so the second item must bind into the view it was
        // handed.
        new BookDetailItem(book("b", "b")).onCreateView(detail, inflater);
        assertTrue(texts(detail).containsAll(asList("b-tag", "b-sub")));
        View single = new SingleBookItem(book("a", null)).onCreateView(null, inflater);
        new SingleBookItem(book("b", "b")).onCreateView(single, inflater);
        // The single-book row shows the score with a suffix: "9" becomes "9分".
        assertTrue(texts(single).containsAll(asList("9分", "b-tag", "b-sub")));
    }

    @Test
    public void aShorterRowLeavesTheSlotsPastItsEndBlank() {
        View row = new BooksItem(books("a", "b", "c", "d")).onCreateView(null, inflater);
        new BooksItem(books("e", "f")).onCreateView(row, inflater);
        // Four books fill eight texts, name then author for each; two books must blank the last
        // four.
        assertEquals(asList("e", "e's", "f", "f's", "", "", "", ""), texts(row));

        News news = new News();
        news.thumbpic = new String[] {"http://x/1.png", "http://x/2.png", "http://x/3.png", "http://x/4.png"};
        row = new RecommendMultipleBookItem(news).onCreateView(null, inflater);
        ImageView last = row.findViewById(R.id.cover3);
        last.setImageResource(R.drawable.add); // as if its picture had come
        news.thumbpic = new String[] {"http://x/5.png", "http://x/6.png"};
        new RecommendMultipleBookItem(news).onCreateView(row, inflater);
        // With two pictures, the fourth cover must be cleared rather than keep its old drawable.
        assertNull(last.getDrawable());

        // CategoryNode is an inner class, so creating one needs an enclosing CategoryGridItem.
        CategoryGridItem grid = new CategoryGridItem(new ArrayList<CategoryGridItem.CategoryNode>());
        ArrayList<CategoryGridItem.CategoryNode> nodes = new ArrayList<>();
        for (String name : new String[] {"x", "y", "z"}) {
            nodes.add(grid.new CategoryNode());
            nodes.get(nodes.size() - 1).tag = name;
        }
        row = new CategoryGridItem(nodes).onCreateView(null, inflater);
        new CategoryGridItem(new ArrayList<>(nodes.subList(0, 2))).onCreateView(row, inflater);
        // Each cell shows a tag and then a count text (blank here since the count is unset). The
        // third cell is blank and must lose its click listener.
        assertEquals(asList("x", "", "y", "", "", ""), texts(row));
        assertFalse(row.findViewById(R.id.item2).hasOnClickListeners());
    }
}

/*
 * Hosts list fragments in a BaseActivity built by Robolectric and checks the adapters, footer and
 * headers they produce from item lists. Items feeds a LoadMoreListView from a list the test fills
 * and counts its onLoadMore calls; Sections builds 40 pinned rows in two titled sections, with one
 * row of another class. Each test changes the data, calls notifyDataSetChanged, idles the main
 * looper, then reads the list's children, footer text or pinned header.
 */
package com.fensario.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensario.uilib.widget.LoadMoreListView;
import com.ixtedor.bookrecommend.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** ListItemFragment on a LoadMoreListView and PinnedHeaderListItemFragment, hosted in an activity. */
@RunWith(AppTestRunner.class)
public class ListFragmentsTest {

    /**
     * A text item that reuses the view the list passes back, or creates a TextView.
     */
    static class Text extends BaseItem {
        final String text;
        Text(String text) { this.text = text; }
        @Override public View onCreateView(View convertView, LayoutInflater li) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(li.getContext());
            view.setText(text);
            return view;
        }
    }

    /**
     * Exists only so the adapter sees a second item class.
     */
    static class Other extends Text {
        Other() { super("other"); }
    }

    public static class Items extends ListItemFragment {
        final ArrayList<BaseItem> items = new ArrayList<>();
        int loads;
        @Override protected int getResourceId() { return com.ixtedor.bookrecommend.R.layout.refresh_list_layout; }
        @Override protected View getListView(View root) { return root.findViewById(R.id.listview); }
        @Override public ArrayList<BaseItem> getItems() { return items; }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View root = super.onCreateView(inflater, container, state);
            // Two view types, one each for Text and Other.
            setTypeSize(2);
            // Registers the fragment as the list's load-more listener, so the drag tests reach
            // onLoadMore.
            mListView.setOnloadMoreListenser(this);
            return root;
        }
        /**
         * Counts the call before the base handling runs.
         */
        @Override public void onLoadMore(View view) { loads++; super.onLoadMore(view); }
    }

    static class Row extends BasePinnedItem {
        final String text;
        Row(String text) { this.text = text; }
        @Override public int getresourceid() { return R.layout.pinned_header; }
        /**
         * Child 1 of the row layout takes the row text; child 0 is the section header the tests
         * check.
         */
        @Override public void onInitData(View convertView) { ((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(text); }
        @Override public boolean handleTitle(View convertView, String title) {
            ((TextView) mHeaderView).setText(title);
            return true;
        }
    }

    static class OtherRow extends Row {
        OtherRow() { super("other"); }
    }

    public static class Sections extends PinnedHeaderListItemFragment {
        boolean otherFirst;
        { setTypeSize(2); }
        /**
         * Rows 0 to 19 are titled A and 20 to 39 B; the OtherRow sits at 39, or at 0 once
         * otherFirst is set.
         */
        @Override public ArrayList<ItemEntity> getItems() {
            ArrayList<ItemEntity> list = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                ItemEntity entity = new ItemEntity();
                entity.title = i < 20 ? "A" : "B";
                entity.item = i == (otherFirst ? 0 : 39) ? new OtherRow() : new Row("row" + i);
                list.add(entity);
            }
            return list;
        }
    }

    /**
     * setup runs the activity up to resumed, and executePendingTransactions makes the add take
     * effect before the test uses the fragment.
     */
    private static <F extends BaseFragment> F host(F fragment) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void idle() {
        // Runs the main looper's pending work before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags up 50 pixels in two moves and releases a second later; on a list this short the end is
     * already in view.
     */
    private static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 70, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 45, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 20, 0));
        idle();
    }

    private static String footerText(Items f) {
        // The footer's text view, id content, shows the load state.
        return ((TextView) f.mListView.getLoadMoreView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void itemsAreShownWithAViewTypeForEachItemClass() {
        Items f = host(new Items());
        f.items.add(new Text("a"));
        f.items.add(new Other());
        f.items.add(new Text("c"));
        f.notifyDataSetChanged();
        idle();
        ListAdapter adapter = f.mListView.getAdapter();
        // The count holds one row beyond the three items.
        assertEquals(4, adapter.getCount());
        assertEquals(2, adapter.getViewTypeCount());
        // Text gets type 0 and Other type 1, and the third item, a Text again, shares type 0.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals("a", ((TextView) f.mListView.getChildAt(0)).getText().toString());
        assertEquals("other", ((TextView) f.mListView.getChildAt(1)).getText().toString());
    }

    @Test
    public void loadMoreFiresAtTheEndAndAgainOnlyAfterItFinished() {
        Items f = host(new Items());
        f.items.add(new Text("a"));
        f.items.add(new Text("b"));
        f.notifyDataSetChanged();
        idle();
        View loading = f.mListView.getLoadMoreView().findViewById(R.id.loadingview);
        dragUp(f.mListView);
        // The first drag starts one load and shows the footer with its loading view and loading
        // text.
        assertEquals(1, f.loads);
        assertEquals(View.VISIBLE, f.mListView.getLoadMoreView().getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("正在努力加载中", footerText(f));
        // A second drag while loading starts no new load.
        dragUp(f.mListView);
        assertEquals(1, f.loads);
        // NONERESULT sets the no-more text and hides the loading view, yet a later drag still
        // loads again.
        f.mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
        assertEquals("没有更多内容", footerText(f));
        assertEquals(View.GONE, loading.getVisibility());
        dragUp(f.mListView);
        assertEquals(2, f.loads);
        // LOADERROR sets the failure text and hides the loading view as well.
        f.mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
        assertEquals("加载更多失败", footerText(f));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void aHeaderOpensEachSectionAndThePinnedHeaderFollowsTheTopRow() {
        Sections f = host(new Sections());
        f.notifyDataSetChanged();
        idle();
        ViewGroup first = (ViewGroup) f.mListView.getChildAt(0);
        ViewGroup second = (ViewGroup) f.mListView.getChildAt(1);
        // Only the first row of a section shows its header view, child 0; the next row in that
        // section hides it.
        assertEquals(View.VISIBLE, first.getChildAt(0).getVisibility());
        assertEquals("A", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, second.getChildAt(0).getVisibility());
        // The pinned header shows the title of the section at the top.
        TextView pinned = (TextView) f.mListView.getPinnedHeader();
        assertEquals("A", pinned.getText().toString());
        // At selection 19 the top row is the last A row, so the row below it opens section B with
        // its header shown.
        f.mListView.setSelection(19);
        idle();
        ViewGroup top = (ViewGroup) f.mListView.getChildAt(0);
        ViewGroup next = (ViewGroup) f.mListView.getChildAt(1);
        assertEquals(View.GONE, top.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, next.getChildAt(0).getVisibility());
        assertEquals("B", ((TextView) next.getChildAt(0)).getText().toString());
        // Once a B row is at the top, the pinned header reads B.
        f.mListView.setSelection(25);
        idle();
        assertEquals("B", pinned.getText().toString());

        // Detaching and attaching rebuilds the fragment's view, after which the list must fill
        // again with all 40 rows.
        f.getFragmentManager().beginTransaction().detach(f).commit();
        f.getFragmentManager().executePendingTransactions();
        f.getFragmentManager().beginTransaction().attach(f).commit();
        f.getFragmentManager().executePendingTransactions();
        f.notifyDataSetChanged();
        idle();
        assertEquals(40, f.mListView.getAdapter().getCount());
        f.otherFirst = true; // each item class keeps its view type when another class comes first
        f.notifyDataSetChanged();
        // OtherRow keeps type 1 and Row type 0, even with OtherRow now at position 0.
        assertEquals(1, f.mListView.getAdapter().getItemViewType(0));
        assertEquals(0, f.mListView.getAdapter().getItemViewType(1));
    }
}

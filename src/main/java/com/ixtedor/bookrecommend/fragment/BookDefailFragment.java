/*
 * Shows one book's detail page. The book arrives in the "book" argument, and the shelf database
 * decides whether the add button is disabled; it may also replace that book with its stored
 * record. The list is filled first from a disk cache and then from a GetBookTask reply. Both
 * sources go through paraseData, which rebuilds mItemList as a detail row, a title, up to two rows
 * of four guessed books and a more row. Network replies are cached under the per-book tag before
 * parsing, and a pull-to-refresh or a retry runs loadData again.
 */
package com.ixtedor.bookrecommend.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolTask;
import com.fensario.net.projtask.ProjTaskHandler;
import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.fensario.uilib.util.PageDiscache;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.activity.ReaderPageActivity;
import com.ixtedor.bookrecommend.dao.BookShelfDao;
import com.ixtedor.bookrecommend.item.BookDetailItem;
import com.ixtedor.bookrecommend.item.BooksItem;
import com.ixtedor.bookrecommend.item.GuessMoreItem;
import com.ixtedor.bookrecommend.item.TitleItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetBookTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDefailFragment extends ListItemFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * onCreateView replaces this with the book id plus the class name, for example
     * "12BookDefailFragment" for id 12, and the result serves as both the cache key and the log
     * tag.
     */
    private String tag = BookDefailFragment.class.getSimpleName();

    /**
     * Set from the arguments in onCreateView and replaced by the stored row when one exists;
     * onResume relies on it already being set.
     */
    private BookInfo mBookInfo;

    private OtherPageManager mOtherPageManager;

    private View mBeginRead;

    private TextView mAddBook;

    /**
     * The list handed to the adapter by getItems. paraseData clears and refills it, and an empty
     * list is what makes a failed load show the error page.
     */
    private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(ReadApplication.getInstance(), this.getClass()
                .getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(ReadApplication.getInstance(), this.getClass()
                .getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the add button and mBookInfo follow any change to the
        // stored row since the page was last shown.
        BookInfo book = BookShelfDao.getBookInfo(mBookInfo.id);
        if (book != null && book.isinshelf == BookInfo.BOOKSHELF) {
            mAddBook.setText("已在书架");
            mAddBook.setTextColor(this.getResources().getColor(
                    R.color.textcolor_gray));

            mAddBook.setEnabled(false);
        }
        if (book != null) {
            // The stored copy wins over the argument, so later shelf saves and the reader start
            // from the stored fields.
            mBookInfo = book;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Every later step, including the cache key, the events and the network task, uses the id
        // read here.
        mBookInfo = (BookInfo)getArguments().getSerializable("book");
        Statics.onEvent(4001,
                mBookInfo.id + "," + mBookInfo.bookname);
        tag = mBookInfo.id + this.getClass().getSimpleName();
        // The retry action shows the spinner again and repeats only the network load; the cache is
        // not read again.
        mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {

            @Override
            public void onNetErrorRetry(View view) {
                mOtherPageManager.showLoading();
                loadData();
            }
        };
        mOtherPageManager.showLoading();

        mRefreshLayout = (SwipeRefreshLayout)view
                .findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        mAddBook = (TextView)view.findViewById(R.id.add_bookshelf);
        mBeginRead = view.findViewById(R.id.begin_read);

        // Same check as in onResume: a book already on the shelf gets a grey, disabled add button
        // labelled as shelved.
        BookInfo book = BookShelfDao.getBookInfo(mBookInfo.id);
        if (book != null && book.isinshelf == BookInfo.BOOKSHELF) {
            mAddBook.setText("已在书架");
            mAddBook.setTextColor(this.getResources().getColor(
                    R.color.textcolor_gray));
            mAddBook.setEnabled(false);
        }
        if (book != null) {
            mBookInfo = book;
        }

        mAddBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the current mBookInfo, which may be the stored copy, then disables the
                // button so the book cannot be added twice from this page.
                BookShelfDao.addToShelf(mBookInfo);
                mAddBook.setText("已在书架");
                mAddBook.setTextColor(BookDefailFragment.this.getResources()
                        .getColor(R.color.textcolor_gray));
                mAddBook.setEnabled(false);
                Statics.onEvent(4002,
                        mBookInfo.id + "," + mBookInfo.bookname);
            }
        });

        mBeginRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the reader with mBookInfo and records an event carrying the id and name.
                ReaderPageActivity.startReaderPage(mBookInfo,
                        BookDefailFragment.this.getActivity());
                Statics.onEnterBookdetail(mBookInfo.id + "", mBookInfo.bookname);
            }
        });

        // Four row types: the detail, the title, the rows of books and the more row.
        setTypeSize(4);
        // The cache is loaded first so that cached content can be on screen while the network
        // request runs.
        loadCache();
        loadData();
        return view;
    }

    private void loadCache() {
        try {
            // A missing or empty cache entry skips parsing; an entry that cannot be parsed is only
            // printed.
            String jsonstr = PageDiscache.getInstance().get(tag);
            if (!TextUtils.isEmpty(jsonstr)) {
                JSONObject json = new JSONObject(jsonstr);
                paraseData(json);
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs on the UI thread, from the cache load and from the network callback's posted
     * runnable. The list is rebuilt here. A missing "detail" or "guess" object throws, and the
     * callers catch that.
     */
    private void paraseData(JSONObject json) {
        if (json != null) {
            mItemList.clear();
            JSONObject detailbook = json.optJSONObject("detail").optJSONArray(
                    "books").optJSONObject(0);
            Gson gson = new Gson();
            // The stored row is read again here so the detail row shows the locally kept chapterId
            // rather than the one from the reply.
            BookInfo book = BookShelfDao.getBookInfo(mBookInfo.id);
            BookInfo info = gson.fromJson(detailbook.toString(),
                    BookInfo.class);
            if (book != null) {
                info.chapterId = book.chapterId;
            }
            mItemList.add(new BookDetailItem(info));
            // The guessed-books block is added only when "guess" holds a "books" array;
            // paraseBooks skips a null array.
            paraseBooks(json.optJSONObject("guess").optJSONArray("books"), "猜你喜欢",
                    "猜你喜欢");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOtherPageManager.hideLoading();
                    mRefreshLayout.setRefreshing(false);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void paraseBooks(JSONArray booklist, String title, String tag) {
        if (booklist != null) {
            Gson gson = new Gson();
            mItemList.add(new TitleItem(title));
            ArrayList<BookInfo> list = new ArrayList<BookInfo>();
            for (int i = 0; booklist != null && i < booklist.length(); i++) {
                BookInfo bookinfo = gson.fromJson(booklist.optString(i),
                        BookInfo.class);
                list.add(bookinfo);
                // A row is closed at four books or at the last book, so six books give rows of
                // four and two.
                if (list.size() == 4 || i == booklist.length() - 1) {
                    mItemList.add(new BooksItem(list));
                    list = new ArrayList<BookInfo>();
                }
                // The loop stops after the eighth book, because (i + 1) / 4 first reaches 2 at i =
                // 7. At most two rows are shown, so ten books give rows of four and four.
                if ((i + 1) / 4 == 2) {
                    break;
                }
            }
            // The more row carries the current book's id.
            mItemList.add(new GuessMoreItem("更多" + title, mBookInfo.id));
        }
    }

    /**
     * The network callbacks run off the UI thread, so all list and view changes are posted with
     * runOnUiThread.
     */
    private void loadData() {
        GetBookTask task = new GetBookTask(new ProjJSONNetTaskListener() {

            @Override
            public void onConnectionRecieveData(final ProjProtocolTask t, String str,
                    long contentLength) {
                try {
                    final JSONObject json = new JSONObject(str);
                    // The raw reply is cached before parsing, so the next page open shows it even
                    // if this parse fails.
                    PageDiscache.getInstance().save(tag, json.toString());
                    // The list the adapter reads changes on the UI thread only; a reply that
                    // paraseData cannot read takes the error path there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                paraseData(json);
                            }
                            catch (final Exception e) {
                                onConnectionError(t, e);
                            }
                        }
                    });
                }
                catch (final Exception e) {
                    // A reply that is not JSON ends the spinner, and it shows the error page only
                    // when nothing is listed yet, whether from the cache or an earlier load.
                    e.printStackTrace();
                    Logger.d(tag, "" + e);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                            if (mItemList == null || mItemList.size() == 0) {
                                mOtherPageManager.showNetError();
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(ProjProtocolTask t, Exception e) {
                e.printStackTrace();
                Logger.d(tag, "" + e);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        // Content already on screen stays in place after a failed request; only an
                        // empty page switches to the error view.
                        if (mItemList == null || mItemList.size() == 0) {
                            mOtherPageManager.showNetError();
                        }
                    }
                });
            }

        }, mBookInfo.id);
        ProjTaskHandler.getInstance().addTask(task);
    }

    @Override
    public ArrayList<BaseItem> getItems() {
        // The live list is returned rather than a copy, so its changes reach the adapter at the
        // next notifyDataSetChanged.
        return mItemList;
    }

    @Override
    protected int getResourceId() {
        return R.layout.bookdetail_layout;
    }

    @Override
    public void onRefresh() {
        // The spinner keeps turning until paraseData or one of the error paths calls
        // setRefreshing(false).
        Logger.d(tag, "onRefresh ");
        loadData();
    }

    @Override
    protected View getListView(View root) {
        return root.findViewById(R.id.listview);
    }
}

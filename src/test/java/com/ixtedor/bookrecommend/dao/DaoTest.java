/*
 * Exercises the shelf, history and news DAOs through the static calls the screens use, under the
 * app's test runner. The book helper builds a BookInfo whose name and description come from its
 * id, and ids flattens a list to its ids so that order can be compared. The tests show that the
 * shelf and the history each list by ascending time, and that a book can sit in both. Removing a
 * book from the shelf leaves its history entry and chapter intact. News thumbnails are stored as
 * one comma-joined string and split again when read.
 */
package com.ixtedor.bookrecommend.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtedor.bookrecommend.AppTestRunner;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The shelf, the history and the news store, through the DAOs as the screens call them. */
@RunWith(AppTestRunner.class)
public class DaoTest {

    /**
     * Name and description derive from the id: book(2, 100) gives book2 and "about 2", with time
     * 100.
     */
    static BookInfo book(int id, long time) {
        BookInfo b = new BookInfo();
        b.id = id;
        b.time = time;
        b.bookname = "book" + id;
        b.desc = "about " + id;
        return b;
    }

    /**
     * Keeps list order, so assertArrayEquals also checks the ordering.
     */
    static int[] ids(List<BookInfo> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).id;
        }
        return ids;
    }

    @Test
    public void shelfAddsListsByTimeAndRemoves() {
        BookShelfDao.addToShelf(book(1, 300));
        BookShelfDao.addToShelf(book(2, 100));
        // A null book is ignored, and the book added only to history does not show on the shelf.
        BookShelfDao.addToShelf(null);
        HistoryDao.addToHistory(book(3, 200));

        List<BookInfo> shelf = BookShelfDao.getBookList();
        // Sorted by ascending time, so id 2 (time 100) comes before id 1 (time 300); books read
        // back from the shelf carry isinshelf 1.
        assertArrayEquals(new int[] {2, 1}, ids(shelf));
        assertEquals("about 2", shelf.get(0).desc);
        assertEquals(1, shelf.get(0).isinshelf);

        BookShelfDao.remove(2);
        assertArrayEquals(new int[] {1}, ids(BookShelfDao.getBookList()));
        assertNull(BookShelfDao.getBookInfo(2));
    }

    @Test
    public void historyAddsAndLists() {
        HistoryDao.addToHistory(book(7, 50));
        HistoryDao.addToHistory(book(5, 20));
        BookShelfDao.addToShelf(book(6, 10));

        List<BookInfo> history = HistoryDao.getBookList();
        // History also sorts by time, so id 5 (time 20) comes before id 7 (time 50); the shelved
        // id 6 is absent.
        assertArrayEquals(new int[] {5, 7}, ids(history));
        assertEquals("book7", HistoryDao.getBookInfo(7).bookname);
    }

    @Test
    public void aBookReadAndShelvedStaysInBothLists() {
        HistoryDao.addToHistory(book(8, 10));
        BookShelfDao.addToShelf(book(8, 20));
        // Adding the same id to history again replaces its time (10 becomes 30) without creating a
        // second entry.
        HistoryDao.addToHistory(book(8, 30));

        assertArrayEquals(new int[] {8}, ids(BookShelfDao.getBookList()));
        assertArrayEquals(new int[] {8}, ids(HistoryDao.getBookList()));
        assertEquals(30, HistoryDao.getBookInfo(8).time);
    }

    @Test
    public void aBookTakenOffTheShelfStaysInHistoryWithItsChapter() {
        BookInfo read = book(9, 10);
        read.chapterId = "77";
        HistoryDao.addToHistory(read);
        // The shelf's lookup for id 9 is shelved and then removed; the history entry and its
        // chapter id 77 must survive.
        BookShelfDao.addToShelf(BookShelfDao.getBookInfo(9));
        BookShelfDao.remove(9);

        assertArrayEquals(new int[0], ids(BookShelfDao.getBookList()));
        assertArrayEquals(new int[] {9}, ids(HistoryDao.getBookList()));
        assertEquals("77", HistoryDao.getBookInfo(9).chapterId);
    }

    @Test
    public void newsStoredWithThumbnailsRebuilt() {
        News b = new News();
        b.id = 9;
        b.thumbpic = new String[] {"http://x/1.png", "http://x/2.png"};
        News a = new News();
        a.id = 4;
        a.title = "first";
        // Id 9 is added first, yet the list returns id 4 ahead of it.
        NewsDao.addToNews(b);
        NewsDao.addToNews(a);

        List<News> list = NewsDao.getNewsList();
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).title);
        // A news item without thumbnails reads back as a one-element array holding an empty
        // string.
        assertArrayEquals(new String[] {""}, list.get(0).thumbpic);
        assertArrayEquals(b.thumbpic, list.get(1).thumbpic);
        // The stored form ends each thumbnail with a comma, so two URLs give two commas, the last
        // one trailing.
        assertEquals("http://x/1.png,http://x/2.png,", NewsDao.getNews(9).thumbpics);

        NewsDao.remove(9);
        assertNull(NewsDao.getNews(9));
    }
}

/*
 * Stores and reads BookInfo rows for the bookshelf through the ORM's Select and Delete queries,
 * keyed by the book's id field. One row can carry both a shelf flag and a history flag. Adding a
 * book keeps the stored history flag, and removing it clears only the shelf flag when the history
 * flag is set.
 */
package com.ixtedor.bookrecommend.dao;

import com.fensario.android.core.db.orm.query.Delete;
import com.fensario.android.core.db.orm.query.Select;
import com.ixtedor.bookrecommend.model.BookInfo;

import java.util.ArrayList;

public class BookShelfDao {

    public static void addToShelf(BookInfo bookinfo) {
        if (bookinfo != null) {
            bookinfo.isinshelf = BookInfo.BOOKSHELF;
            // When a row for the same book id exists, the incoming object takes its getId() key
            // and history flag before the save, so shelving a book does not drop its history mark.
            BookInfo stored = BookShelfDao.getBookInfo(bookinfo.id);
            if (stored != null) {
                if (stored.id == bookinfo.id) {
                    bookinfo.setId(stored.getId());
                    bookinfo.inhistory = stored.inhistory;
                }
            }
            bookinfo.saveorupdate();
        }
    }

    public static BookInfo getBookInfo(int id) {
        BookInfo book = new Select().from(BookInfo.class).where("id = ?", new Object[] {
            id
        }).executeSingle();
        return book;
    }

    /**
     * A row that is also in the history only loses its shelf flag, so the history entry and its
     * reading position stay; any other row is deleted.
     */
    public static void remove(int id) {
        BookInfo stored = BookShelfDao.getBookInfo(id);
        if (stored != null && stored.inhistory == BookInfo.HISTORY) {
            stored.isinshelf = 0;
            stored.saveorupdate();
            return;
        }
        new Delete().from(BookInfo.class).where("id = ?", new Object[] {
            id
        }).execute();
    }

    /**
     * Returns only the rows flagged as on the shelf, ordered by the time column.
     */
    public static ArrayList<BookInfo> getBookList() {
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)new Select().from(BookInfo.class).where("isinshelf = ?", new Object[] {
            BookInfo.BOOKSHELF
        }).orderBy("time").execute(
                false);
        return list;
    }
}

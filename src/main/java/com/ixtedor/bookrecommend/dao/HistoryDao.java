/*
 * Records and lists BookInfo rows for reading history, flagging them as in history. It shares rows
 * with the shelf store through the same id field.
 */
package com.ixtedor.bookrecommend.dao;

import com.fensario.android.core.db.orm.query.Select;
import com.ixtedor.bookrecommend.model.BookInfo;

import java.util.ArrayList;

public class HistoryDao {

    public static void addToHistory(BookInfo bookinfo) {
        if (bookinfo != null) {
            bookinfo.inhistory = BookInfo.HISTORY;
            // When the book is already stored, its key and shelf flag are carried over before the
            // save, so recording history does not take it off the shelf.
            BookInfo stored = HistoryDao.getBookInfo(bookinfo.id);
            if (stored != null) {
                if (stored.id == bookinfo.id) {
                    bookinfo.setId(stored.getId());
                    bookinfo.isinshelf = stored.isinshelf;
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

    public static ArrayList<BookInfo> getBookList() {
        ArrayList<BookInfo> list = (ArrayList<BookInfo>)new Select().from(BookInfo.class).where("inhistory = ?", new Object[] {
            BookInfo.HISTORY
        }).orderBy("time").execute(
                false);
        return list;
    }

}

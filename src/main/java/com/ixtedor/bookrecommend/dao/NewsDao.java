/*
 * Saves, loads and deletes News rows. The thumbnail array is joined into one comma-separated
 * string for storage and split back into an array when the list is read.
 */
package com.ixtedor.bookrecommend.dao;

import com.fensario.android.core.db.orm.query.Delete;
import com.fensario.android.core.db.orm.query.Select;
import com.ixtedor.bookrecommend.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {

    public static void addToNews(News news) {
        if (news != null) {
            saveThumpic(news);
            news.saveorupdate();
        }
    }

    private static void saveThumpic(News news) {
        // Each entry gets a trailing comma, so the array 'a','b' becomes "a,b,"; String.split
        // drops the trailing empty piece and gives back 'a','b'.
        news.thumbpics = "";
        for (int i = 0; i < news.thumbpic.length; i++) {
            news.thumbpics += news.thumbpic[i] + ",";
        }
    }

    private static void getThumpic(News news) {
        String tmp[] = news.thumbpics.split(",");
        news.thumbpic = tmp.clone();
    }

    public static News getNews(int id) {
        News news = new Select().from(News.class).where("id = ?", new Object[] {
            id
        }).executeSingle();
        return news;
    }

    public static void remove(int id) {
        new Delete().from(News.class).where("id = ?", new Object[] {
            id
        }).execute();
    }

    public static ArrayList<News> getNewsList() {
        // Rows come back ordered by id, and each one has its thumbpic array rebuilt from the
        // stored string; an empty stored string splits into one empty entry.
        List<News> list = new Select().from(News.class).orderBy("id").execute(
                false);
        for (int i = 0; list != null && i < list.size(); i++) {
            getThumpic(list.get(i));
        }
        return (ArrayList<News>)list;
    }
}

/*
 * Keeps one SQLite connection per application context and offers plain SQL reads and writes on it.
 * Articles are cached by key, and read news ids are stored once each. The greenDAO statistics
 * table is created in the same file alongside them. Every method goes through getDatabase, which
 * builds the helper lazily and returns a writable connection.
 */
package com.renlaza.news.engine.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlaza.news.App;
import com.renlaza.news.model.Article;
import com.renlaza.news.model.News;
import com.renlaza.news.model.statistic.StatisticItemDao;

import org.greenrobot.greendao.database.StandardDatabase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database: cached articles, read marks and the statistics table.
 */
public class NewsDatabase {

    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            // Opens the file news.db at version 1; onCreate runs only when the file does not exist
            // yet.
            super(context, "news.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ARTICLE (KEY TEXT PRIMARY KEY, BODY TEXT)");
            db.execSQL("CREATE TABLE READ_NEWS (NEWS_ID TEXT PRIMARY KEY)");
            // false means the statement gets no IF NOT EXISTS clause. That holds up because
            // onCreate runs once per file.
            StatisticItemDao.createTable(new StandardDatabase(db), false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        // The helper is rebuilt when the application context changes, and synchronized keeps two
        // threads from each building one.
        if (helper == null || helper.context != App.getContext()) {
            helper = new Helper(App.getContext());
        }
        // The first call opens or creates the file; later calls on the same helper return the
        // connection that is already open.
        return helper.getWritableDatabase();
    }

    public static Article getArticle(String key) {
        Cursor cursor = getDatabase().rawQuery("SELECT BODY FROM ARTICLE WHERE KEY = ?", new String[]{key});
        try {
            // A key with no row gives null, meaning the article is not cached.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Article article = new Article();
            article.setKey(key);
            article.setBody(cursor.getString(0));
            return article;
        } finally {
            cursor.close();
        }
    }

    public static void saveArticle(Article article) {
        ContentValues values = new ContentValues();
        values.put("KEY", article.getKey());
        values.put("BODY", article.getBody());
        // CONFLICT_REPLACE overwrites the body of an existing key, so saving the same article
        // twice leaves one row.
        getDatabase().insertWithOnConflict("ARTICLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void markNewsRead(News news) {
        ContentValues values = new ContentValues();
        values.put("NEWS_ID", news.getNewsId());
        // CONFLICT_IGNORE turns marking an already-read item into a no-op instead of an error.
        getDatabase().insertWithOnConflict("READ_NEWS", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Sets each item's read mark from the database.
     */
    public static void loadReadMarks(List<News> list) {
        // All read ids are loaded by one query into a set, so n items cost one query and n set
        // lookups instead of n queries.
        Set<String> readIds = new HashSet<>();
        Cursor cursor = getDatabase().rawQuery("SELECT NEWS_ID FROM READ_NEWS", null);
        try {
            while (cursor.moveToNext()) {
                readIds.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (News news : list) {
            // Items whose id is absent are set to false, not just left alone, so each mark always
            // mirrors the table.
            news.setRead(readIds.contains(news.getNewsId()));
        }
    }
}

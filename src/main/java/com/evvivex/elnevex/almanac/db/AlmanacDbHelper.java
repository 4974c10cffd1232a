/*
 * Gives access to an almanac SQLite database packaged as a raw resource: on first use it is copied
 * into the Context's database directory, and every open works on that copy. The handle is
 * short-lived: the constructor makes sure the copy exists and then closes it, and queryHuangLi
 * reopens it, runs one lookup in BriefHuangLi and closes it again in its finally block. Callers
 * get a HuangLiItem whatever happens, with empty texts when nothing is found.
 */
package com.evvivex.elnevex.almanac.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher5.elnevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * 黄历数据库帮助类，用于查询黄历
 *
 */
public class AlmanacDbHelper {
    /**
     * The same name is used for the copy and for openOrCreateDatabase, so both refer to one file.
     */
    public final static String DB_NAME = "xljcal.db";
    private final static String JI_COLUMN = "Ji";
    private final static String YI_COLUMN = "Y";
    public static final  String DB_DIR = "/data/data/com.android.launcher5.elnevex/databases/";
    private SQLiteDatabase database;
    private Context context;

    public AlmanacDbHelper(Context context) {
        this.context = context;
        initDatabase(this.context);
    }

    /**
     * Only makes sure the file exists; the handle opened on the way is closed at once, because
     * each query opens its own.
     */
    private void initDatabase(Context context) {
        copyDatabaseIfMissing(context);
        closeDatabase();
    }

    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void copyDatabaseIfMissing(Context context) {

        // The raw resource is copied only when the file is absent, so an existing file is never
        // replaced.
        // The copy goes where the Context opens its databases.
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            File dbDir = dbFile.getParentFile();
            // mkdir creates only the last directory level, so that directory's parent must already
            // exist.
            if (dbDir.exists() == false) {
                dbDir.mkdir();
            }
            try {
                InputStream input = this.context.getResources().openRawResource(R.raw.xljcal);
                OutputStream output = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                while (true) {
                    // read returns -1 at end of stream; until then the loop copies the data in
                    // chunks of up to 8 KB.
                    int i = input.read(buffer);
                    if (i <= 0) {
                        break;
                    }
                    output.write(buffer, 0, i);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A failed copy is logged and its partial file removed; nothing is opened, so the
                // next query copies again.
                e.printStackTrace();
                dbFile.delete();
                return;
            }
            // Both branches leave database open once the file is in place.
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        } else {
            this.database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * 根据日期进行查询宜忌
     *
     * @param lunarDate 农历日期
     * @param solar     阳历
     * @return HuangLiItem 黄历实体
     */
    public HuangLiItem queryHuangLi(String lunarDate, Calendar solar) {
        Cursor cursor = null;
        // Reopens the database, copying the file first if it is gone, because the constructor or
        // the previous query left it closed.
        copyDatabaseIfMissing(context);
        String queryHuangliByLunarDate = "select * from BriefHuangLi where _Date=?;";
        // Only a " 00:00:00" time part is removed before matching _Date; any other text in the
        // argument stays as it is.
        String[] queryArgs = {lunarDate.replace(" 00:00:00", "")};
        HuangLiItem mHuangLi = new HuangLiItem();
        try {
            // If opening failed, the cursor stays null and the empty item is returned.
            if (this.database != null) {
                cursor = this.database.rawQuery(queryHuangliByLunarDate, queryArgs);
            }
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                // Each text is cut to at most nine characters.
                String yi = cursor.getString(cursor.getColumnIndex(YI_COLUMN));
                String ji = cursor.getString(cursor.getColumnIndex(JI_COLUMN));
                mHuangLi.yi = yi.substring(0, Math.min(9, yi.length()));
                mHuangLi.ji = ji.substring(0, Math.min(9, ji.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here leaves the database closed after every query, which is why the next
            // query reopens it.
            closeDatabase();
        }
        return mHuangLi;
    }
}

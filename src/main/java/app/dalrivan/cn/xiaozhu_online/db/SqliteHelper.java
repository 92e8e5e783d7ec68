package app.dalrivan.cn.xiaozhu_online.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the User table that DataHelper reads and writes. userId is its second column.
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
                + " token TEXT, tokenSecret TEXT, userName TEXT, userIcon TEXT, userMobile TEXT,"
                + " userSex INTEGER, userProvince TEXT, userCity TEXT, userArea TEXT, userCode TEXT)");
    }

    /**
     * The table only holds the saved login, so an older one is dropped and made again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS User");
        onCreate(db);
    }
}

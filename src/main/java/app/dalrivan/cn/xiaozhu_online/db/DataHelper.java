/*
 * Reads and writes rows of the User table through one writable SQLite connection, opened in the
 * constructor and kept until Close. GetUser, GetUserList and HaveUserInfo query by userId or over
 * the whole table. The UpdateUserInfo and SaveUserInfo overloads write rows from a UserInfo or
 * from raw fields, and DelUserInfo removes rows. The userIcon column can hold text or PNG bytes:
 * the Bitmap update and the byte-array insert store bytes, the UserInfo writes store the getter's
 * string, and both readers turn a byte value into a null icon. getUserById searches a list that is
 * already loaded, without touching the database.
 */
package app.dalrivan.cn.xiaozhu_online.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    private static String DB_NAME = "pig.db";
    private static int DB_VERSION = 2;
    private SqliteHelper dbHelper;
    private SQLiteDatabase db;

    public DataHelper(Context context) {
        // The database is opened once here, so every method shares this connection and none of
        // them may be called after Close.
        dbHelper = new SqliteHelper(context, DB_NAME, null,DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the connection and then the helper; db is not reopened, so this object cannot be used
     * again afterwards.
     */
    public void Close() {
        db.close();
        dbHelper.close();
    }

    // 指定用户ID获取用户信息
    public UserInfo GetUser(String UserId) {
        Log.e("GetUser", UserId);
        UserInfo User = null;

        // Rows come largest _id first, so when several rows share a userId the one with the
        // largest _id is returned; with no match, User stays null.
        Cursor cursor = db.query("User", null, " userId = ? ", new String[] {UserId}, null,
                null, "_id DESC");
        if(cursor.moveToFirst()) {
            User = new UserInfo();
            User.setId(cursor.getString(cursor.getColumnIndex("_id")));
            User.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            User.setToken(cursor.getString(cursor.getColumnIndex("token")));
            User.setTokenSecret(cursor.getString(cursor.getColumnIndex("tokenSecret")));
            User.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            // An icon kept as image bytes has no address to give, so it reads as none.
            User.setUserIcon(cursor.getType(cursor.getColumnIndex("userIcon")) == Cursor.FIELD_TYPE_BLOB ? null
                    : cursor.getString(cursor.getColumnIndex("userIcon")));
            User.setUserMobile(cursor.getString(cursor.getColumnIndex("userMobile")));
            User.setUserSex(cursor.getInt(cursor.getColumnIndex("userSex")));
            User.setUserProvince(cursor.getString(cursor.getColumnIndex("userProvince")));
            User.setUserCity(cursor.getString(cursor.getColumnIndex("userCity")));
            User.setUserArea(cursor.getString(cursor.getColumnIndex("userArea")));
            User.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
        }
        cursor.close();
        return User;
    }

    // 获取所有用户信息
    public List<UserInfo> GetUserList() {
        // An empty table gives an empty list. Rows are added in descending _id order, so a later
        // getUserById on this list finds the newest row for a userId first.
        List<UserInfo> userList = new ArrayList<UserInfo>();

        Cursor cursor = db.query("User", null, null, null, null,
                null, "_id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getString(cursor.getColumnIndex("_id")));
            user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            user.setToken(cursor.getString(cursor.getColumnIndex("token")));
            user.setTokenSecret(cursor.getString(cursor.getColumnIndex("tokenSecret")));
            user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            // Same icon rule as GetUser: a stored byte value becomes a null icon.
            user.setUserIcon(cursor.getType(cursor.getColumnIndex("userIcon")) == Cursor.FIELD_TYPE_BLOB ? null
                    : cursor.getString(cursor.getColumnIndex("userIcon")));
            user.setUserMobile(cursor.getString(cursor.getColumnIndex("userMobile")));
            user.setUserSex(cursor.getInt(cursor.getColumnIndex("userSex")));
            user.setUserProvince(cursor.getString(cursor.getColumnIndex("userProvince")));
            user.setUserCity(cursor.getString(cursor.getColumnIndex("userCity")));
            user.setUserArea(cursor.getString(cursor.getColumnIndex("userArea")));
            user.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
            userList.add(user);
            cursor.moveToNext();
        }
        cursor.close();
        return userList;
    }

    // 查询状态
    public Boolean HaveUserInfo(String UserId) {

        Boolean rtn = false;

        Cursor cursor = db.query("User", null, "userId=?", new String[]{UserId},
                null, null, null);

        // True when at least one row has this userId; several matching rows still give true.
        rtn = cursor.moveToFirst();
        Log.e("HaveUserInfo", rtn.toString());
        cursor.close();

        return rtn;
    }

    /**
     * 更新用户信息
     *
     * @param userName, userIcon
     * @return 影响的行数
     */
    public int UpdateUserInfo(String userName, Bitmap userIcon, String UserId) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);

        // Only userName and userIcon change. The icon is PNG-encoded, where the quality 100 is
        // ignored, and stored as bytes, so a later GetUser on this row reports a null icon.
        // userIcon must not be null, since compress is called on it.
        ByteArrayOutputStream os = new ByteArrayOutputStream();    //实例化输出流
        userIcon.compress(Bitmap.CompressFormat.PNG, 100, os);    //将图片压缩到流中
        values.put("userIcon", os.toByteArray());

        // Returns the number of rows matched; 0 means no row has this userId.
        int rows = db.update("User", values, "userId=?", new String[]{UserId});
        Log.e("UpdateUserInfo2", rows + "");
        return rows;
    }

    /**
     * 更新用户信息
     *
     * @param user
     *            用户信息
     * @return 影响的行数
     */
    public int UpdateUserInfo(UserInfo user) {
        // Every column is written, including nulls from the getters. userIcon becomes the getter's
        // string, which replaces any bytes that the Bitmap overload stored.
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        values.put("userName", user.getUserName());
        values.put("userIcon", user.getUserIcon());
        values.put("userMobile", user.getUserMobile());
        values.put("userSex", user.getUserSex());
        values.put("userProvince", user.getUserProvince());
        values.put("userCity", user.getUserCity());
        values.put("userArea", user.getUserArea());
        values.put("userCode", user.getUserCode());
        // 没有用户ID时不匹配任何行
        int rows = user.getUserId() == null ? 0
                : db.update("User", values, "userId=?", new String[]{user.getUserId()});
        Log.e("UpdateUserInfo", rows + "");
        return rows;
    }

    /**
     * 存储用户信息
     */
    public String SaveUserInfo(UserInfo user) {
        // All eleven fields are inserted as a new row, with no check for an existing row that has
        // the same userId.
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        values.put("userName", user.getUserName());
        values.put("userIcon", user.getUserIcon());
        values.put("userMobile", user.getUserMobile());
        values.put("userSex", user.getUserSex());
        values.put("userProvince", user.getUserProvince());
        values.put("userCity", user.getUserCity());
        values.put("userArea", user.getUserArea());
        values.put("userCode", user.getUserCode());
        // insert returns the new row id, or -1 if it fails. That value is only logged, and the
        // caller gets back the userId it passed in.
        Long uid = db.insert("User", "_id", values);
        Log.e("SaveUserInfo", uid + "" + "  " + user.getUserId());

        return user.getUserId();
    }

    /**
     * 存储用户信息
     *
     */
    public Long SaveUserInfo(UserInfo user, byte[] icon) {
        // Only userId, userName, token and tokenSecret are set, plus the icon bytes when they are
        // given; the other columns are left out of the insert.
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("userName", user.getUserName());
        values.put("token", user.getToken());
        values.put("tokenSecret", user.getTokenSecret());
        if (icon != null) {
            values.put("userIcon", icon);
        }
        // Unlike the one-argument overload, this returns the row id from insert, or -1 on failure.
        Long uid = db.insert("User", "_id", values);
        Log.e("SaveUserInfo", uid + "");
        return uid;
    }

    /**
     * 删除用户信息
     *
     */
    public int DelUserInfo(String UserId) {
        // Removes every row with this userId and returns how many were removed, 0 if none.
        int rows = db.delete("User", "userId=?", new String[]{UserId});
        Log.e("DelUserInfo", rows + "");
        return rows;
    }

    /**
     * Scans the list in order and returns the first user whose id equals userID, or null if there
     * is none. userID must be non-null because equals is called on it. For a list [A with id "7",
     * B with id "7"], A is returned.
     */
    public static UserInfo getUserById(String userID, List<UserInfo> userList) {

        UserInfo userInfo = null;
        int size = userList.size();
        for (int i = 0;i<size;i++){
            if (userID.equals(userList.get(i).getUserId())){
                userInfo = userList.get(i);
                break;
            }
        }
        return userInfo;

    }

}

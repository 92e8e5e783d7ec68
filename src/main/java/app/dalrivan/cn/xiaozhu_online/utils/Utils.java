package app.dalrivan.cn.xiaozhu_online.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the server's times, which are epoch seconds as decimal strings, and for hashes and
 * list heights.
 */
public class Utils {

    /**
     * 32 lower-case hex characters of the MD5 of s, in UTF-8.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes a fully expanded list inside a ScrollView as tall as its group and child rows.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int rows = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View group = adapter.getGroupView(i, true, null, listView);
            group.measure(0, 0);
            totalHeight += group.getMeasuredHeight();
            rows++;
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                View child = adapter.getChildView(i, j, j == adapter.getChildrenCount(i) - 1, null, listView);
                child.measure(0, 0);
                totalHeight += child.getMeasuredHeight();
                rows++;
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, rows - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Whole days left until expectTime, counting a part day as one; "0" once it has passed.
     */
    public static String timeDifferent(String expectTime) {
        long seconds = Long.parseLong(expectTime) - System.currentTimeMillis() / 1000;
        return seconds <= 0 ? "0" : String.valueOf((seconds + 86399) / 86400);
    }

    public static String timeConversions(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    public static String timeConversionYMD(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String timeConversionYM(String time) {
        return format(time, "yyyy年MM月");
    }

    public static String timeConversionVideoReleaseTime(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * Seconds as m:ss, e.g. "95" gives "1:35".
     */
    public static String timeConversionVideoTimeLength(String seconds) {
        long s = Long.parseLong(seconds);
        return String.format(Locale.CHINA, "%d:%02d", s / 60, s % 60);
    }

    /**
     * The epoch-seconds string time in the given pattern; "" when it is no number.
     */
    private static String format(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}

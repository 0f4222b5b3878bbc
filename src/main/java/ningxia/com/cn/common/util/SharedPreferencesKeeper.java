/*
 * Stores string values in one private preferences file, keyed by the decimal text of an integer,
 * so key 25 is stored under "25". Reading a key that was never set returns the empty string, which
 * callers treat as absent.
 */
package ningxia.com.cn.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按编号保存的用户信息：2 登录用户id，25 职位类别版本
 */
public class SharedPreferencesKeeper {

	private static final String NAME = "ningxia";

	public static String readInfomation(Context context, int key) {
		return preferences(context).getString(String.valueOf(key), "");
	}

	public static void writeInfomation(Context context, int key, String value) {
		// commit blocks until the value is written to disk.
		preferences(context).edit().putString(String.valueOf(key), value).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}

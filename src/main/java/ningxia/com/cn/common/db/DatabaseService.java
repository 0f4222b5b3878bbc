/*
 * Keeps the job category tree in a private SQLite table, created on first use, and rebuilds the
 * table whole when new categories arrive. Reads return either the top-level rows (grade 0) or the
 * children of one parent id, in insertion order, so the order in which the categories were saved
 * is kept. savePos swaps the table contents in one transaction and only then records the version
 * under key 25, which callers can compare before downloading again.
 */
package ningxia.com.cn.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ningxia.com.cn.common.util.SharedPreferencesKeeper;
import ningxia.com.cn.user.entity.PostEntity;

/**
 * 本地数据库 ningxia.db：职位类别表
 */
public class DatabaseService {

	private static final String TABLE = "job_sort";
	private Context context;
	private SQLiteDatabase db;

	public DatabaseService(Context context) {
		this.context = context;
		// Opening in the constructor means each instance holds its own connection until
		// closeDatabase is called.
		db = context.openOrCreateDatabase("ningxia.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (sortId TEXT, sortName TEXT, superCode TEXT, iGrade INTEGER)");
	}

	/**
	 * 一级类别，按保存的顺序
	 */
	public ArrayList<PostEntity> getFatherJobList() {
		return query("iGrade = 0", new String[0]);
	}

	public ArrayList<PostEntity> getChildJobList(String sortId) {
		return query("superCode = ?", new String[] { sortId });
	}

	private ArrayList<PostEntity> query(String where, String[] args) {
		ArrayList<PostEntity> list = new ArrayList<PostEntity>();
		// Ordering by rowid returns rows in the order savePos inserted them; an empty table gives
		// an empty list.
		Cursor cursor = db.query(TABLE, new String[] { "sortId", "sortName", "superCode", "iGrade" },
				where, args, null, null, "rowid");
		while (cursor.moveToNext()) {
			PostEntity entity = new PostEntity();
			entity.setSortId(cursor.getString(0));
			entity.setSortName(cursor.getString(1));
			entity.setSuperCode(cursor.getString(2));
			entity.setiGrade(cursor.getInt(3));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * 用新的类别替换全部数据，再保存版本号（编号 25），下次打开版本相同就不再下载
	 */
	public void savePos(List<PostEntity> list, String version) {
		// The delete and all inserts commit together. If the loop throws, endTransaction runs
		// without setTransactionSuccessful, the work is rolled back and the old rows remain.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (PostEntity entity : list) {
				ContentValues values = new ContentValues();
				values.put("sortId", entity.getSortId());
				values.put("sortName", entity.getSortName());
				values.put("superCode", entity.getSuperCode());
				values.put("iGrade", entity.getiGrade());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Written only after the transaction ends normally, so a save that throws records no
		// version and a later check will download again.
		SharedPreferencesKeeper.writeInfomation(context, 25, version);
	}

	public void closeDatabase(String name) {
		db.close();
	}
}

/*
 * Forwards each query, insert, delete and update straight to a database taken from the wrapped
 * helper at call time. It keeps no cursor or row cache, so every call reaches SQLite. Reads use
 * the readable database and writes use the writable one. Callers own the returned cursors and must
 * close them.
 */
package com.tortemex.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

// 本类不保留数据缓存，在请求中从数据库取数据，与数据库操作一一对应。
public class SQLiteOpenHelperProxy {
	
	private final String TAG = "SQLiteOpenHelperProxy";
	private SQLiteOpenHelper dbHelper;
	
	public SQLiteOpenHelperProxy(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * The proxy holds no database handle of its own, so there is nothing here to release.
	 */
	public void close() {
		// do nothing...
	}

	/**
	 * 查询整个表, 不要做任何分页与action类数据的加工，仅查询返回cursor
	 * 
	 * @param tableName
	 *            表名
	 * @return 查询结果cursor
	 */
	public Cursor query(String tableName) {
		SQLiteDatabase myDB = dbHelper.getReadableDatabase();
		// The null arguments select every column and row, with no grouping or ordering.
		return myDB.query(tableName, null, null, null, null, null, null);
	}
	
	/**
	 * 按条件查询表, 不要做任何分页与action类数据的加工，仅查询返回cursor
	 * 
	 * @param tableName
	 *            表名
	 * @return 查询结果cursor
	 */
	public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String order) {
		SQLiteDatabase myDB = dbHelper.getReadableDatabase();		
		return myDB.query(tableName, projection, selection, selectionArgs, groupBy, having, order);
	}	

	/**
	 * 根据表名 插入新数据
	 * 
	 * @param tableName
	 *            表名
	 * @param dataValues
	 *            数据
	 * @return 作为对于操作成功与否的提示
	 */
	public long insert(String tableName, ContentValues dataValues) {
		SQLiteDatabase myDB = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
		return myDB.insert(tableName, null, dataValues);
	}

	/**
	 * 删除数据操作
	 * @param tableName 表名
	 * @param whereClause where从句
	 * @param whereArgs 位置参数
	 * @return 删除的行数
	 */
	public int delete(String tableName,String whereClause,String[] whereArgs) {
		SQLiteDatabase myDB = dbHelper.getWritableDatabase();
		return myDB.delete(tableName, whereClause,whereArgs);
	}
	
	/**
	 * 根据表名、字段数据、目标名为主键来修改整行数据库数据
	 * 
	 * @param tableName
	 *            表名
	 * @param itemValues
	 *            字段数据
	 * @param primaryKey
	 *            主键
	 * @param targetName
	 *            目标名
	 * @return 作为对于操作成功与否的提示
	 */
	public int update(String tableName, ContentValues itemValues, String primaryKey, String targetName) {
		// The key value is bound as an argument, not concatenated. For example, primaryKey "id"
		// and targetName "7" give "id = ?" with ["7"], and the call returns the number of rows
		// changed.
		String whereClause = primaryKey + " = ?";
		String[] whereArgs = { targetName };
		SQLiteDatabase myDB = dbHelper.getWritableDatabase();
		return myDB.update(tableName, itemValues, whereClause, whereArgs);
	}
	
	public int doInsertTransaction(String tableName, List<ContentValues> dataValues) {
		int affectRows = 0;
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		sdb.beginTransaction();
		try {
			int len = dataValues.size();
			for (int i = 0; i < len; i++) {
				ContentValues cv = dataValues.get(i);
				// insert reports failure as -1 instead of throwing, so only rows that got an id
				// are counted. For example, three rows with one rejected give 2, and the other two
				// are still committed.
				affectRows += sdb.insert(tableName, null, cv) == -1 ? 0 : 1;
			}
			// Success is marked only after the loop, so an exception partway through leaves it
			// unmarked and endTransaction rolls back every insert so far.
			sdb.setTransactionSuccessful();
		} finally {
			// Placed in finally so the transaction is closed even when insert throws.
			sdb.endTransaction();
		}
		Log.d(TAG, "DB insert transaction receive " + dataValues.size()
				+ " operation request and execute " + affectRows
				+ " successfully");
		return affectRows;
	}
}

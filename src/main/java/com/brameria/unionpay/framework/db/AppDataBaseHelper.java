/*
 * Keeps the app's local SQLite store through one shared helper that creates four tables: a
 * first-launch marker, the module list with prices and two subscription flags, saved articles per
 * user, and cached first-page articles. Every method takes the SQLiteDatabase from the caller and
 * wraps its work in its own transaction. When one method calls another, such as updateModule into
 * insertModuleRecord or deleteArticle into getArticle, the inner transaction nests inside the
 * outer one, so both commit or roll back together. Module rows are keyed by the server id, and
 * article rows are matched by aid, mid and username.
 */
package com.brameria.unionpay.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类，用于数据的管理和操作
 * 
 */
public class AppDataBaseHelper extends SQLiteOpenHelper{
	/**
	 * Raising this number makes Android call onUpgrade on devices holding a lower stored version.
	 */
	private static final int DB_VERSION = 4;			//数据库版本
	private static final String DB_NAME = "Unionpay.db"; 	//数据库名称

	/**
	 * Lazily created by getInstance and then shared, so every caller works on the same helper.
	 */
	private static AppDataBaseHelper dbOpenHelper = null;	//数据库管理

	private AppDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot build two helpers. Only the context from
	 * the first call is used; later contexts are ignored.
	 */
	public static synchronized AppDataBaseHelper getInstance(Context context) {
		if(dbOpenHelper == null){
			dbOpenHelper = new AppDataBaseHelper(context);
			return dbOpenHelper;
		}
		return dbOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clauses let onUpgrade call this again after dropping only some
		// tables, without failing on the ones that remain.
		String sql0 = "create table if not exists FIRST_LAUNCH(flag Integer)";
		String sql1 = "create table if not exists MODULE_LIST(id Integer primary key," +
				"moduleName TEXT,isAdd Integer,q_price TEXT,s_price TEXT,y_price TEXT," +
				"miaoshu TEXT,clickcount TEXT,subscribecount TEXT,begindate TEXT," +
				"dingyue TEXT,shortname TEXT)";
		// Column order matters, because the article readers fetch by position: id 0, aid 1, mid 2,
		// title 3, sub_content 4, content 5, updatetime 6, username 7, readcont 8.
		String sql2 = "create table if not exists ARTICLES(id Integer primary key,aid Integer " +
				",mid Integer,title TEXT,sub_content TEXT,content BLOB,updatetime TEXT" +
				  ",username TEXT,readcont Integer)";
		String sql3 = "create table if not exists FIRST_PAGE_ARTICLES(id Integer primary key,aid Integer" +
				",mid Integer,title TEXT,sub_content TEXT, updatetime TEXT," +
				  "readcont Integer)";

		db.execSQL(sql0);
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
	}

	/**
	 * Each call adds one row with flag 1, and no method deletes it. Once this has run,
	 * getLaunchRecorde returns false from then on.
	 */
	public void recordeFirstLaunch(SQLiteDatabase db){
		try {
			db.beginTransaction();
			String sql1 = "insert into FIRST_LAUNCH (flag)  values(?)";
			int flag = 1;
			Object[] args = {flag};
			db.execSQL(sql1, args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}



	}
	/**
	 * Returns true only when FIRST_LAUNCH holds no rows, meaning this is the first launch. If any
	 * row exists, the loop body runs once and returns false at once.
	 */
	public boolean getLaunchRecorde(SQLiteDatabase db){
		boolean flag = false;
		try {
			db.beginTransaction();
			String sql1 = "select * from FIRST_LAUNCH";
			Cursor cursor = db.rawQuery(sql1, null);
			while(cursor.moveToNext()){
				flag = false;
				cursor.close();
				db.setTransactionSuccessful();
				return false;
			}
			cursor.close();
			flag = true;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return flag;



	}
	//根据栏目更新订阅状态和价格信息
	public void updateModule(SQLiteDatabase db,ColumnRecoder recoder){
		// Rewrites every column except isAdd, so a server refresh keeps the user's local add
		// choice. If no row has this id, it falls through to an insert.
		try {
			db.beginTransaction();
			String sql1 = "select * from MODULE_LIST where id="+recoder.id;
			Cursor cursor = db.rawQuery(sql1, null);
			while(cursor.moveToNext()){
				String sql = "update MODULE_LIST set moduleName=?,q_price=?,s_price=?," +
						"y_price=?,miaoshu=?,clickcount=?,subscribecount=?,begindate=?,dingyue=?," +
						"shortname=? where id=?";
				Object[] args1 = {recoder.moduleName,recoder.q_price,recoder.s_price
						,recoder.y_price,recoder.miaoshu,recoder.clickcount,recoder.subscribecount
						,recoder.begindate,recoder.dingyue,recoder.shortname,recoder.id};
				db.execSQL(sql, args1);
			}
			// A count of 0 means the loop above never ran. The insert then runs as a nested
			// transaction inside this one.
			if(cursor.getCount()<=0){
				insertModuleRecord(db, recoder);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	//插入栏目信息
	public void insertModuleRecord(SQLiteDatabase db,ColumnRecoder recoder){
		try {
			db.beginTransaction();
			String sql1 = "select * from MODULE_LIST where id="+recoder.id;
			Cursor cursor = db.rawQuery(sql1, null);
			// Checks again before inserting, so calling this directly with an existing id changes
			// nothing rather than hitting the primary key.
			if(!cursor.moveToNext()){
				System.err.println("---------------------栏目信息不为空，保存中-----------------------");
				String sql = "insert into MODULE_LIST(id,moduleName,isAdd,q_price,s_price,y_price," +
						"miaoshu,clickcount,subscribecount,begindate,dingyue,shortname) values(?,?,?," +
						"?,?,?,?,?,?,?,?,?)";
				// New modules always start with isAdd 0, meaning not added, whatever the record
				// says.
				Object[] args1 = {recoder.id,recoder.moduleName,0,recoder.q_price,recoder.s_price
						,recoder.y_price,recoder.miaoshu,recoder.clickcount,recoder.subscribecount
						,recoder.begindate,recoder.dingyue,recoder.shortname};
				db.execSQL(sql, args1);
				System.err.println("-------------insert栏目信息--------------------------select * from MODULE_LIST where id="+recoder.id);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//更新栏目订阅信息
	public void updateModuleStatus(SQLiteDatabase db,int id,boolean isAdd){
		try {
			db.beginTransaction();
			String sql1 = "select * from MODULE_LIST where id="+id;
			Cursor cursor = db.rawQuery(sql1, null);
			while(cursor.moveToNext()){
				System.err.println("---------------------栏目信息不为空，更新中-----------------------");
				String sql = "update MODULE_LIST set isAdd=? where id=?";
				// Stores the boolean as 1 or 0. An id with no row leaves the loop empty and
				// changes nothing.
				Object[] args = {(isAdd==true?1:0),id};
				db.execSQL(sql, args);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			System.err.println("---------------------更新栏目订阅信息完成------------------------select * from MODULE_LIST where id="+id);
		}
	}
	//获取栏目信息
	public List<ColumnRecoder> getModuleRecodeList(SQLiteDatabase db,boolean isAdded){
		List<ColumnRecoder> list = new ArrayList<ColumnRecoder>();
		try {
			db.beginTransaction();
			String sql = "";
			// false returns every module; true returns only rows with isAdd equal to 1.
			if(!isAdded){
				sql = "select * from MODULE_LIST";
			}else{
				sql = "select * from MODULE_LIST where isAdd=1";
				System.err.println("select * from MODULE_LIST"+(isAdded==true?"true":"false")+"------------应该执行到这里true-----------");
			}
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				System.err.println("------------栏目信息不为空，查询中-----------");
				// Index 0 is the id column, the first one declared in MODULE_LIST.
				int id = cursor.getInt(0);
				String moduleName = cursor.getString(cursor.getColumnIndex("moduleName"));
				String q_price = cursor.getString(cursor.getColumnIndex("q_price"));
				String s_price = cursor.getString(cursor.getColumnIndex("s_price"));
				String y_price = cursor.getString(cursor.getColumnIndex("y_price"));
				String miaoshu = cursor.getString(cursor.getColumnIndex("miaoshu"));
				//数量
				String clickcount = cursor.getString(cursor.getColumnIndex("clickcount"));
				String subscribecount = cursor.getString(cursor.getColumnIndex("subscribecount"));
				String begindate = cursor.getString(cursor.getColumnIndex("begindate"));
				String dingyue = cursor.getString(cursor.getColumnIndex("dingyue"));
				String shortname = cursor.getString(cursor.getColumnIndex("shortname"));
				// Only the stored value 1 maps to true; 0 and any other value map to false.
				int isAdd = cursor.getInt(cursor.getColumnIndex("isAdd"));
				ColumnRecoder recoder = new ColumnRecoder(id, moduleName, q_price, s_price, y_price, miaoshu,
						clickcount, subscribecount, begindate, dingyue, shortname,(isAdd==1?true:false));
				list.add(recoder);
			}
			cursor.close();
			db.setTransactionSuccessful();
			return list;
		} finally {
			db.endTransaction();
			System.err.println("---------------------查询栏目信息完成------------------------");
		}
	}
	/**
	 * 查询栏目是否已经订阅
	 */
	public boolean checkModuleRecord(SQLiteDatabase db,String id){
		// Returns true only when the row's dingyue is exactly "y". Any other value, a null column
		// or a missing id gives false.
		boolean flag = false;
		try {
			db.beginTransaction();
			String sql = "select * from MODULE_LIST where id=?";
			String[] obj = {id};
			Cursor cursor = db.rawQuery(sql, obj);
			if(cursor.moveToNext()){
				String dingyue = cursor.getString(cursor.getColumnIndex("dingyue"));
				if("y".equals(dingyue))
					flag = true;
				else
					flag = false;
				// Success is marked only when a row was found. For this query alone that changes
				// no data, since it only reads.
				db.setTransactionSuccessful();
			}
			cursor.close();
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	/**
	 * 更新栏目订阅信息
	 * @param id
	 * @param dingyue
	 */
	public void updateModuleRecord(SQLiteDatabase db,String id,String dingyue){
		// An id with no matching row updates nothing and raises no error.
		try {
			db.beginTransaction();
			String sql = "update MODULE_LIST set dingyue=? where id=?";
			Object[] obj = {dingyue,id};
			db.execSQL(sql, obj);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 重置栏目订阅信息
	 * @param db
	 */
	public void resetModuleRecord(SQLiteDatabase db){
		// Each per-row update nests inside this transaction, so setting every module's dingyue to
		// "n" commits as one step.
		try {
			db.beginTransaction();
			String sql = "select * from MODULE_LIST";
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				int id = cursor.getInt(0);
				updateModuleRecord(db, ""+id, "n");
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * ids is placed as raw text into the NOT IN list and should be comma-separated ids. For
	 * example, "3,5" keeps modules 3 and 5 and deletes every other row.
	 */
	public void deleteModuleRecord(SQLiteDatabase db,String ids){
		try {
			db.beginTransaction();
			String sql = "delete from MODULE_LIST where id not in (" +ids+")";
			System.out.println(sql);
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * 插入文章
	 * @param db
	 * @param username
	 * @param aid
	 * @param mid
	 * @param title
	 * @param sub_content
	 * @param content
	 * @param updatetime
	 * @param readcont
	 */
	public void insertArticleRecord(SQLiteDatabase db,String username,String aid,String mid,
			String title,String sub_content,byte[] content, String updatetime,int readcont){
		// Skips the insert when this user already has a row with the same aid and mid, so saving
		// the same article twice keeps a single copy. readcont is stored as given.
		try {
			db.beginTransaction();
			String sql1 = "select * from ARTICLES where aid=? and mid=? and username=?";
			String[] selectionArgs = {String.valueOf(aid),String.valueOf(mid),String.valueOf(username)};
			Cursor cursor = db.rawQuery(sql1, selectionArgs);
			if(!cursor.moveToNext()){
				System.err.println("===============数据库中没有该文章  保存中=================");
				String sql = "insert into ARTICLES(aid,mid,title,sub_content,content,updatetime,username,readcont) " +
						"values(?,?,?,?,?,?,?,?)";
				Object[] args = {aid,mid,title,sub_content,content,updatetime,username, readcont};
				db.execSQL(sql, args);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			System.err.println("====================保存文章信息完成====================");
			db.endTransaction();
		}
	}

	/**
	 * 获取文章列表(分页)
	 * @param db
	 * @param username
	 * @param page
	 * @param count
	 * @return
	 */

	public List<PhoneArticle> getArticleRecodeList(SQLiteDatabase db,String username,int page ,int count) throws Exception{
		List<PhoneArticle> list = new ArrayList<PhoneArticle>();
		int aid;
		int mid;
		String title;
		String content;
		String updatetime;
		int readcont;
		// LIMIT here takes an offset and then a row count, so page is a row offset, not a page
		// number. For example, page 20 with count 10 returns rows 21 to 30 of this user's
		// articles.
		String sql = "select * from ARTICLES where username=? limit?,?";
		try {
			db.beginTransaction();
			String[] args = {username ,""+page,""+count};
			Cursor cursor = db.rawQuery(sql, args);
			while(cursor.moveToNext()){
				System.err.println("============文章列表不为空    获取中============");
				aid = cursor.getInt(1);
				mid = cursor.getInt(2);
				title = cursor.getString(3);
				// Position 4 is sub_content, so the returned article carries the summary text, not
				// the BLOB body at position 5.
				content = cursor.getString(4);
				// Position 6 is updatetime; position 5, the BLOB, is skipped.
				updatetime = cursor.getString(6);
				readcont = cursor.getInt(cursor.getColumnIndex("readcont"));
				LogUtil.log(content);
				list.add(new PhoneArticle(aid, mid, title, content, updatetime,readcont,false));
			}
			cursor.close();
			db.setTransactionSuccessful();

		} finally {
			System.err.println("=================文章列表获取完成=================");
			db.endTransaction();
		}
		return list;
	}
	/**
	 * Same column mapping as the paged version, but returns all of this user's saved articles.
	 */
	public List<PhoneArticle> getArticleList(SQLiteDatabase db,String username) {
		List<PhoneArticle> list = new ArrayList<PhoneArticle>();
		int aid;
		int mid;
		String title;
		String content;
		String updatetime;
		int readcont;
		String sql = "select * from ARTICLES where username=?";
		try {
			db.beginTransaction();
			String[] args = {username};
			Cursor cursor = db.rawQuery(sql, args);
			while(cursor.moveToNext()){
				System.err.println("============文章列表不为空    获取中============");
				aid = cursor.getInt(1);
				mid = cursor.getInt(2);
				title = cursor.getString(3);
				content = cursor.getString(4);
				updatetime = cursor.getString(6);
				readcont = cursor.getInt(cursor.getColumnIndex("readcont"));
				LogUtil.log(content);
				list.add(new PhoneArticle(aid, mid, title, content, updatetime,readcont,false));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			System.err.println("=================文章列表获取完成=================");
			db.endTransaction();
		}
		return list;
	}
	/**
	 * 获取文章内容
	 * @param db
	 * @param aid
	 * @param mid
	 * @param username
	 * @return
	 */
	public String getArticle(SQLiteDatabase db,String aid,String mid,String username)throws Exception{
		// Returns null when no row matches, "" when the BLOB is null, and otherwise the bytes
		// decoded as UTF-8. If several rows match, the last one read wins.
		String content = null;
		try {
			db.beginTransaction();
			String sql = "select id,content from ARTICLES where aid=? and mid=? and username=?";
			String[] args = {aid,mid,username};
			Cursor cursor = db.rawQuery(sql, args);
			while(cursor.moveToNext()){
				if(cursor.getBlob(1)!=null)
					content = new String(cursor.getBlob(1),"utf-8");
				else
					content = "";
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return content;
	}
	/**
	 * Runs getArticle inside this outer transaction only as an existence check: a null result
	 * means no row, so the delete is skipped.
	 */
	public void deleteArticle(SQLiteDatabase db,String username,String aid,String mid){
		try {
			db.beginTransaction();
			try {
				String content = getArticle(db, aid, mid, username);
				if(content != null){
					String sql ="delete from ARTICLES where username=? and aid=? and mid=?";
					Object[] args = {username,aid,mid};
					db.execSQL(sql,args);
				}
				// If getArticle throws, this line is skipped, so the transaction ends unmarked and
				// rolls back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Does no duplicate check, so calling this twice with the same aid stores two rows.
	 */
	public void insertFirstPageArticles(SQLiteDatabase db,int aid, int mid, String title
			, String sub_content, String updatetime,int readcont){
		try {
			db.beginTransaction();
			String sql = "insert into FIRST_PAGE_ARTICLES(aid,mid,title,sub_content,updatetime,readcont) " +
					"values(?,?,?,?,?,?)";
			Object[] args = {aid,mid,title,sub_content,updatetime,readcont};
			db.execSQL(sql, args);
			db.setTransactionSuccessful();
		} finally {
			System.err.println("====================插入第一页文章"+aid+"操作结束====================");
			db.endTransaction();
		}
	}
	/**
	 * 获取第一页的文章列表
	 * @param db
	 * @param mid
	 * @return
	 */
	public List<PhoneArticle> getFirstPageArticles(SQLiteDatabase db,int mid){
		List<PhoneArticle> articles = new ArrayList<PhoneArticle>();
		// mid is an int, so joining it into the SQL text gives a plain number such as "where
		// mid=7".
		String sql = "select * from FIRST_PAGE_ARTICLES where  mid="+mid;
		try {
			db.beginTransaction();
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				int aid = cursor.getInt(cursor.getColumnIndex("aid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String sub_content = cursor.getString(cursor.getColumnIndex("sub_content"));
				String updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
				int readcont = cursor.getInt(cursor.getColumnIndex("readcont"));
				// sub_content fills the same constructor slot that the article readers use for the
				// summary text.
				PhoneArticle artcile = new PhoneArticle(aid, mid, title, sub_content, updatetime,readcont,false);
				articles.add(artcile);
				System.err.println("================数据库第一页文章列表不为空，文章获取中==============");
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			System.err.println("==============数据库栏目第一页获取结束============");
			db.endTransaction();
		}
		return articles;
	}
	/**
	 * Drops MODULE_LIST and ARTICLES and rebuilds them through onCreate, so cached modules and
	 * saved articles are lost. FIRST_LAUNCH and FIRST_PAGE_ARTICLES keep their rows because they
	 * are not dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("--------------");
		try {
			db.beginTransaction();
			String sql1 = "drop table MODULE_LIST";
			String sql2 = "drop table ARTICLES";
			db.execSQL(sql1);
			db.execSQL(sql2);
			onCreate(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}

/*
 * Stores the reader's user, device, purchase, book, annotation, bookshelf and font records in one
 * SQLite database, reached through a process-wide singleton. Table layouts come from the public
 * String fields of each record class, and getContentValues and select move values between those
 * fields and same-named text columns by reflection. Queries are assembled as text with
 * generateSelect, setWhere, addWhere, generateOrderBy and a limit/offset suffix, then run through
 * select or the private getCount. Deletes and updates go through private helpers and are followed
 * by commit(), while inserts are not. Callers can group work with beginTransaction,
 * setTransactionSuccessful and endTransaction, called in that order.
 */
package com.garvirio.crema.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * DB 헬퍼
 */
public class DBHelper {
	
	/**
	 * 유저 정보 테이블 
	 */
	public static final String USER_INFO_TABLE_NAME = "UserInfo"; 
	/**
	 * 디바이스 정보 테이블 
	 */
	public static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
	/**
	 * 구매 정보 테이블
	 */
	public static final String PURCHASE_INFO_TABLE_NAME = "PurchaseInfo";
	/**
	 * 도서 정보 테이블 
	 */
	public static final String BOOK_INFO_TABLE_NAME = "BookInfo";
	/**
	 * 도서 북마크 테이블 
	 */
	public static final String BOOK_ANNOTATION_TABLE_NAME = "BookAnnotation";
	/**
	 * 책장 정보 테이블 
	 */
	public static final String BOOK_SHELF_TABLE_NAME = "BookShelf";
	/**
	 * 폰트 정보 테이블 
	 */
	public static final String FONT_INFO_TABLE_NAME = "FontInfo";
	
	/**
	 * 정렬 순서
	 * PurchaseInfo, BookInfo 테이블에서 사용 
	 */
	public class SortKey {
		/**
		 * 다운로드 날짜, 최근읽은 순서
		 */
		public static final String DOWNLOAD_DATE = "downloadDate";
		/**
		 * 읽은 날짜
		 */
		public static final String READ_DATE = "lastReadDate";
		/**
		 * 구매일자 
		 */
		public static final String ORDER_DATE = "orderDate";
		/**
		 * 제목
		 */
		public static final String TITLE = "title";
		/**
		 * 저자
		 */
		public static final String AUTHOR = "authorName";
		/**
		 * 카테고리 순서
		 */
		public static final String CATEGORY = "categoryNo";
		/**
		 * 컨텐츠 타입  
		 */
		public static final String CONTENTS_TYPE = "contentsType";
	}
	
	/**
	 * 데이터베이스 이름 
	 */
	private static final String DATABASE_NAME = "crema.db";
	/**
	 * 데이터 베이스 버전 
	 */
	private static final int DB_VERSION = 1;
	/**
	 * 데이터 베이스 헬퍼 
	 */
	DBOpenHelper _dbHelper;
	
	/**
	 * Shared Gson instance, used only by mapFromJson; disableHtmlEscaping only changes how Gson
	 * writes JSON, so it has no effect on the parsing done here.
	 */
	Gson _gson = new GsonBuilder().disableHtmlEscaping().create();
	
	/**
	 * SQLiteOpenHelper subclass that turns each record class into a create-table statement and
	 * rebuilds every table when DB_VERSION changes.
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * The name, factory and version come from the DBHelper constructor, which passes crema.db,
		 * a null cursor factory and DB_VERSION.
		 */
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			Log.d("ContentAgentService", "DBOpenHelper constructor");
			// Opening and closing a writable database right away makes SQLiteOpenHelper run
			// onCreate or onUpgrade during construction rather than on the first query; any
			// exception is only printed, so a failed open resurfaces later when a method asks for
			// the database.
			try {
				getWritableDatabase().close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds "create table <name>(col text, ..., constraint ...);" from the record object's
		 * field names and the table's primary key, and returns it for onCreate to execute.
		 */
		public String generateCreateTableQuery(TableObject object, String tableName) {
			String create_query = "create table " + tableName + "(";

			String constraintString = "";
			// The i-th name in this list is paired with the i-th entry of getFields() in the loop
			// below, so getFieldNameArray must list names in the same order that getFields returns
			// the public fields.
			ArrayList<String> fieldNameList = object.getFieldNameArray();
			
			// This check stands apart from the else-if chain that follows; for UserInfo none of
			// the later conditions match, so its two-column key is kept.
			if(tableName.equals(USER_INFO_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (userNo, storeId)";
			/**
			 * 디바이스 구분 : userNo, storeId, deviceId
			 */
			if(tableName.equals(DEVICE_INFO_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (userNo, storeId, deviceId)";
			/**
			 * 구매 정보, 도서 정보 테이블의 구분 : productCode, ebookCode, userNo, storeId, saleType, sellerOrderCd
			 */
			else if(tableName.equals(PURCHASE_INFO_TABLE_NAME) || tableName.equals(BOOK_INFO_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (productCode, ebookCode, userNo, storeId, saleType, sellerOrderCd)";
			/**
			 * 북마크 테이블 : annotationId
			 */
			else if(tableName.equals(BOOK_ANNOTATION_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (annotationId)";
			/**
			 * 책장 테이블 : bookshelfId
			 */
			else if(tableName.equals(BOOK_SHELF_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (bookshelfId)";
			/**
			 * 폰트 테이블 : fontName
			 */
			else if(tableName.equals(FONT_INFO_TABLE_NAME))
				constraintString = "constraint TABLE_PK primary key (fontName)";
		
			// Only String fields become columns, all typed text; fields of any other type get no
			// column, and select later reads every column back with getString.
			int table_size = fieldNameList.size();
			for(int i = 0; i < table_size; i++) {
				// 각 테이블의 field name 을 가져온다.
				String fieldName = fieldNameList.get(i);
				// String 타입만 처리한다.
				if(object.getClass().getFields()[i].getType().isAssignableFrom(String.class)) {
					// 컬럼 타입은 text
					String fieldType = "text";
					// With a key constraint every column is followed by ", " so the constraint can
					// be appended last, e.g. fields a and b on UserInfo give "create table
					// UserInfo(a text, b text, constraint TABLE_PK primary key (userNo,
					// storeId));".
					create_query += fieldName + " " + fieldType;
					// An empty constraint only occurs for a table name outside the seven
					// constants; then the comma is left off after the last field so the list
					// closes cleanly.
					if(constraintString.length() == 0) {
						if(i < table_size - 1)
							create_query += ", ";
					}
					else {
						create_query += ", ";
					}
				}
			} // for end 
			// The constraint goes after the columns; SQLite requires table constraints to follow
			// all column definitions.
			create_query += constraintString;
			create_query += ");";
			Log.d("humung", "create qeury - "+create_query);
			return create_query;
		}
		
		/**
		 * DB CREATE/UPGRADE 
		 */

		@Override 
		public void onCreate(SQLiteDatabase db) {
			// Runs on the first open of a new crema.db file; each record class is instantiated
			// only to supply its field list to generateCreateTableQuery.
			db.execSQL(generateCreateTableQuery(new UserInfo(), USER_INFO_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new DeviceInfo(), DEVICE_INFO_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new PurchaseInfo(), PURCHASE_INFO_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new BookInfo(), BOOK_INFO_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new BookAnnotation(), BOOK_ANNOTATION_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new BookShelf(), BOOK_SHELF_TABLE_NAME));
			db.execSQL(generateCreateTableQuery(new FontInfo(), FONT_INFO_TABLE_NAME));
		}

		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops all seven tables and recreates them empty, so every stored
			// purchase, book, annotation, shelf and font row is lost on upgrade.
			db.execSQL("drop table if exists "+USER_INFO_TABLE_NAME);
			db.execSQL("drop table if exists "+DEVICE_INFO_TABLE_NAME);
			db.execSQL("drop table if exists "+PURCHASE_INFO_TABLE_NAME);
			db.execSQL("drop table if exists "+BOOK_INFO_TABLE_NAME);
			db.execSQL("drop table if exists "+BOOK_ANNOTATION_TABLE_NAME);
			db.execSQL("drop table if exists "+BOOK_SHELF_TABLE_NAME);
			db.execSQL("drop table if exists "+FONT_INFO_TABLE_NAME);
			// Recreation reuses onCreate so the create statements stay in one place.
			onCreate(db);
		}
	}
	
	/**
	 * Holds the single DBHelper; every caller shares one DBOpenHelper and therefore one cached
	 * SQLiteDatabase.
	 */
	private static DBHelper _instance = null;
	
	/**
	 * The first call creates the instance; later calls return it and ignore the context they pass.
	 */
	public static DBHelper getInstance(Context context) {
		if(_instance == null)
			_instance = new DBHelper(context);
		return _instance;
	}
	
	private DBHelper(Context context) {
		// Keeping the application context means the singleton holds no reference to the Activity
		// or Service that first called getInstance.
		_context = context.getApplicationContext();
		_dbHelper = new DBOpenHelper(_context, DATABASE_NAME, null, DB_VERSION);
	}
	
	private Context _context = null;
	
	/**
	 * Turns a record object into ContentValues keyed by field name, for inserts and for the
	 * object-based updates.
	 */
	private ContentValues getContentValues(final Object obj) {
		Field[] fields = obj.getClass().getFields();
		ContentValues values = new ContentValues();

		// 테이블별 필드를 추출 하고, 필드값을 가져오기 위해 값 객체 오브젝트로부터 
		// java reflection 을 이용하여 값을 읽어 온다.
		for(Field field : fields) {
			try {
				String field_name = field.getName();
				// 예외처리
				if("_id".equals(field_name) || "TABLE_NAME".equals(field_name))
					continue;
				
				// Only String values are copied; a null field fails the instanceof test and is
				// left out entirely, so an update leaves that column unchanged instead of clearing
				// it.
				Object value = field.get(obj);
				// 값이 문자형 
				if(value instanceof String)
					values.put(field_name, (String)value);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				// Any inaccessible field abandons the whole object and returns null rather than a
				// partial set of values.
				return null;
			}	
		}
		
		return values;
	} 
	
	
	/**
	 * 기본 CRUD 
	 */
	
	
	public void insert(Object obj, String table_name) {
		// The insert is not followed by commit(), unlike the delete and update helpers.
		ContentValues values = getContentValues(obj);
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// The row id returned by SQLiteDatabase.insert is discarded, so a failed insert, such as
		// one that repeats an existing primary key, is not reported to the caller.
		db.insert(table_name, null, values);
	}
	
	/**
	 * These typed wrappers only bind each record class to its table name; they add no checks of
	 * their own.
	 */
	public void insertUserInfo(UserInfo info) {
		insert(info, USER_INFO_TABLE_NAME);
	}
	
	public void insertDeviceInfo(DeviceInfo info) {
		insert(info, DEVICE_INFO_TABLE_NAME);
	}
	
	public void insertPurchaseInfo(PurchaseInfo info) {
		insert(info, PURCHASE_INFO_TABLE_NAME);
	}	
	
	public void insertBookInfo(BookInfo info) {
		insert(info, BOOK_INFO_TABLE_NAME);
	}
	
	public void insertBookAnnotation(BookAnnotation info) {
		insert(info, BOOK_ANNOTATION_TABLE_NAME);
	}	
	
	public void insertBookShelf(BookShelf info) {
		insert(info, BOOK_SHELF_TABLE_NAME);
	}
	
	public void insertFontInfo(FontInfo info) {
		insert(info, FONT_INFO_TABLE_NAME);
	}
	
	/**
	 * Shared delete path for every public delete method; callers build the where clause themselves
	 * and always pass null whereArgs.
	 */
	private void delete(String table_name, String where, String[] whereArgs) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// A null where clause removes every row of the table, which is how deletePurchaseInfo()
		// and deleteFontInfo() clear their tables.
		db.delete(table_name, where, whereArgs);
		commit();	
	}	
	
	/**
	 * Removes all user rows stored for the given store, whatever their userNo.
	 */
	public void deleteUserInfo(String storeId) {
		String where = "storeId='"+storeId+"'"; 
		delete(USER_INFO_TABLE_NAME, where, null);
	}
	
	public void deleteDeviceInfoList(String storeId) {
		String where = "storeId='"+storeId+"'"; 
		delete(DEVICE_INFO_TABLE_NAME, where, null);
	}
	
	/**
	 * Removes one device of a store; deleteDeviceInfoList above removes every device of that
	 * store.
	 */
	public void deleteDeviceInfo(String storeId, String deviceId) {
		String where = "storeId='"+storeId+"'"; 
		where += " and deviceId='"+deviceId+"'";
		delete(DEVICE_INFO_TABLE_NAME, where, null);
	}	
	
	public void deletePurchaseInfo() {
		delete(PURCHASE_INFO_TABLE_NAME, null, null);
	}

	/**
	 * Removes every purchase row of one store, across all users.
	 */
	public void deletePurchaseInfo(String storeId) {
		String where = "storeId='"+storeId+"'"; 
		delete(PURCHASE_INFO_TABLE_NAME, where, null);
	}
	/**
	 * Narrows the delete to a single ebookId within the store.
	 */
	public void deletePurchaseInfo(String storeId, String ebookId) {
		String where = "ebookId='"+ebookId+"' AND storeId='"+storeId+"'"; 
		delete(PURCHASE_INFO_TABLE_NAME, where, null);
	}
	
	public void deleteBookInfo(String storeId) {
		String where = "storeId='"+storeId+"'"; 
		delete(BOOK_INFO_TABLE_NAME, where, null);
	}	
	
	/**
	 * Matches four of the six BookInfo primary-key columns, so rows that differ only in saleType
	 * or sellerOrderCd are all removed together.
	 */
	public void deleteBookInfo(String storeId, String userNo, String ebookCode, String productCode) {
		String where = "ebookCode='"+ebookCode+"'"; 
		where += " and productCode='"+productCode+"'";
		where += " and userNo='"+userNo+"'";
		where += " and storeId='"+storeId+"'";
		delete(BOOK_INFO_TABLE_NAME, where, null);
	}
	

	
	
	/**
	 * Removes every BookInfo row sharing the product code, regardless of user or store.
	 */
	public void deleteBookInfoUseProductCode(String productCode) {
		String where = "productCode='"+productCode+"'";
		delete(BOOK_INFO_TABLE_NAME, where, null);

	}
	
	/**
	 * Despite the category wording, this deletes books from the BookInfo table whose categoryNo
	 * matches.
	 */
	public void deleteCategoryInfo(String categorycode) {
		String where = "categoryNo='"+categorycode+"'"; 
		delete(BOOK_INFO_TABLE_NAME, where, null);
	}
	public void deleteFontInfo(String fontName) {
		String where = "fontName='"+fontName+"'";
		delete(FONT_INFO_TABLE_NAME, where, null);
	}
	
	/**
	 * Clears the whole font table through a null where clause.
	 */
	public void deleteFontInfo() {
		delete(FONT_INFO_TABLE_NAME, null, null);
	}
	
	/** 완전삭제 */
	public void forceDeleteBookAnnotation(String ebookId, String annotationId) {
		// Physically removes the row, unlike deleteBookAnnotation below, which only marks it.
		String where = "ebookId='"+ebookId+"'";
		where += " and annotationId='"+annotationId+"'";
		
		delete(BOOK_ANNOTATION_TABLE_NAME,  where, null);
	}
	/* 도서의 북마크,메모,하이라이트 전체 삭제 */
	public void forceDeleteBookAnnotationAll(String ebookId, String storeId) {
		// Removes every annotation of one book in one store, of all sync types and statuses.
		String where = "ebookId='"+ebookId+"'";
		where += " and storeId='"+storeId+"'";
		
		delete(BOOK_ANNOTATION_TABLE_NAME,  where, null);
	}
	/** 상태코드만 삭제 */
	public void deleteBookAnnotation(String ebookId, String annotationId) {
		// Soft delete: statusCd 'D' hides the row from the annotation lists unless they are asked
		// for the full list, while the row itself stays for syncing.
		updateBookAnnotation(ebookId, annotationId, "statusCd", "D");
		// A new formatter is made per call; SimpleDateFormat instances are not thread-safe, so
		// this avoids sharing one.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastDate = dateformat.format(new Date(System.currentTimeMillis()));
		// The second update runs and commits separately, so statusCd and lastUpdateDate are
		// written in two steps rather than atomically.
		updateBookAnnotation(ebookId, annotationId, "lastUpdateDate", lastDate);
	}
	public void deleteBookShelf(String bookshelfId) {
		String where = "bookshelfId='"+bookshelfId+"'";
		delete(BOOK_SHELF_TABLE_NAME, where, null);
	}
	
	/** 
	 * 쿼리로 처리  
	 * */
	
	@SuppressWarnings("rawtypes")
	public ArrayList<?> select(String query, Class<?> c) {
		// Generic reader used by every list and single-row lookup: runs the raw query and fills a
		// new instance of c per row by setting the public field named like each result column.
		Log.d("ContentAgentService", "selectQuery - "+query);
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		ArrayList list = new ArrayList();
		Cursor cursor = null;
		try {
			// No selection arguments are passed, so all values must already be embedded in the
			// query text.
			cursor = db.rawQuery(query, null);
			if(cursor.moveToFirst()) {
				do {
					// c.newInstance requires a public no-argument constructor on the record class.
					Object obj = c.newInstance();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						// Every result column needs a public field of the same name in c;
						// otherwise getField throws, the catch below stops the loop, and the rows
						// read so far are returned.
						Field f = c.getField(cursor.getColumnName(i));
						// Values are set with getString, so the target fields are expected to be
						// Strings, matching the text columns created by generateCreateTableQuery.
						f.set(obj, cursor.getString(i));
					}
					list.add(obj);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Errors are printed, not rethrown, so callers receive an empty or partly filled list
			// on failure.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if(cursor != null)
				cursor.close();
		}		
		
		return list;
	}
	
	/**
	 * Maps a SortKey value to an " order by ..." suffix with a leading space, ready to append to a
	 * query; an unrecognized key returns an empty string, leaving the query unordered.
	 */
	public String generateOrderBy(String sort) {
		String order = "";
		if(sort.equals(SortKey.DOWNLOAD_DATE)) {
			// Rows whose downloadDate is an empty string get rank 2 and sort after dated rows;
			// e.g. dates X and '' with X newest order as X first, then ''. Ties fall back to the
			// latest lastReadDate.
			order = " order by (CASE WHEN substr(downloadDate, 1, 1) =  '' THEN 2 ELSE 1 END),downloadDate desc, lastReadDate desc";
		}
		else if(sort.equals(SortKey.READ_DATE)) {
			order = " order by lastReadDate desc";
		}
		else if(sort.equals(SortKey.ORDER_DATE)) {
			order = " order by orderDate desc";
		}
		else if(sort.equals(SortKey.TITLE)) {
			order = " order by title";
		}
		else if(sort.equals(SortKey.AUTHOR)) {
			// The title is a secondary key, so books by the same author are listed alphabetically.
			order = " order by authorName, title";
		}
		else if(sort.equals(SortKey.CATEGORY)) {
			order = " order by categoryNo, title";
		}
		else if(sort.equals(SortKey.CONTENTS_TYPE)) {
			order = " order by contentsType, title";
		}
		
		return order;
	}
	
	/**
	 * Appends " and <where>"; used on a query that setWhere has already given a where clause, or
	 * on a bare condition string to build a compound where.
	 */
	public String addWhere(String what, String where) {
		what += " and " + where;
		return what;
	}
	
	/**
	 * Appends " where <where>"; it must be applied once and before any addWhere on a full query.
	 */
	public String setWhere(String what, String where) {
		what += " where " + where;
		return what;
	}
	
	/**
	 * Builds "select <columns> from t1, t2, ..." with commas only between names; with one table,
	 * e.g. {"BookInfo"}, it yields "select * from BookInfo". Despite its name, the number argument
	 * is the column list.
	 */
	public String generateSelect(String number, String[] tables) {
		String select = "select " + number + " from ";
		int count = tables.length;
		for(int i = 0; i < count; i++) {
			if(i != 0)
				select += ", ";
			select += tables[i];
		}
		return select;
	}
	
	public int getCount(String table, String where) {
		// A null where counts the whole table; a non-null where is added through setWhere.
		String query = "select count(*) from "+table;
		if(where != null) {
			query = setWhere(query, where);
		}
		int count = getCount(query);
		return count;
	}
	
	/**
	 * Runs a count query and reads column 0 of the first row; a count(*) query always returns
	 * exactly one row, even when no rows match.
	 */
	private int getCount(String query) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		
		return count;
	}		
	/**
	 * Counts fonts whose path column is not empty; the same filter is used by selectFontInfoList.
	 */
	public int getFontInfoCount(String table) {
		String query = "select count(*) from "+table;
		query = setWhere(query, "path!=''");
		int count = getCount(query);
		
		return count;
	}
	
	/**
	 * The two-argument form counts purchases whether or not the book is already in BookInfo.
	 */
	public int getPurchaseCount(String table, String keyword) {
		return getPurchaseCount(table, keyword, true);
	}
	
	public int getPurchaseCount(String table, String keyword, boolean isIncludeDowndat) {
		// The alias P lets the not-exists subquery below refer to the outer purchase row.
		String query = "select count(*) from "+table+" P ";
		// Rows with categoryNo '0' are never counted here.
		query = setWhere(query, "categoryNo!='0'");
		
		if(keyword != null && keyword.length() > 0) {
			// Single quotes are doubled so the keyword stays inside its SQL literal, e.g. O'Hara
			// becomes O''Hara.
			keyword = keyword.replace("'", "''");
			// The opening parenthesis here and the closing one in authorName group the three LIKE
			// tests, giving "and (title like '%k%' or publishingName like '%k%' or authorName like
			// '%k%')" so the OR does not escape the other conditions.
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}
		
		if(!isIncludeDowndat) {
			// Keeps only purchases with no BookInfo row of the same ebookId, i.e. ones not yet in
			// the local book table.
			String partQuery = "(not exists (select ebookId from BookInfo B where P.ebookId=B.ebookId))";
			query = addWhere(query, partQuery);
		}
		int count = getCount(query);
		
		return count;
	}
	
	public int getPurchaseCountByType(String table, String productType) {
		String query = "select count(*) from "+table;
		query = setWhere(query, "categoryNo!='0'");
		
		// The productType value is inserted without quotes, so the caller's text is compared as an
		// SQL literal as written.
		String partQuery = "saleType="+productType;
		query = addWhere(query, partQuery);
			
		int count = getCount(query);
		
		return count;
	}
	
	@SuppressWarnings("unchecked")
	public int getPurchaseDownCount(String storeId, String userNo) {
		// Counts by loading every matching purchase row through select and taking the list size,
		// rather than a count(*) query.
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select("select distinct P.* from PurchaseInfo P  where (not exists (select ebookId from BookInfo B where P.ebookId=B.ebookId))", PurchaseInfo.class);
		return list.size();
	}
	
	/**
	 * The table name and the built condition are handed to getCount(table, where), which adds the
	 * where keyword itself.
	 */
	public int getPurchaseInfoCount(String userNo, String parentCode, String condition) {
		String query = "PurchaseInfo";
		String where = "userNo='"+userNo+"'";
		where = addWhere(where, "parentCode='"+parentCode+"'");
		if(condition != null && condition.length() > 0) {
			where = addWhere(where, condition);
		}
		// The optional condition is raw SQL joined with and, so callers must supply a complete,
		// correctly quoted expression.
		int count = getCount(query, where);
		
		return count;
	}
	
	/**
	 * Same pattern as getPurchaseInfoCount, but over BookInfo filtered by categoryNo.
	 */
	public int getCategoryBookInfoCount(String categoryNo, String condition) {
		String count = "BookInfo";
		String where = "categoryNo='"+categoryNo+"'";
		if(condition != null && condition.length() > 0) {
			where = addWhere(where, condition);
		}
		int getCount = getCount(count, where);
		
		return getCount;
	}
	
	public int getBookShelfBookInfoCount(String parentCode, String condition) {
		String query = "BookInfo";
		String where = "parentCode='"+parentCode+"'";
		if(condition != null && condition.length() > 0) {
			where = addWhere(where, condition);
		}
		int count = getCount(query, where);
		
		return count;
	}	
	
	/**
	 * parentCode='' restricts the count to top-level entries, leaving out volumes that belong to a
	 * set.
	 */
	public int getBookTotalCount(String table, String keyword, String bookshelfId) {
		String query = "select count(*) from "+table;
		query = setWhere(query, "parentCode=''");
		
		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}
		// A non-empty bookshelfId further limits the count to one shelf.
		if(bookshelfId != null && bookshelfId.length() > 0) {
			String partKeyword = "bookshelfId='"+bookshelfId+"'";
			query = addWhere(query, partKeyword);
		}
		int count = getCount(query);
		
		return count;
	}	
	
	/**
	 * Counts the member volumes of one set: rows with a non-empty parentCode whose productCode is
	 * the set code.
	 */
	public int getSetBookTotalCount(String setCode , String table, String keyword) {
		String query = "select count(*) from "+table;
		query = setWhere(query, "parentCode!=''");
		query = addWhere(query, "productCode='"+setCode+"'");
		
		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}
		int count = getCount(query);
		
		return count;
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<UserInfo> selectUserInfoList() {
		String query = "select * from "+USER_INFO_TABLE_NAME;
		
		return (ArrayList<UserInfo>) select(query, UserInfo.class);
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<DeviceInfo> selectDeviceInfoList(String storeId) {
		String query = generateSelect("*", new String[]{DEVICE_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		
		return (ArrayList<DeviceInfo>) select(query, DeviceInfo.class);
	}	

	
	/**
	 * Builds one OR condition covering all given users, e.g. two users give "((storeId='a' and
	 * userNo='1') or (storeId='b' and userNo='2'))"; the list must hold at least one user for the
	 * result to be a valid condition.
	 */
	private String generateUserInfoWhere(ArrayList<UserInfo> list) {
		String where = "(";
		int count = list.size();
		for(int i = 0; i < count; i++) {
			if(i != 0)
				where += " or ";
			UserInfo o = list.get(i);
			
			String query = "(storeId='"+o.storeId+"'";
			query += " and userNo='"+o.userNo+"')";
			where += query;
		}
		
		where += ")";
		return where;
	}

	/**
	 * Delegates with isIncludeDowndat true, so purchases already in BookInfo are included.
	 */
	public ArrayList<PurchaseInfo> selectPurchaseInfoPage(ArrayList<UserInfo> list, String downCode, String sort, int page, int cnt, String keyword) {
		return selectPurchaseInfoPage(list, downCode, sort, page, cnt, keyword, true);
	}
	@SuppressWarnings("unchecked")
	public ArrayList<PurchaseInfo> selectPurchaseInfoPage(ArrayList<UserInfo> list, String downCode, String sort, int page, int cnt, String keyword, boolean isIncludeDowndat) {
		String query = "select * from PurchaseInfo P ";
		// Purchases whose categoryNo equals downCode are left out.
		query = setWhere(query, "categoryNo!='"+downCode+"'");
		// The user condition is wrapped in parentheses by generateUserInfoWhere, so its ORs stay
		// grouped under the and.
		query = addWhere(query, generateUserInfoWhere(list));
		
		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}
		
		if(!isIncludeDowndat) {
			String partQuery = "(not exists (select ebookId from BookInfo B where P.ebookId=B.ebookId))";
			query = addWhere(query, partQuery);
		}
		
		// Ordering must come after every where condition and before the limit clause, which is why
		// these suffixes are appended last and in this order.
		if(sort != null && sort.length() > 0) {
			query += generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			// page is zero-based: cnt 20 and page 2 give "limit 20 offset 40", rows 41 to 60; a
			// cnt of zero or less returns all rows.
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);		
    }

	@SuppressWarnings("unchecked")
	public ArrayList<PurchaseInfo> selectPurchaseInfoPageByType(ArrayList<UserInfo> list, String productType, String sort, int page, int cnt, String keyword) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		// Unlike getPurchaseCountByType, this method quotes productType as a text literal.
		String where = "saleType='"+productType+"'";
		query = setWhere(query, where);
		query = addWhere(query, "categoryNo!='0'");
		query = addWhere(query, generateUserInfoWhere(list));
		
		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}
		
		if(sort != null && sort.length() > 0) {
			query += generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);		
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PurchaseInfo> selectPurchaseInfoNotDownAll(ArrayList<UserInfo> list, String storeId, String downCode, String sort, int page, int cnt, String keyword) {
		
		
		// distinct P.* with the not-exists test lists purchases that have no BookInfo row for
		// their ebookId.
		String query = "select distinct P.* from PurchaseInfo P  where (not exists (select ebookId from BookInfo B where P.ebookId=B.ebookId))";
		// The result is filtered only by downCode and paged; no sort or keyword is applied here.
		query = addWhere(query, "categoryNo!='"+downCode+"'");
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);		
    }		
	
	
	
	@SuppressWarnings("unchecked")
	public ArrayList<PurchaseInfo> selectPurchaseInfoAll(ArrayList<UserInfo> list, String table, String downCode, String sort, int page, int cnt, String keyword) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		// The value passed as table is compared against the uniqueId column.
		String where = "uniqueId='"+table+"'";
		query = setWhere(query, where);
		query = addWhere(query, "categoryNo!='"+downCode+"'");
		query = addWhere(query, generateUserInfoWhere(list));
		
		if(sort != null && sort.length() > 0) {
			query += generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);		
	}			
	
	@SuppressWarnings("unchecked")
	public ArrayList<PurchaseInfo> selectPurchaseInfoToBookInfo(ArrayList<UserInfo> list, String setCode, String sort, int page, int cnt, String keyword) {
		// Selects every purchase row with optional ordering and paging; no user or keyword filter
		// is applied.
		String query = "select * from "+PURCHASE_INFO_TABLE_NAME;
		
		if(sort != null && sort.length() > 0) {
			query = "select * from "+PURCHASE_INFO_TABLE_NAME + generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public PurchaseInfo selectPurchaseInfo(String storeId, String userNo, String ebookCode, String productCode) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		
		// The first matching row is returned and null when none match; if several rows share these
		// four values, which one comes first is left to SQLite.
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		if(list.size() == 0)
			return null;
		
		return (PurchaseInfo)list.get(0);
	}		
	
	
	@SuppressWarnings("unchecked")
	public PurchaseInfo selectPurchaseInfo(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		query = addWhere(query, "saleType='"+saleType+"'");
		query = addWhere(query, "productType='"+productType+"'");
		
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		if(list.size() == 0)
			return null;
		
		return (PurchaseInfo)list.get(0);
	}	
	@SuppressWarnings("unchecked")
	public PurchaseInfo selectPurchaseInfoForUnDrm(String storeId, String userNo, String ebookCode) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		if(list.size() == 0)
			return null;
		
		return (PurchaseInfo)list.get(0);
	}	
	
	@SuppressWarnings("unchecked")
	public PurchaseInfo selectPurchaseInfoByuniqueId(String uniqueId) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "uniqueId='"+uniqueId+"'";
		query = setWhere(query, where);
		
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		if(list.size() == 0)
			return null;
		
		return (PurchaseInfo)list.get(0);
	}		

	@SuppressWarnings("unchecked")
	public BookInfo selectPurchaseInfoByProductType(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType) {
		// The query reads the PurchaseInfo table but maps rows into BookInfo objects, so select
		// needs a public BookInfo field for every PurchaseInfo column.
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		query = addWhere(query, "saleType='"+saleType+"'");
		query = addWhere(query, "productType='"+productType+"'");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}
	
	@SuppressWarnings("unchecked")
	public PurchaseInfo selectPurchaseInfoByebookId(String ebookId) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "ebookId='"+ebookId+"'";
		query = setWhere(query, where);
		
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		if(list.size() == 0)
			return null;
		
		return (PurchaseInfo)list.get(0);
	}		
	
	@SuppressWarnings("unchecked")
	public BookInfo selectPurchaseInfoForSetBookParent(String productCode) {
		String query = generateSelect("*", new String[]{PURCHASE_INFO_TABLE_NAME});
		
		String where = "productCode='"+productCode+"'";
		query = setWhere(query, where);
		// parentCode='' picks the set's own top-level row rather than its volumes.
		query = addWhere(query, "parentCode=''");
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}		
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoPage(String presentParentCode, String sort, int page, int cnt, String keyword, String bookshelfId) {
		String query = "select * from "+BOOK_INFO_TABLE_NAME;
		// The parentCode passed in selects one level: '' for top-level books, or a set code for
		// that set's volumes.
		query = setWhere(query, "parentCode='"+presentParentCode+"'");

		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}

		// A non-empty bookshelfId adds a shelf filter after the keyword group.
		if(bookshelfId != null && bookshelfId.length() > 0) {
			String where = "bookshelfId='"+bookshelfId+"'";
			query = addWhere(query, where);
		}
		
		if(sort != null && sort.length() > 0) {
				query += generateOrderBy(sort);
			}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectSetBookInfoPage(String setCode, String sort, int page, int cnt, String keyword) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		// Volumes only: rows with a non-empty parentCode whose productCode is the set code.
		String where = "parentCode!=''";
		query = setWhere(query, where);
		query = addWhere(query, "productCode='"+setCode+"'");
		
		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}		
		
		if(sort != null && sort.length() > 0) {
			query += generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectCategoryBookInfoPage(String table, String sort, int page, int cnt, String keyword) {
		String query = "select * from "+BOOK_INFO_TABLE_NAME;
		// The argument named table holds the categoryNo to list.
		query = setWhere(query, "categoryNo='"+table+"'");

		if(keyword != null && keyword.length() > 0) {
			keyword = keyword.replace("'", "''");
			String partKeyword = "(title like '%"+keyword+"%'";
			query = addWhere(query, partKeyword);
			partKeyword = " or publishingName like '%"+keyword+"%'";
			query += partKeyword;
			partKeyword = " or authorName like '%"+keyword+"%')";
			query += partKeyword;
		}		
		
		if(sort != null && sort.length() > 0) {
			query += generateOrderBy(sort);
		}
		
		if(cnt > 0) {
			query += " limit "+cnt+" offset "+(page * cnt);
		}
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoAll(ArrayList<UserInfo> list) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		// Loads every book belonging to any of the given users, with no ordering or paging.
		String where = generateUserInfoWhere(list);
		query =  setWhere(query, where);
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);
	}

	
	@SuppressWarnings("unchecked")
	public BookInfo selectBookInfo(String storeId, String userNo, String ebookId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookId='"+ebookId+"'");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}			
	
	@SuppressWarnings("unchecked")
	public BookInfo selectBookInfoWithProductType(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		query = addWhere(query, "saleType='"+saleType+"'");
		query = addWhere(query, "productType='"+productType+"'");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	
	@SuppressWarnings("unchecked")
	public BookInfo selectBookInfo(String storeId, String userNo, String ebookCode, String productCode, String saleType, String uniqueId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userNo+"'");
		query = addWhere(query, "ebookCode='"+ebookCode+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		query = addWhere(query, "saleType='"+saleType+"'");
		// uniqueId is added to the key columns, so this lookup returns at most the row of that one
		// stored copy.
		query = addWhere(query, "uniqueId='"+uniqueId+"'");
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoSetBook(String storeId, String userno, String productCode, String saleType) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userno+"'");
		query = addWhere(query, "productCode='"+productCode+"'");
		query = addWhere(query, "saleType='"+saleType+"'");
		return (ArrayList<BookInfo>) select(query, BookInfo.class);
	}	
	
	@SuppressWarnings("unchecked")
	public BookInfo selectBookInfoByuniqueId(String uniqueId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "uniqueId='"+uniqueId+"'";
		query = setWhere(query, where);
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoByebookIdisArray(String ebookId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "ebookId='"+ebookId+"'";
		query = setWhere(query, where);
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);
	}
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoSyncList(String storeId, String userno) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "userNo='"+userno+"'");
		
		return (ArrayList<BookInfo>) select(query, BookInfo.class);
		
	}
	
	@SuppressWarnings("unchecked")
	public BookInfo selectBookInfoByebookId(String ebookId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "ebookId='"+ebookId+"'";
		query = setWhere(query, where);
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	@SuppressWarnings("unchecked")
	public BookInfo selectSelectNextBookinfotoSerialNumber(String productCode, String serialNumber) {
		// Finds the following volume of a set: rows whose productCode and parentCode both equal
		// the set code, with serialNumber greater than the given one, e.g. given 9 with volumes 8,
		// 10 and 11 stored, volume 10 is returned.
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		String where = "productCode='"+productCode+"'";
		query = setWhere(query, where);
		// The order by and limit are passed through addWhere as part of the last condition string,
		// so nothing may be appended after that call.
		query = addWhere(query, "parentCode='"+productCode+"'");
		// Serial numbers are compared and ordered as numbers, so volume 10 follows volume 9
		query = addWhere(query, "cast(serialNumber as integer)>cast('"+serialNumber+"' as integer) order by cast(serialNumber as integer) limit 1 ");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}
	
	
	@SuppressWarnings("unchecked")
	public BookInfo selectParentBookInfoByebookId(String ebookId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "ebookId='"+ebookId+"'";
		query = setWhere(query, where);
		query = addWhere(query, "parentCode=''");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	
	
	@SuppressWarnings("unchecked")
	public BookInfo selectParentBookInfoByProductCode(String productCode) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "productCode='"+productCode+"'";
		query = setWhere(query, where);
		query = addWhere(query, "parentCode=''");
		
		ArrayList<BookInfo> list = (ArrayList<BookInfo>) select(query, BookInfo.class);
		if(list.size() == 0)
			return null;
		
		return (BookInfo)list.get(0);
	}	
	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookInfo> selectBookInfoByStoreId(String storeId) {
		String query = generateSelect("*", new String[]{BOOK_INFO_TABLE_NAME});
		
		String where = "storeId='"+storeId+"'";
		query = setWhere(query, where);
		return (ArrayList<BookInfo>) select(query, BookInfo.class);
	}	
	
	

	@SuppressWarnings("unchecked")
	public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, String syncTypeCd, boolean fullList) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		query = addWhere(query, "syncTypeCd='"+syncTypeCd+"'");	


		query = addWhere(query, "storeId='"+storeId+"'");
		if(!fullList)
			query = addWhere(query, "statusCd!='D'");
		
		// Sorted by pagePercent descending; since columns are text, this compares strings rather
		// than numbers.
		query += " order by pagePercent desc";
		return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookAnnotation> selectUpSyncAnnotations(String ebookId,String storeId , String syncTypeCd) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		query = addWhere(query, "syncTypeCd='"+syncTypeCd+"'");	
		query = addWhere(query, "storeId='"+storeId+"'");	
		// Returns rows of one book and kind whose statusCd is anything but 'S', which includes
		// soft-deleted 'D' rows.
		query = addWhere(query, "statusCd!='S'");
		
		query += " order by pagePercent desc";
		return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
		
	}
	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, boolean fullList) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		
		query = addWhere(query, "storeId='"+storeId+"'");
		if(!fullList)
			query = addWhere(query, "statusCd!='D'");
		
		query += " order by pagePercent desc";
		return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);		
	}	
	

	@SuppressWarnings("unchecked")
	public ArrayList<BookAnnotation> selectBookAnnotationMemoListPerPage(String ebookId, String storeId, String pageNo, boolean full) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		query = addWhere(query, "storeId='"+storeId+"'");
		// syncTypeCd '3' narrows the list to memos on one page, newest regDt first.
		query = addWhere(query, "syncTypeCd='3'");
		query = addWhere(query, "pageNo='"+pageNo+"'");
		if(!full)
			query = addWhere(query, "statusCd!='D'");
		
		query += " order by regDt desc";
		return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookAnnotation> selectBookAnnotationBookmarkPerPage(String ebookId, String storeId, String pageNo, boolean full) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		query = addWhere(query, "storeId='"+storeId+"'");
		// Same per-page query as the memo list, but for syncTypeCd '1'.
		query = addWhere(query, "syncTypeCd='1'");
		query = addWhere(query, "pageNo='"+pageNo+"'");
		if(!full)
			query = addWhere(query, "statusCd!='D'");
		
		query += " order by regDt desc";
		return (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);		
	}	
	
	@SuppressWarnings("unchecked")
	public BookAnnotation selectBookAnnotation(String annotationId) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		String where = "annotationId='"+annotationId+"'";
		query = setWhere(query, where);
		
		ArrayList<BookAnnotation> list = (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
		if(list.size() == 0)
			return null;
		
		return (BookAnnotation)list.get(0);
	}
	@SuppressWarnings("unchecked")
	public BookAnnotation selectBookAnnotationBySeq(String seq, String syncTypeCd, String storeId, String ebookId) {
		String query = generateSelect("*", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		// Looks an annotation up by seq, book, store and kind, the key updateBookAnnotation falls
		// back to when annotationId is empty.
		String where = "seq='"+seq+"'";
		query = setWhere(query, where);
		query = addWhere(query, "ebookId='"+ebookId+"'");
		
		query = addWhere(query, "storeId='"+storeId+"'");
		query = addWhere(query, "syncTypeCd='"+syncTypeCd+"'");
		
		ArrayList<BookAnnotation> list = (ArrayList<BookAnnotation>) select(query, BookAnnotation.class);
		if(list.size() == 0)
			return null;
		
		return (BookAnnotation)list.get(0);
	}	
	
	public int getBookAnnotationListCount(String ebookId, String storeId) {
		// Counts non-deleted annotations of all kinds for one book and store, through the private
		// getCount.
		String query = generateSelect("count(*)", new String[]{BOOK_ANNOTATION_TABLE_NAME});
		
		query = setWhere(query, "ebookId='"+ebookId+"'");
		query = addWhere(query, "storeId='"+storeId+"'");
		query = addWhere(query, "statusCd!='D'");
		
		query += " order by regDt desc";
		
		return getCount(query);
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<BookShelf> selectBookShelfList(String downType) {
		String query = generateSelect("*", new String[]{BOOK_SHELF_TABLE_NAME});
		// downType is used as a raw where condition, so it must be a complete SQL expression;
		// empty or null lists every shelf.
		if(downType != null && downType.length() > 0) {
			query = setWhere(query, downType);
		}
		// Shelves are ordered by type, then sequence, both compared as text.
		query += " order by type, sequence";
		
		return (ArrayList<BookShelf>) select(query, BookShelf.class);
	}
	@SuppressWarnings("unchecked")
	public BookShelf selectBookShelf(String bookshelfId) {
		String query = generateSelect("*", new String[]{BOOK_SHELF_TABLE_NAME});
		String where = "bookshelfId='"+bookshelfId+"'";
		query = setWhere(query, where);
		
		ArrayList<BookShelf> list = (ArrayList<BookShelf>) select(query, BookShelf.class);
		if(list.size() == 0)
			return null;
		
		return (BookShelf)list.get(0);
	}	
	
	@SuppressWarnings("unchecked")
	public ArrayList<FontInfo> selectFontInfoAll(String fontPosType) {
		String query = "";
		// An empty or null position type lists every font; otherwise only fonts of that
		// fontPosType.
		if(fontPosType != null && fontPosType.length() > 0) {
			query = generateSelect("*", new String[]{FONT_INFO_TABLE_NAME});
			query = setWhere(query, "fontPosType='"+fontPosType+"'");
		}
		else {
			query = "select * from "+FONT_INFO_TABLE_NAME;
		}
		
		return (ArrayList<FontInfo>) select(query, FontInfo.class);
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<FontInfo> selectFontInfoList() {
		String query = "select * from "+FONT_INFO_TABLE_NAME;
		// Only fonts with a non-empty path are listed, matching getFontInfoCount.
		query = setWhere(query, "path!=''");
		return (ArrayList<FontInfo>) select(query, FontInfo.class);
	}	

	@SuppressWarnings("unchecked")
	public FontInfo selectFontInfoFromFontFamily(String info) {
		String query = generateSelect("*", new String[]{FONT_INFO_TABLE_NAME});
		String where = "fontFamily='"+info+"'";
		query = setWhere(query, where);
		
		ArrayList<FontInfo> list = (ArrayList<FontInfo>) select(query, FontInfo.class);
		if(list.size() == 0)
			return null;
		
		return (FontInfo)list.get(0);
	}
	@SuppressWarnings("unchecked")
	public FontInfo selectFontInfo(String fontName) {
		String query = generateSelect("*", new String[]{FONT_INFO_TABLE_NAME});
		String where = "fontName='"+fontName+"'";
		query = setWhere(query, where);
		
		ArrayList<FontInfo> list = (ArrayList<FontInfo>) select(query, FontInfo.class);
		if(list.size() == 0)
			return null;
		
		return (FontInfo)list.get(0);
	}
	/**
	 * Shared update path; it does not commit, so each public update calls commit() after it.
	 */
	private void rqwUpdate(String table, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Only the columns present in values are changed; columns left out keep their stored
		// values.
		db.update(table, values, where, whereArgs);
	}

	public void updatePurchaseInfo(String storeId, String userNo, String ebookCode, String productCode, String name, String value) {
		ContentValues values = new ContentValues();
		// name is used directly as the column name, so it must match a BookInfo or PurchaseInfo
		// column exactly.
		values.put(name, value);
		
		String where = "storeId='"+storeId+"'";
		where = addWhere(where, "userNo='"+userNo+"'");
		where = addWhere(where, "ebookCode='"+ebookCode+"'");
		where = addWhere(where, "productCode='"+productCode+"'");
		
		// Matches on four key columns, so rows that differ only in saleType or sellerOrderCd are
		// all updated.
		rqwUpdate(PURCHASE_INFO_TABLE_NAME, values, where, null);
		commit();
	}

	public void updatePurchaseInfo(PurchaseInfo info) {
		// ebookId is added to the four key columns, narrowing which purchase rows get the object's
		// values.
		String where = "storeId='"+info.storeId+"'";
		where = addWhere(where, "userNo='"+info.userNo+"'");
		where = addWhere(where, "ebookCode='"+info.ebookCode+"'");
		where = addWhere(where, "productCode='"+info.productCode+"'");
		where = addWhere(where, "ebookId='"+info.ebookId+"'");
		
		ContentValues values = getContentValues(info);
		// An empty or "0" ebookSeq is dropped so the stored value is kept, e.g. info with ebookSeq
		// "0" leaves the row's existing ebookSeq untouched.
		if(TextUtils.isEmpty(info.ebookSeq) || "0".equals(info.ebookSeq))
			values.remove("ebookSeq");
		rqwUpdate(PURCHASE_INFO_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateBookInfo(String storeId, String userNo, String ebookCode, String productCode, String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		
		String where = "storeId='"+storeId+"'";
		where = addWhere(where, "userNo='"+userNo+"'");
		where = addWhere(where, "ebookCode='"+ebookCode+"'");
		where = addWhere(where, "productCode='"+productCode+"'");
		
		rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateBookInfo(BookInfo info) {
		// Matches by store, user and ebookId only, so every BookInfo row with that ebookId for the
		// user takes the object's values.
		String where = "storeId='"+info.storeId+"'";
		where = addWhere(where, "userNo='"+info.userNo+"'");
		where = addWhere(where, "ebookId='"+info.ebookId+"'");
	
		ContentValues values = getContentValues(info);
		// Only an empty ebookSeq is dropped here; "0" is written, unlike in
		// updatePurchaseInfo(PurchaseInfo).
		if(TextUtils.isEmpty(info.ebookSeq))
			values.remove("ebookSeq");
		rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
		commit();
	}
	public void updateSetBookInfo(BookInfo info) {
		// Keyed by productCode and ebookCode instead of ebookId, and ebookSeq is written whatever
		// its value.
		String where = "storeId='"+info.storeId+"'";
		where = addWhere(where, "userNo='"+info.userNo+"'");
		where = addWhere(where, "productCode='"+info.productCode+"'");
		where = addWhere(where, "ebookCode='"+info.ebookCode+"'");
	
		ContentValues values = getContentValues(info);
		rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
		commit();
	}	
	public void updateBookInfo(String storeId, String userNo, String ebookId, String favor, String pageNo, String eBookSyncLastUpdateDate, String seq, String statusCd, String regDt) {
		// Writes one book's sync state in a single update, matched by store, user and ebookId.
		String where = "storeId='"+storeId+"'";
		where = addWhere(where, "userNo='"+userNo+"'");
		where = addWhere(where, "ebookId='"+ebookId+"'");
		
		ContentValues values = new ContentValues();
		values.put("favor", favor);
		// The pageNo argument is stored in the lastReadPercent column.
		values.put("lastReadPercent", pageNo);
		values.put("ebookSyncLastUpdateDate", eBookSyncLastUpdateDate);
		// An empty seq leaves the stored ebookSeq unchanged instead of blanking it.
		if(!TextUtils.isEmpty(seq))
			values.put("ebookSeq", seq);
		values.put("ebookSyncStatusCd", statusCd);
		values.put("ebookSyncRegDt", regDt);
		
		rqwUpdate(BOOK_INFO_TABLE_NAME, values, where, null);
		commit();
	}
	
	public void updateBookAnnotation(String ebookId, String pageId, String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		
		// pageId is matched against the annotationId column.
		String where = "ebookId='"+ebookId+"'";
		where = addWhere(where, "annotationId='"+pageId+"'");
		
		rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateBookAnnotation(BookAnnotation annotation) {
		// Matches by annotationId, or, when it is empty, by the seq, syncTypeCd and storeId trio.
		String where = "annotationId='"+annotation.annotationId+"'";
		if(TextUtils.isEmpty(annotation.annotationId)){
			where = "seq='"+annotation.seq+"'";
			where = addWhere(where, "syncTypeCd='"+annotation.syncTypeCd+"'");
			where = addWhere(where, "storeId='"+annotation.storeId+"'");
		}
		ContentValues values = getContentValues(annotation);
		// Identity and creation columns are removed so the update only rewrites content and
		// status, never the key the row is matched by or its regDt.
		values.remove("ebookSeq"); 
		values.remove("ebookId");
		values.remove("seq");
		values.remove("annotationId");
		values.remove("syncTypeCd");
		values.remove("storeId");
		values.remove("regDt");
		rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateBookShelf(String bookshelfId, String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		
		String where = "bookshelfId='"+bookshelfId+"'";
		
		rqwUpdate(BOOK_SHELF_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateBookShelf(BookShelf shelf) {
		// Every non-null String field of the shelf is written, including bookshelfId itself, which
		// keeps its matched value.
		String where = "bookshelfId='"+shelf.bookshelfId+"'";
		
		ContentValues values = getContentValues(shelf);
		rqwUpdate(BOOK_SHELF_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void updateFontInfo(String fontName, String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		
		String where = "fontName='"+fontName+"'";
		
		rqwUpdate(FONT_INFO_TABLE_NAME, values, where, null);
		commit();
	}
	
	public void updateFontInfo(FontInfo fontInfo) {
		// Rows are matched by fontName, the table's primary key, so at most one font is changed.
		String where = "fontName='"+fontInfo.fontName+"'";
		
		
		ContentValues values = getContentValues(fontInfo);
		rqwUpdate(FONT_INFO_TABLE_NAME, values, where, null);
		commit();
	}	
	
	public void commit() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Sends a literal COMMIT through rawQuery and closes the returned cursor; all update and
		// delete helpers call this after their change.
		db.rawQuery("commit", null).close();
	}	
	
	public HashMap<String,String> mapFromJson(String json) {
		// The anonymous TypeToken subclass carries the HashMap<String,String> type, which Gson
		// needs to build a map of strings rather than a raw map.
		return _gson.fromJson(json, new TypeToken<HashMap<String,String>>(){}.getType());
	}

	public void beginTransaction() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// SQLiteOpenHelper returns its cached open database here, so the transaction methods and
		// the queries between them act on the same database.
		db.beginTransaction();		
	}

	public void endTransaction() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Ends the transaction; SQLiteDatabase rolls it back unless setTransactionSuccessful was
		// called first.
		db.endTransaction();
	}

	public void setTransactionSuccessful() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Must be called after the work and before endTransaction for the changes to be kept.
		db.setTransactionSuccessful();
	}
	
}

package com.welravo.instavoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

/**
 * Singleton wrapper over the app's SQLite database. Every table method passes the enum's constant
 * name (name() or toString()), not getTableName(), as the table name.
 */
public class DatabaseManager {

	private static DatabaseManager instance = null;
	private String logTag = "Database";
	private String prefix = "";
	private String dbName = "Instavoice";
	public SQLiteDatabase database = null, db = null, sqlDb = null, sqLiteDatabase = null;
	private InstavoiceDbHelper helper = null;

	private DatabaseManager() {
		init(WelravoApp.getAppContext());
	}

	/******************************************************
	 * METHOD : getInstance PARAMETERS : None RETURN : DatabaseManager RESPONSE : None
	 * **************************************************** Method to get the
	 * database instance. It returns the existing instance or creates a new and
	 * returns it.
	 ********************************************************/
	public static DatabaseManager getInstance() {
		// Created on the first call, and again after closeDatabase clears it. The constructor opens the
		// database at once.
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * Method to be called for free up memory held by instance.
	 */
	public static void releaseInstance() {
		// Get rid of the instance
		if (instance != null) {
			instance.closeDatabase();
		}
	}

	private boolean openDatabase() {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().logDebug("creating db");
		}
		// The helper is reused across opens. closeDatabase clears it, so the next open builds a new one.
		if (helper == null) {
			helper = new InstavoiceDbHelper(WelravoApp.getAppContext());
		}

		database = db = sqlDb = sqLiteDatabase = helper.getWritableDatabase();
		database.setPageSize(4096);
		return true;
	}

	/*******************************************************
	 * METHOD : updateTable PARAMTERS : tablename Table name. values Values.
	 * condition Condition String. whereArgs Condition arguments. RETURN : Int
	 * number of rows updated, or -1 on error.
	 ********************************************************/
	public int update(TableName tableName, ContentValues values,
			String condition, String whereArgs[]) {
		int rowid = -1;
		try {
			String table = tableName.toString();
			// A null condition updates every row. Returns the number of changed rows, 0 when
			// nothing matches and -1 when the call throws.
			rowid = database.update(table, values, condition, whereArgs);
		} catch (Exception e) {
			WelravoApp.getAppHelper().logMessage("updateTable() : Exception is : " + e);
		}
		return rowid;
	}

	/*****************************************************************
	 *****************************************************************************
	 * 
	 * METHOD : deleteTableRow PARAMTERS : tableName Table name. condition
	 * Condition String. whereArgs Condition arguments. RETURN : Int number of
	 * rows deleted, or -1 on error. The matching entries are deleted from the
	 * table.
	 ******************************************************************************
	 ******************************************************************************/

	public int delete(TableName tableName, String condition, String[] whereArgs) {

		// Returns the number of rows deleted, or -1 when delete throws. A null condition deletes
		// every row.
		int lastInsertID = -1;

		try {
			// name() is the constant name, e.g. "BlockUserTable", not the "BlockedUserTable"
			// string from getTableName().
			lastInsertID = database.delete(tableName.name(), condition, whereArgs);
		} catch (Exception e) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().logError("deleteTableRow() : Exception is : " + e);
			}
		}

		return lastInsertID;
	}
/***************************************************************************************************** Inserts all rows in one transaction; returns the last row id, or 0 when a null row is met */ 
	
	public int bulkInsert(TableName tableName, ContentValues []bulkValues) {
		int lastInsertID = -1;
		
		if ( bulkValues != null ){
			try {
				instance.database.beginTransaction();
				for (ContentValues myContentValues : bulkValues) {
					// A null row ends the loop and returns 0, even when earlier rows were already
					// inserted.
					if ( myContentValues == null ) {
						lastInsertID =0;
						return lastInsertID; 
					} 
					else {
						try {
							long rowId = -1;
							// Row id of the inserted row
							rowId = database.insert(tableName.toString(), null, myContentValues);
							// The long row id is narrowed to int. insert reports a failed row as
							// -1, which becomes the return value if that row is the last one.
							lastInsertID = (int) rowId;
						} catch (Exception e) {
							WelravoApp.getAppHelper().logMessage("insertInDB() : Exception is : " + e);
						}
					}
				}
				return lastInsertID;
			}
			catch ( Exception e ) {
				e.printStackTrace();
				if ( Engine.debugLog )
					WelravoApp.getAppHelper().logInfo("insertGroupDetailsByGroupContactBean() : insertInDB  " + e);
			}
			finally {
				// Runs on every exit, including the early return for a null row, so rows inserted
				// before that row are committed.
				instance.database.setTransactionSuccessful();
				instance.database.endTransaction();		
			}
		}
		return lastInsertID;
	}
	/******************************************************************************************************************************************/
	public long insert(TableName tableName, ContentValues value){
		long lastInsertID = -1;
		try {
			// Row id of the inserted row
			lastInsertID = database.insert(tableName.toString(), null, value);

		} catch (Exception e) {
			WelravoApp.getAppHelper().logMessage("updateTable() : Exception is : " + e);
		}
		
		return lastInsertID;
	}
	/*******************************************************
	 * METHOD : queryTable PARAMTERS : tableName Table name. columns Column
	 * Names. selection Select Condition groupBy GroupBy Column Name having
	 * Having condition orderBy Order By Column Name RETURN : Cursor resultSet
	 * RESPONSE : Cursor a table with the results of executing the query, or
	 * null on error
	 ********************************************************/
	public Cursor query(TableName tableName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// Returns null on error. Callers own the returned cursor and must close it.
		Cursor result = null;
		try {
			// Cursor the Containing all the results of the query
			result = database.query(tableName.toString(), columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception e) {
			WelravoApp.getAppHelper().logMessage("queryTable() : Exception is : " + e);
			if (result != null) {
				if (!result.isClosed()) {
					result.close();
				}
			}
			result = null;
		}
		return result;
	}
	/**********************************************************************/
	public Cursor rawQuery2(String query, String[] selectionArgs) {
		return rawQuery(query, selectionArgs);
	}

	public Cursor rawQuery(String query, String[]selectionArgs) {
		// Same contract as query: null on error, otherwise the caller closes the cursor.
		Cursor result = null;
		try {
			result = database.rawQuery(query, selectionArgs);
		} catch (Exception e) {
			WelravoApp.getAppHelper().logMessage("rawQuery() : Exception is : "+ e);						
			if(result!=null ){
				if(!result.isClosed())
					result.close();							
			}
		}
		return result;
	}

	/*******************************************************
	 * METHOD : init PARAMTERS : context Context. RETURN : Boolean
	 * RESPONSE : Initializes the database
	 ********************************************************/
	public boolean init(Context context) {
		// With a null context nothing is opened and database stays null. update, delete, insert
		// and query then return their error values.
		System.out.println("Database : init()");
		FileLogger myRef = WelravoApp.getAppHelper();
		if(context == null){
			if (Engine.debugLog) {
				myRef.logError("Database init() : null context");
			}
			return false;
		}

		// Set the log tag
		myRef.setTag(logTag);
		openDatabase();
		
		if (Engine.debugLog) {
			myRef.logDebug("init() : initialized successfully ");
		}
		
		return true;
	}

	/*******************************************************
	 * METHOD : execSql PARAMTERS : String RETURN : RESPONSE :Boolean Executes
	 * the string as a command on SQL. The string can be DDL statements like
	 * create, drop tables and INSERT, UPDATE also except the query specific
	 * commands like SELECT.
	 ********************************************************/
	public boolean execSql(String createQuery) {
		try {
			// execSQL runs one statement that returns no data. Failures are printed and reported
			// as false.
			database.execSQL(createQuery);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*****************************************************************************************************
	 * Inserts all rows in one transaction; returns the number of rows inserted,
	 * or 0 when a null row is met
	 */

	public int bulkInsertCounted(TableName tableName, ContentValues[] bulkValues) {
		int lastInsertID = 0;

		if (bulkValues != null) {
			try {
				instance.database.beginTransaction();
				for (ContentValues myContentValues : bulkValues) {
					if (myContentValues == null) {
						lastInsertID = 0;
						return lastInsertID;
					} else {
						try {
							long rowId = database.insert(tableName.toString(), null,
									myContentValues);
							// insert reports most failures as -1 instead of throwing, so only
							// rows with a valid row id are counted.
							if (rowId != -1) {
								lastInsertID++;
							}
						} catch (Exception e) {
							if (Engine.debugLog){
								WelravoApp.getAppHelper().logError("Databse::insertInDB:: exception::  "+
												e);
							}
						}
					}
				}
			} finally {
				// As in bulkInsert, rows inserted before a null row or a thrown insert stay
				// committed.
				instance.database.setTransactionSuccessful();
				instance.database.endTransaction();
			}
		}
		return lastInsertID;
	}
	/*****************************************************************************************************/
	/**
	 * Same as update: the number of rows changed, or -1 on error.
	 */
	public int updateRows(TableName tableName, ContentValues values, String condition, String[] whereArgs) {
		return update(tableName, values, condition, whereArgs);
	}

	/**
	 * Inserts all rows in one transaction, as bulkInsert does.
	 */
	public int insert(TableName tableName, ContentValues[] values) {
		return bulkInsert(tableName, values);
	}

	/**
	 * Opens the database again when it was closed.
	 */
	public void ensureOpen() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
	}

	/*******************************************************
	 * METHOD : noOp PARAMTERS : None RETURN : None RESPONSE : None Does
	 * nothing.
	 ********************************************************/
	public void noOp() {
	}


	/**
	 * Closes the underlying database - use this call to free up resources. The
	 * next getInstance() call opens a new connection.
	 */
	public void closeDatabase() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		// Clearing the singleton makes the next getInstance() build a new manager and reopen the
		// database.
		instance = null;
	}

}

/*
 * Stores named text contents in one SQLite table, Files, keyed by file name, in the database
 * WsSysSdk at version 1. The constructor creates the table itself instead of in onCreate, and
 * throws if no writable database is returned. getFileContent and saveFileContent each open the
 * database, run one query or replace, and close it in a finally block. Both are synchronized on
 * the helper, and saving also holds one of the semaphore's permits while it writes.
 */
package com.ws.up.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ws.up.frame.CoreData;

import java.util.concurrent.Semaphore;

public class FileDbHelper extends SQLiteOpenHelper {
  private static final String TAG = "a";
  DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
    // System handle the error
    @Override
    public void onCorruption(SQLiteDatabase db) {
    }
  };
  /**
   * Fair semaphore with 100 permits. Each save takes one and returns it in finally, even when the
   * write fails.
   */
  private final Semaphore writeLock = new Semaphore(100, true);
  public FileDbHelper() {
    // The fifth argument, the error handler, is null, so the errorHandler field is not passed to
    // the database.
    super(CoreData.application, "WsSysSdk", null, 1, null);
    if(!createTables()){
      throw new RuntimeException("Create SQLite DB failed...");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }
  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  public synchronized String getFileContent(String fileName) {
    if(null == fileName) return null;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = getReadableDb();
      if(null == db) return null;
      // A distinct query grouped and ordered by name. Because fileName is the primary key, at most
      // one row matches.
      cursor = db.query (true, "Files",
                new String[]{"fileName", "fileContent"},
                "fileName=?",
                new String[]{fileName},
                "fileName",null, "fileName", null);
      if(cursor.moveToNext()) {
        // Index 1 is fileContent, the second column in the projection.
        return cursor.getString(1);
      }
    }
    finally {

      if(null != cursor) {cursor.close(); cursor = null;}
      if(null != db) {db.close(); db = null;}
    }
    return null;
  }
  protected synchronized boolean createTables() {
    SQLiteDatabase db = null;
    try {
      db = getWritableDb();
      if(null == db) return false;
      db.execSQL("CREATE TABLE IF NOT EXISTS Files(fileName VARCHAR PRIMARY KEY," +
              "fileContent VARCHAR);");
      return true;
    }finally {
      if(null != db) {db.close(); db = null;}
    }
  }

  public synchronized boolean saveFileContent(String fileName, String fileContent) {
    SQLiteDatabase db = null;
    if(null == fileName || null == fileContent) {
      return false;
    }
    try {
      // If the thread is interrupted while waiting, the method returns false and writes nothing.
      writeLock.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
      return false;
    }
    try {
      db = getWritableDb();
      if(null == db) return false;
      ContentValues cv = new ContentValues();
      cv.put("fileName", fileName);
      cv.put("fileContent", fileContent);
      // replace inserts the row or overwrites the one with the same name. It returns the row id,
      // or -1 on error, so any id below 1 counts as a failure.
      final long id = db.replace("Files", null, cv);
      if(id >= 1) {
        return true;
      }
      else {
        return false;
      }
    }
    finally {
      if(null != db) {db.close(); db = null;}
      writeLock.release();
    }
  }

  protected SQLiteDatabase getWritableDb(){
    return getWritableDatabase();
  }

  protected SQLiteDatabase getReadableDb(){
    return getReadableDatabase();
  }
}

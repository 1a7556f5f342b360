/*
 * Locates the app's SQLite file, copying a bundled raw database there the first time it is opened.
 * Instance methods open and close a held connection, while the static scene helpers open their own
 * connection on each call. SaveSceneToDB inserts or updates a row of the scene table from
 * config.SceneList and writes a new row's id back into the list; DeleteSceneFromDB removes a row
 * by that id.
 */
package com.mh.remo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager 
{

	private final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.mh.remo";
	public static final String DB_NAME = "remodate.db";
	/**
	 * With the usual data directory of /data this resolves to /data/data/com.mh.remo.
	 */
	public static final String DB_PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"   + PACKAGE_NAME;  
	private SQLiteDatabase database;
	private Context context;
	
	DBManager(Context context) 
	{
		this.context = context;
	}
	
	public void openDatabase() 
	{
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}
	
	private SQLiteDatabase openDatabase(String dbfile) 
	{
		
		try
		{	
			// The copy happens only when no file exists yet, so an existing database is never
			// overwritten.
			if(!(new File(dbfile).exists()))
			{
				InputStream is = this.context.getResources().openRawResource(R.raw.remodate);
				FileOutputStream fos = new FileOutputStream(dbfile);

				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// Copies the resource in chunks of up to BUFFER_SIZE bytes until read returns no
				// more data.
				while((count = is.read(buffer)) > 0) 
				{
					fos.write(buffer, 0, count);
				}
				
				fos.close();
				is.close();
			}
			
			return SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} catch(FileNotFoundException e) 
		{
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) 
		{
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		
		// Reached only after a caught I/O error, leaving the held database null, so closeDatabase
		// relies on a successful open.
		return null;
	}
	
	public void closeDatabase() 
	{
		this.database.close();
	}
	
	public static void SaveSceneToDB(int index, int newAdd)
	{

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
		ContentValues cv = new ContentValues();
		cv.put("name", config.SceneList.get(index).name);
		cv.put("pic", config.SceneList.get(index).pic);
		cv.put("rule", config.SceneList.get(index).rule);
		System.out.printf("save db scene=%d id=%d\n", index, config.SceneList.get(index).id);
		// A newAdd of 0 means insert; any other value updates the existing row by the entry's id.
		if (newAdd == 0)
		{
			db.insert("scene", null, cv);
			Cursor cur = db.rawQuery("SELECT * FROM scene", null);   
			// The last row of the unordered query is taken as the one just inserted, and its id is
			// stored back in the list.
			cur.moveToLast();
			config.SceneList.get(index).id = cur.getInt(cur.getColumnIndex("id"));
			cur.close();
			System.out.printf("new id=%d\n", config.SceneList.get(index).id);
		}else
		{
			cv.put("id", config.SceneList.get(index).id);
			int re = db.update("scene", cv, "id=" + config.SceneList.get(index).id, null);
			System.out.printf("update re=%d dbid=%d\n", re, config.SceneList.get(index).id);
		}
		db.close();
	}
	
	public static void DeleteSceneFromDB(int index)
	{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
		// Only the row is removed; the entry stays in config.SceneList.
		db.delete("scene", "id=" + config.SceneList.get(index).id, null);
		db.close();
	}
}

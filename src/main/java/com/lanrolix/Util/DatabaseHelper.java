/*
 * Creates and upgrades the app's own database named by StaticObj.sMyDb at StaticObj.DB_VERSION; a
 * fresh install gets all five tables through Utility.createTbl.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrolix.StaticObj;

/**
 * 앱의 DB를 만들고 업데이트 하기 위한 Class
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	boolean initialized = false;

	public DatabaseHelper(Context context) {
		super(context, StaticObj.sMyDb, null, StaticObj.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Utility.createTbl(db, "myAreaTbl");
		Utility.createTbl(db, "addressTbl");
		Utility.createTbl(db, "noticeTbl");

		//--- memo 관련 table
		Utility.createTbl(db, "memoTbl");

		Utility.createTbl(db, "areaSearchTbl");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each branch creates the tables listed for its starting version; for example, upgrading
		// from version 2 creates memoTbl, noticeTbl and areaSearchTbl. Any other old version, or a
		// target other than DB_VERSION, changes nothing.
		if (oldVersion == 1 && newVersion == StaticObj.DB_VERSION) {

			Utility.createTbl(db, "addressTbl");
			
			//--- memo 관련 table
			Utility.createTbl(db, "memoTbl");
			
			Utility.createTbl(db, "noticeTbl");

			Utility.createTbl(db, "areaSearchTbl");

		} else if (oldVersion == 2 && newVersion == StaticObj.DB_VERSION) {

			//--- memo 관련 table
			Utility.createTbl(db, "memoTbl");

			Utility.createTbl(db, "noticeTbl");
			
			Utility.createTbl(db, "areaSearchTbl");

		} else if (oldVersion == 3 && newVersion == StaticObj.DB_VERSION) {

			Utility.createTbl(db, "noticeTbl");

			Utility.createTbl(db, "areaSearchTbl");
		}

	}

}

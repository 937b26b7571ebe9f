/*
 * Searches a bundled SQLite file of area records by the start of a dong name. The constructor
 * opens IDriverArea.dat from the app's files directory only when it exists, getAreaSearch reads
 * matching POI_DONG_CODE rows into POIDATA objects, and close releases the connection. A missing
 * file leaves the database null, so every search then returns an empty vector.
 */
package com.lanrolix.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrolix.POIDATA;

import java.io.File;
import java.util.Vector;

public class AreaDbAdapter {
    private Context                                 context = null;
    /**
     * Stays null when the data file is absent; getAreaSearch and close both check for that before
     * use.
     */
    private SQLiteDatabase                          database = null;


    public AreaDbAdapter(Context context, int mode) {
        this.context = context;

        File file = new File(context.getFilesDir().getAbsolutePath() + "/IDriverArea.dat");

        if(file.exists()) {
            // mode is passed straight through as the SQLiteDatabase open flags, so the caller
            // picks read-only or read-write access.
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, mode);
        }
    }

    public void close() {
        if(database != null) {
            database.close();
        }
    }

    public Vector<POIDATA> getAreaSearch(String sDong) {
        Vector<POIDATA> vRet = new Vector<POIDATA>();

        if(TextUtils.isEmpty(sDong)) {
            return vRet;
        }

        if(database == null) {
            return vRet;
        }

        Cursor mCur = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DONG").append(" Like ?");

            // The prefix is a bound argument with a trailing wildcard, so "abc" becomes "abc%" and
            // matches every DONG starting with abc; a % or _ in the input also acts as a wildcard.
            String[] selectionArgs = new String[] { sDong + "%" };

            String[] columns = new String[] { "AREA_COD", "SIDO", "SIGUNGU", "GU", "DONG", "TM_X", "TM_Y" };

            // Rows come back sorted by AREA_COD, which fixes the order of the returned vector.
            mCur = database.query("POI_DONG_CODE", columns, sb.toString(), selectionArgs, null, null, "AREA_COD");

            if(mCur != null) {
                // a row that cannot be read ends the search with the rows read so far
                try {
                    while(mCur.moveToNext()) {
                        POIDATA poiData = new POIDATA();
                        poiData.setnJibun(5);
                        poiData.setsAreaCd(mCur.getString(mCur.getColumnIndex("AREA_COD")).trim());
                        poiData.setsSido(mCur.getString(mCur.getColumnIndex("SIDO")).trim());
                        poiData.setsSiGunGu(mCur.getString(mCur.getColumnIndex("SIGUNGU")).trim());
                        poiData.setsGu(mCur.getString(mCur.getColumnIndex("GU")).trim());
                        poiData.setsDong(mCur.getString(mCur.getColumnIndex("DONG")).trim());
                        poiData.setlTmX(mCur.getLong(mCur.getColumnIndex("TM_X")));
                        poiData.setlTmY(mCur.getLong(mCur.getColumnIndex("TM_Y")));

                        vRet.add(poiData);
                    }
                }catch(Exception e) {
                }
            }

        }catch(Exception e) {
            // A failing query is only logged, and the caller gets the empty vector.
            e.printStackTrace();

        }finally {
            // The cursor is closed on every path, including after an exception.
            if(mCur != null) {
                mCur.close();
                mCur = null;
            }
        }

        return vRet;
    }

}

package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens settingDataBase, which holds settingTable: one row, written by MenuActivity on first run.
 */
public class SettingDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "settingDataBase";

    public SettingDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "";
        // BootActivity, TimeService, checkAndResetPosponi and CampiCondividi read columns by
        // index, so their order must not change.
        query += "CREATE TABLE settingTable (";
        query += "  _id INTEGER PRIMARY KEY, ";
        query += "  numeroCellulare TEXT, ";
        query += "  attivazioneAlarmBoot INT, ";
        query += "  dataUltimoReset TEXT, ";
        query += "  prefInterna TEXT, ";
        query += "  telWhatsApp TEXT, ";
        query += "  fieldTO TEXT, ";
        query += "  fieldCC TEXT, ";
        query += "  fieldSubject TEXT, ";
        query += "  msgIntestazione TEXT, ";
        query += "  msgSaluti TEXT, ";
        query += "  attivazioneAlarmRep INT, ";
        query += "  ripetizioneMin INT ";
        query += ") ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

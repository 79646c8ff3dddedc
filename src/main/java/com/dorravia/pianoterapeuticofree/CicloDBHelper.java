package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens cicloDataBase, which holds cicloTable: one row a week of a therapy's dose cycle, in _id
 * order.
 */
public class CicloDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "cicloDataBase";
    /**
     * Monday first: day n has its flag in column 2n+1 and its dose in column 2n+2, as
     * getQuantitaMed and TerapiaInChiaroActivity read them.
     */
    static final String[] GIORNI = {"lunedi", "martedi", "mercoledi", "giovedi", "venerdi", "sabato", "domenica"};

    public CicloDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "";
        query += "CREATE TABLE cicloTable (";
        query += "  _id INTEGER PRIMARY KEY, ";
        query += "  nome TEXT NOT NULL, ";
        // "h : mm", as isAlarm and TerapiaInChiaroActivity build it.
        query += "  ora TEXT NOT NULL";
        for (String giorno : GIORNI) {
            query += ", " + giorno + " INT NOT NULL, " + giorno + "Dose REAL NOT NULL";
        }
        query += ") ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

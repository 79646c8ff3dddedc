/*
 * Opens the SQLite database terapiaDataBase at version 1 and creates terapiaTable on first use.
 * SomministraAntActivity reads this table with SELECT * by column position: ora is 3, postponi 7
 * and oraPostponi 18. Adding or reordering columns shifts those indexes.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TerapiaDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "terapiaDataBase";

    public TerapiaDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is NOT NULL, so each insert must supply all of them; _id INTEGER
        // PRIMARY KEY aliases SQLite's rowid and is assigned when omitted.
        String query = "";
        query += "CREATE TABLE terapiaTable (";
        query += "  _id INTEGER PRIMARY KEY, ";
        query += "  nome TEXT NOT NULL, ";
        query += "  attivazione INT NOT NULL, ";
        query += "  ora INT NOT NULL, ";
        query += "  dataInizio TEXT NOT NULL , ";
        query += "  dataFine TEXT NOT NULL, ";
        query += "  dataUltimoAlarm TEXT NOT NULL, ";
        query += "  postponi TEXT NOT NULL, ";
        query += "  attivazioneCiclo INT NOT NULL, ";
        query += "  dataInizioAttivazione TEXT NOT NULL, ";
        query += "  anniAtt INT NOT NULL, ";
        query += "  mesiAtt INT NOT NULL, ";
        query += "  giorniAtt INT NOT NULL, ";
        query += "  anniSos INT NOT NULL, ";
        query += "  mesiSos INT NOT NULL, ";
        query += "  giorniSos INT NOT NULL, ";
        query += "  dataFineAttivazione TEXT NOT NULL, ";
        query += "  dataFineSospenzione TEXT NOT NULL, ";
        query += "  oraPostponi INT NOT NULL, ";
        query += "  medicinalePreso TEXT NOT NULL ";
        query += ") ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

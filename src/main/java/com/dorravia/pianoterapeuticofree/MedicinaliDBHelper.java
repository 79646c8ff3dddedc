package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens medicinaliDataBase, which holds medicinaliTable.
 */
public class MedicinaliDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "medicinaliDataBase";

    public MedicinaliDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "";
        // Read by index: 1 nome, 3 quantita, 4 the refill threshold, 5 the unit (an index into
        // unitaDiMisura). Column 2 is read by no one and keeps the others in place.
        query += "CREATE TABLE medicinaliTable (";
        query += "  _id INTEGER PRIMARY KEY, ";
        query += "  nome TEXT NOT NULL, ";
        query += "  descrizione TEXT, ";
        query += "  quantita REAL NOT NULL, ";
        query += "  sogliaRifornimento INT NOT NULL, ";
        query += "  unita INT NOT NULL ";
        query += ") ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens medicoDataBase, which holds medicoTable: one row with the doctor's weekly hours.
 */
public class MedicoDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "medicoDataBase";
    /**
     * The days of CicloDBHelper.GIORNI, Monday first, each take seven columns from 1 + 7n, in this
     * order, as MedicoPrimoGiornoUtile reads them. Times are minutes since midnight; the two
     * columns "Libero" are read by no one.
     */
    static final String[] CAMPI = {"Aperto", "MattinaDa", "MattinaA", "Libero1", "Libero2", "PomeriggioDa", "PomeriggioA"};

    public MedicoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE medicoTable (_id INTEGER PRIMARY KEY";
        for (String giorno : CicloDBHelper.GIORNI) {
            for (String campo : CAMPI) {
                query += ", " + giorno + campo + " INT NOT NULL DEFAULT 0";
            }
        }
        query += ") ";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

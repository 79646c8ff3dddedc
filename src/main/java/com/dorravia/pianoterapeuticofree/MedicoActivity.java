/*
 * Builds seven riga_medico rows, Monday first, and fills the rows of open days from the single
 * medicoTable row. salva reads all seven rows back and updates that row, or inserts it when the
 * table is empty. Day i uses CicloDBHelper.GIORNI[i] as its column prefix, with Aperto and the
 * four time suffixes of ORARI. The two Libero columns are never written here, so they keep their
 * default of 0.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The doctor's open hours for each weekday, stored in the one row of medicoTable as minutes since
 * midnight.
 */
public class MedicoActivity extends Utility {
    /**
     * Parallel to ID_ORARI: index j pairs a column suffix with the view that shows it.
     */
    private static final String[] ORARI = {"MattinaDa", "MattinaA", "PomeriggioDa", "PomeriggioA"};
    private static final int[] ID_ORARI = {R.id.MattinaDa, R.id.MattinaA, R.id.PomeriggioDa, R.id.PomeriggioA};
    /**
     * righe[i] is day i. Its views share ids with the other rows, so they are always reached
     * through righe[i].findViewById.
     */
    private final View[] righe = new View[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medico);

        LinearLayout giorni = findViewById(R.id.giorni);
        for (int i = 0; i < righe.length; i++) {
            righe[i] = getLayoutInflater().inflate(R.layout.riga_medico, giorni, false);
            // The rows share their views' ids, so they keep no state of their own across a restart.
            righe[i].setSaveFromParentEnabled(false);
            ((CheckBox) righe[i].findViewById(R.id.Aperto)).setText(NOMI_GIORNI[i]);
            giorni.addView(righe[i]);
        }

        MedicoDBHelper dbH = new MedicoDBHelper(this);
        SQLiteDatabase db = dbH.getReadableDatabase();
        Cursor cursor = db.query("medicoTable", null, null, null, null, null, null);
        // With no stored row, every day stays unticked and blank.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < righe.length; i++) {
                String giorno = CicloDBHelper.GIORNI[i];
                // Only open days get their times shown; a closed day's fields stay empty.
                if (cursor.getInt(cursor.getColumnIndex(giorno + "Aperto")) != 0) {
                    ((CheckBox) righe[i].findViewById(R.id.Aperto)).setChecked(true);
                    for (int j = 0; j < ORARI.length; j++)
                        ((EditText) righe[i].findViewById(ID_ORARI[j])).setText(
                                oraTesto(cursor.getInt(cursor.getColumnIndex(giorno + ORARI[j]))));
                }
            }
        }
        cursor.close();
        db.close();

    }

    public void salva(View view) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < righe.length; i++) {
            String giorno = CicloDBHelper.GIORNI[i];
            // An unticked day is stored as 0.
            values.put(giorno + "Aperto", ((CheckBox) righe[i].findViewById(R.id.Aperto)).isChecked() ? 1 : 0);
            for (int j = 0; j < ORARI.length; j++)
                values.put(giorno + ORARI[j], minutiDaTesto(
                        ((EditText) righe[i].findViewById(ID_ORARI[j])).getText().toString()));
        }

        MedicoDBHelper dbH = new MedicoDBHelper(this);
        SQLiteDatabase db = dbH.getWritableDatabase();
        Cursor cursor = db.query("medicoTable", null, null, null, null, null, null);
        // Only the first row is ever touched, so the table keeps a single row.
        if (cursor.moveToFirst())
            db.update("medicoTable", values, "_id = ?", new String[]{"" + cursor.getInt(0)});
        else
            db.insert("medicoTable", null, values);
        cursor.close();
        db.close();

        Toast.makeText(this, R.string.Salvato, Toast.LENGTH_SHORT).show();
        finish();
    }
}

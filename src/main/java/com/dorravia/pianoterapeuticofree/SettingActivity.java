/*
 * onCreate reads the first settingTable row, keeps its _id, and copies nine columns into EditTexts
 * and two flags into CheckBoxes. salva writes the same columns back to that row through idRiga.
 * CAMPI and ID_CAMPI, and SCELTE and ID_SCELTE, are parallel arrays: index i pairs a column with
 * its view. Columns are found by name here, and dataUltimoReset is neither shown nor changed.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Shows and edits the first settingTable row, which MenuActivity writes on first run. Each view
 * has the id of its column.
 */
public class SettingActivity extends Utility {
    private static final String[] CAMPI = {"numeroCellulare", "prefInterna", "telWhatsApp", "fieldTO",
            "fieldCC", "fieldSubject", "msgIntestazione", "msgSaluti", "ripetizioneMin"};
    private static final int[] ID_CAMPI = {R.id.numeroCellulare, R.id.prefInterna, R.id.telWhatsApp, R.id.fieldTO,
            R.id.fieldCC, R.id.fieldSubject, R.id.msgIntestazione, R.id.msgSaluti, R.id.ripetizioneMin};
    private static final String[] SCELTE = {"attivazioneAlarmBoot", "attivazioneAlarmRep"};
    private static final int[] ID_SCELTE = {R.id.attivazioneAlarmBoot, R.id.attivazioneAlarmRep};
    /**
     * Set in onCreate and used by salva, which updates and never inserts, so the row must already
     * exist.
     */
    private int idRiga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SettingDBHelper dbH = new SettingDBHelper(this);
        SQLiteDatabase db = dbH.getReadableDatabase();
        Cursor cursor = db.query("settingTable", null, null, null, null, null, null);
        // The row is expected to exist, as MenuActivity writes it on first run.
        cursor.moveToFirst();
        idRiga = cursor.getInt(0);
        for (int i = 0; i < CAMPI.length; i++)
            ((EditText) findViewById(ID_CAMPI[i])).setText(cursor.getString(cursor.getColumnIndex(CAMPI[i])));
        for (int i = 0; i < SCELTE.length; i++)
            ((CheckBox) findViewById(ID_SCELTE[i])).setChecked(cursor.getInt(cursor.getColumnIndex(SCELTE[i])) != 0);
        cursor.close();
        db.close();

    }

    public void salva(View view) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < CAMPI.length; i++)
            values.put(CAMPI[i], ((EditText) findViewById(ID_CAMPI[i])).getText().toString());
        for (int i = 0; i < SCELTE.length; i++)
            values.put(SCELTE[i], ((CheckBox) findViewById(ID_SCELTE[i])).isChecked() ? 1 : 0);

        SettingDBHelper dbH = new SettingDBHelper(this);
        SQLiteDatabase db = dbH.getWritableDatabase();
        // Only the listed columns change; the other columns of the row keep their values.
        db.update("settingTable", values, "_id = ?", new String[]{"" + idRiga});
        db.close();

        Toast.makeText(this, R.string.Salvato, Toast.LENGTH_SHORT).show();
        finish();
    }
}

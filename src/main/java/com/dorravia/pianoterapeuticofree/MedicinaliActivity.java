/*
 * salva requires a name and a quantity, then builds the row values. It updates the row whose nome
 * equals the trimmed name, or inserts a new row when there is none. It then shows a toast and
 * closes. Only the threshold may be left empty; it is then stored as 0.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Adds a medicine with its stock, refill threshold and unit; a name already stored updates that
 * row.
 */
public class MedicinaliActivity extends Utility {
    private EditText editNome, editQuantita, editSoglia;
    private Spinner unitaSpn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinali);
        editNome = findViewById(R.id.nome);
        editQuantita = findViewById(R.id.quantita);
        editSoglia = findViewById(R.id.sogliaRifornimento);
        unitaSpn = findViewById(R.id.unita);

    }

    public void salva(View view) {
        // The name is trimmed, so surrounding spaces neither count as content nor make a second
        // row for the same medicine.
        String nome = editNome.getText().toString().trim();
        if (nome.length() == 0 || editQuantita.length() == 0) {
            Domanda1Risposta(getString(R.string.Warning), getString(R.string.MsgCampiVuoti), getString(R.string.Close));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("nome", nome);
        values.put("quantita", Float.valueOf(editQuantita.getText().toString()));
        // An empty refill threshold is stored as 0.
        values.put("sogliaRifornimento", editSoglia.length() == 0 ? 0 : Integer.valueOf(editSoglia.getText().toString()));
        // The unit is saved as the spinner position, an index into unitaDiMisura.
        values.put("unita", unitaSpn.getSelectedItemPosition());

        MedicinaliDBHelper dbH = new MedicinaliDBHelper(this);
        SQLiteDatabase db = dbH.getWritableDatabase();
        // Sorted by nome, the order in which the returned position is counted.
        Cursor cursor = db.query("medicinaliTable", null, null, null, null, null, "nome");
        // getPositionOnNameFieldDb gives 0 for no match too, so the name is checked again.
        int position = getPositionOnNameFieldDb(nome, cursor);
        // An empty table makes moveToPosition fail and leads to an insert. Example: with rows
        // "Aspirina" and "Tachipirina", saving "Zinco" gives position 0; row 0 is "Aspirina", not
        // "Zinco", so a new row is inserted.
        if (cursor.moveToPosition(position) && nome.equals(cursor.getString(1)))
            db.update("medicinaliTable", values, "_id = ?", new String[]{"" + cursor.getInt(0)});
        else
            db.insert("medicinaliTable", null, values);
        cursor.close();
        db.close();

        Toast.makeText(this, R.string.Salvato, Toast.LENGTH_SHORT).show();
        finish();
    }
}

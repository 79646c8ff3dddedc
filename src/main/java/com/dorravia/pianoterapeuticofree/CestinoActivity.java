/*
 * Lists every therapy from terapiaTable, ordered by name and time, and every medicine from
 * medicinaliTable, ordered by name, each in its own ListView. A tap opens a confirmation dialog.
 * On confirm, the tapped row is deleted together with the rows in other databases that depend on
 * it, and carica reloads both lists. Each list position i is mapped to a database _id through the
 * parallel lists idTerapie and idMedicinali. The two lists stay in step because carica clears and
 * refills each pair together before it sets the adapters.
 */
package com.dorravia.pianoterapeuticofree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bin: lists the therapies and the medicines; a tapped one, once confirmed, is deleted with
 * what depends on it.
 */
public class CestinoActivity extends Utility {
    private ListView listaTerapie, listaMedicinali;
    /**
     * Index i holds the _id of the row shown at position i of listaTerapie; it is filled in the
     * same loop as terapie.
     */
    private final List<Integer> idTerapie = new ArrayList<Integer>();
    private final List<Integer> idMedicinali = new ArrayList<Integer>();
    /**
     * Each row holds the therapy's name and its time as text. eliminaTerapia reuses both texts as
     * the cicloTable key, so the time text must match what TerapiaActivity stores there.
     */
    private final List<rowcustomClass> terapie = new ArrayList<rowcustomClass>();
    private final List<rowcustomClass> medicinali = new ArrayList<rowcustomClass>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cestino);
        listaTerapie = findViewById(R.id.ListaTerapie);
        listaMedicinali = findViewById(R.id.ListaMedicinali);
        carica();

        listaTerapie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // true selects the therapy list, and position indexes terapie and idTerapie.
                conferma(true, position);
            }
        });
        listaMedicinali.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                conferma(false, position);
            }
        });
    }

    /**
     * Rebuilds both pairs of lists from the databases and sets new adapters. Clearing first keeps
     * position i aligned with the id at index i after every delete.
     */
    private void carica() {
        idTerapie.clear();
        terapie.clear();
        TerapiaDBHelper dbT = new TerapiaDBHelper(this);
        SQLiteDatabase db = dbT.getReadableDatabase();
        // Columns are read by index: 0 is _id, 1 the name, and 3 is read as an int of minutes and
        // turned to text by oraTesto. TerapiaActivity uses the same call for cicloTable's ora.
        Cursor cursor = db.query("terapiaTable", null, null, null, null, null, "nome, ora");
        while (cursor.moveToNext()) {
            idTerapie.add(cursor.getInt(0));
            terapie.add(new rowcustomClass(cursor.getString(1), oraTesto(cursor.getInt(3))));
        }
        cursor.close();
        db.close();

        idMedicinali.clear();
        medicinali.clear();
        MedicinaliDBHelper dbM = new MedicinaliDBHelper(this);
        db = dbM.getReadableDatabase();
        cursor = db.query("medicinaliTable", null, null, null, null, null, "nome");
        while (cursor.moveToNext()) {
            idMedicinali.add(cursor.getInt(0));
            // The extra text is quantita (column 3) printed as a float, so a stock of 12 shows as
            // "12.0".
            medicinali.add(new rowcustomClass(cursor.getString(1), "" + cursor.getFloat(3)));
        }
        cursor.close();
        db.close();

        listaTerapie.setAdapter(new CustomAdapter(this, R.layout.rowcustom, terapie));
        listaMedicinali.setAdapter(new CustomAdapter(this, R.layout.rowcustom, medicinali));
    }

    /**
     * The dialog shows the tapped row's name and extra text. Cancel does nothing.
     */
    private void conferma(final boolean terapia, final int position) {
        rowcustomClass riga = terapia ? terapie.get(position) : medicinali.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.EliminaDomanda)
                .setMessage(riga.getNomeMedicinale() + " " + riga.getExtraInfo())
                .setNegativeButton(R.string.Annulla, null)
                .setPositiveButton(R.string.Elimina, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (terapia)
                            eliminaTerapia(position);
                        else
                            eliminaMedicinale(position);
                        // Reloading after the delete realigns positions with ids; without it, a
                        // second tap at the same position would use the removed row's id.
                        carica();
                    }
                })
                .show();
    }

    /**
     * Deletes the therapy and its cicloTable rows, which share its name and time.
     */
    private void eliminaTerapia(int position) {
        TerapiaDBHelper dbT = new TerapiaDBHelper(this);
        SQLiteDatabase db = dbT.getWritableDatabase();
        // The therapy row itself is matched by its _id.
        db.delete("terapiaTable", "_id = ?", new String[]{"" + idTerapie.get(position)});
        db.close();

        CicloDBHelper dbC = new CicloDBHelper(this);
        db = dbC.getWritableDatabase();
        // cicloTable rows carry no therapy id, so they are matched by name and time text. Every
        // cycle row with that pair goes, including those of another therapy with the same medicine
        // and time.
        db.delete("cicloTable", "nome = ? AND ora = ?", new String[]{terapie.get(position).getNomeMedicinale(),
                terapie.get(position).getExtraInfo()});
        db.close();
    }

    /**
     * Deletes the medicine with its therapies and their cycle rows: the alarm's Taken reads the
     * medicine's row.
     */
    private void eliminaMedicinale(int position) {
        // The name is read once and used as the key for both the therapyTable and the cicloTable
        // delete below.
        String[] nome = {medicinali.get(position).getNomeMedicinale()};
        MedicinaliDBHelper dbM = new MedicinaliDBHelper(this);
        SQLiteDatabase db = dbM.getWritableDatabase();
        db.delete("medicinaliTable", "_id = ?", new String[]{"" + idMedicinali.get(position)});
        db.close();

        TerapiaDBHelper dbT = new TerapiaDBHelper(this);
        db = dbT.getWritableDatabase();
        // Every therapy of this medicine is removed by name, not only one.
        db.delete("terapiaTable", "nome = ?", nome);
        db.close();

        CicloDBHelper dbC = new CicloDBHelper(this);
        db = dbC.getWritableDatabase();
        // The cycle rows of all those therapies go too, matched by name alone, whatever their
        // time.
        db.delete("cicloTable", "nome = ?", nome);
        db.close();
    }
}

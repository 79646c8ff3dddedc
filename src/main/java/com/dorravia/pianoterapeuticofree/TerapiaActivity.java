/*
 * onCreate fills the medicine spinner from medicinaliTable and builds seven riga_ciclo rows,
 * Monday first. scegliOra and scegliData write picked values as text onto their buttons. Each
 * aggiungiSettimana call copies the day rows into cicli as one more week. salva inserts the
 * therapy row and finds its position in oraPostponi order. For a cycle it hands that position to
 * ricalcoloDateCiclo, and it then inserts one cicloTable row per week, keyed by name and time
 * text. Weeks must be added before salva, which reads cicli only once.
 */
package com.dorravia.pianoterapeuticofree;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adds a therapy: a medicine at a time of day between two dates, with its optional on/off cycle
 * and its weekly dose cycle (one cicloTable row a week; none gives one dose a day).
 */
public class TerapiaActivity extends Utility {
    /**
     * Parallel to ID_CICLO: index i pairs a column with its EditText, and an empty field stores 0.
     */
    private static final String[] CAMPI_CICLO = {"anniAtt", "mesiAtt", "giorniAtt", "anniSos", "mesiSos", "giorniSos"};
    private static final int[] ID_CICLO = {R.id.anniAtt, R.id.mesiAtt, R.id.giorniAtt, R.id.anniSos, R.id.mesiSos, R.id.giorniSos};
    private Spinner nomeSpn;
    private Button ora, dataInizio, dataFine;
    private EditText postponi;
    private CheckBox attivazione, attivazioneCiclo;
    private TextView settimane;
    /**
     * righe[i] is day i and writes the columns of CicloDBHelper.GIORNI[i]. Its views share ids
     * with the other rows, so they are always reached through righe[i].
     */
    private final View[] righe = new View[7];
    /**
     * Weeks in the order they were added; they are inserted in that order, so the cycle keeps that
     * order.
     */
    private final List<ContentValues> cicli = new ArrayList<ContentValues>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terapia);
        nomeSpn = findViewById(R.id.nome);
        ora = findViewById(R.id.ora);
        dataInizio = findViewById(R.id.dataInizio);
        dataFine = findViewById(R.id.dataFine);
        postponi = findViewById(R.id.postponi);
        attivazione = findViewById(R.id.attivazione);
        attivazioneCiclo = findViewById(R.id.attivazioneCiclo);
        settimane = findViewById(R.id.settimane);

        // The medicine is chosen among those stored: the alarm's Taken reads its row.
        List<String> nomi = new ArrayList<String>();
        MedicinaliDBHelper dbH = new MedicinaliDBHelper(this);
        SQLiteDatabase db = dbH.getReadableDatabase();
        Cursor cursor = db.query("medicinaliTable", null, null, null, null, null, "nome");
        while (cursor.moveToNext())
            nomi.add(cursor.getString(1));
        cursor.close();
        db.close();
        // With no medicines stored, the spinner is empty, getSelectedItem is null and salva shows
        // its warning.
        nomeSpn.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nomi));

        LinearLayout giorniCiclo = findViewById(R.id.giorniCiclo);
        for (int i = 0; i < righe.length; i++) {
            righe[i] = getLayoutInflater().inflate(R.layout.riga_ciclo, giorniCiclo, false);
            // The rows share their views' ids, so they keep no state of their own across a restart.
            righe[i].setSaveFromParentEnabled(false);
            ((CheckBox) righe[i].findViewById(R.id.giornoCiclo)).setText(NOMI_GIORNI[i]);
            giorniCiclo.addView(righe[i]);
        }
    }

    public void scegliOra(View view) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The time becomes minutes since midnight, for example 14:05 gives 845, and
                // oraTesto turns that into the button text. salva reads it back with
                // minutiDaTesto.
                ora.setText(oraTesto(hourOfDay * 60 + minute));
            }
        }, 8, 0, true).show();
    }

    /**
     * Writes the picked date on the button as "d - m - yyyy", as QueryActivity does.
     */
    public void scegliData(View view) {
        // One method serves both date buttons; the tapped button receives the text.
        final Button data = (Button) view;
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, so index 2 is written as month 3.
                data.setText(dayOfMonth + " - " + (monthOfYear + 1) + " - " + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The ticked days and their doses become the next week of the cycle, and the days are cleared
     * for the week after.
     */
    public void aggiungiSettimana(View view) {
        // Each week is a new ContentValues, so clearing the rows afterwards leaves earlier weeks
        // intact.
        ContentValues settimana = new ContentValues();
        for (int i = 0; i < righe.length; i++) {
            CheckBox giorno = righe[i].findViewById(R.id.giornoCiclo);
            EditText dose = righe[i].findViewById(R.id.doseCiclo);
            settimana.put(CicloDBHelper.GIORNI[i], giorno.isChecked() ? 1 : 0);
            // An unticked day still stores its dose; an empty dose is 0.
            settimana.put(CicloDBHelper.GIORNI[i] + "Dose", dose.length() == 0 ? 0 : Float.valueOf(dose.getText().toString()));
            giorno.setChecked(false);
            dose.setText("");
        }
        cicli.add(settimana);
        // The label shows how many weeks are queued.
        settimane.setText(getString(R.string.Settimane) + " " + cicli.size());
    }

    public void salva(View view) {
        // An empty button text means no time or date has been picked yet.
        if (nomeSpn.getSelectedItem() == null || ora.length() == 0 || dataInizio.length() == 0 || dataFine.length() == 0) {
            Domanda1Risposta(getString(R.string.Warning), getString(R.string.MsgCampiVuoti), getString(R.string.Close));
            return;
        }
        String nome = nomeSpn.getSelectedItem().toString();
        int minuti = minutiDaTesto(ora.getText().toString());
        boolean ciclo = attivazioneCiclo.isChecked();

        ContentValues values = new ContentValues();
        values.put("nome", nome);
        values.put("attivazione", attivazione.isChecked() ? 1 : 0);
        values.put("ora", minuti);
        values.put("dataInizio", dataInizio.getText().toString());
        values.put("dataFine", dataFine.getText().toString());
        values.put("dataUltimoAlarm", "00 - 00 - 0000");
        // An empty postpone field is stored as "0".
        values.put("postponi", postponi.length() == 0 ? "0" : postponi.getText().toString());
        values.put("attivazioneCiclo", ciclo ? 1 : 0);
        // The active period starts on the therapy's start date.
        values.put("dataInizioAttivazione", dataInizio.getText().toString());
        for (int i = 0; i < CAMPI_CICLO.length; i++) {
            EditText campo = findViewById(ID_CICLO[i]);
            values.put(CAMPI_CICLO[i], campo.length() == 0 ? 0 : Integer.valueOf(campo.getText().toString()));
        }
        values.put("dataFineAttivazione", "00 - 00 - 0000");
        values.put("dataFineSospenzione", "00 - 00 - 0000");
        // oraPostponi starts equal to ora, and it is the ordering used to find this row's position
        // below.
        values.put("oraPostponi", minuti);
        values.put("medicinalePreso", "");

        TerapiaDBHelper dbH = new TerapiaDBHelper(this);
        SQLiteDatabase db = dbH.getWritableDatabase();
        long id = db.insert("terapiaTable", null, values);
        // ricalcoloDateCiclo finds the row by its position in this ordering.
        Cursor cursor = db.rawQuery("SELECT * FROM terapiaTable ORDER BY oraPostponi", null);
        while (cursor.moveToNext() && cursor.getLong(0) != id) ;
        int posizioneDb = cursor.getPosition();
        cursor.close();
        db.close();
        if (ciclo) {
            // The first period starts the day after the calendar given, so on the start date.
            int[] data = {0, 0, 0};
            // getFieldDate fills data as day, month, year from the "d - m - yyyy" text.
            getFieldDate(dataInizio.getText().toString(), data);
            // Calendar months start at 0, so the stored month is lowered by one.
            Calendar giornoPrima = new GregorianCalendar(data[2], data[1] - 1, data[0]);
            // Going back a day rolls over month and year: the first of month 3 becomes the last
            // day of month 2.
            giornoPrima.add(Calendar.DATE, -1);
            ricalcoloDateCiclo(giornoPrima, posizioneDb);
        }

        CicloDBHelper dbC = new CicloDBHelper(this);
        db = dbC.getWritableDatabase();
        // Each week gets the name and the oraTesto time text, the same pair CestinoActivity
        // deletes cycle rows by.
        for (ContentValues settimana : cicli) {
            settimana.put("nome", nome);
            settimana.put("ora", oraTesto(minuti));
            db.insert("cicloTable", null, settimana);
        }
        db.close();

        Toast.makeText(this, R.string.Salvato, Toast.LENGTH_SHORT).show();
        finish();
    }
}

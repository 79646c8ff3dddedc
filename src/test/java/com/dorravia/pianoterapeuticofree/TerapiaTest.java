/*
 * Enters therapies through TerapiaActivity's pickers and fields, saves them, and checks the result
 * in the alarm, in the query doses, in the therapy-in-words screen and in the therapy table.
 * `nuova` fills the time and dates through confirmed picker dialogs. `settimana` ticks a week of
 * doses, and `dosi` reads one day's doses from a new query screen. A missing date must bring a
 * warning and write nothing.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A therapy entered on TerapiaActivity is what the alarm, the queries and therapy-in-words show.
 */
@RunWith(RobolectricTestRunner.class)
public class TerapiaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the time and any non-null date through their picker dialogs, each confirmed with the
     * positive button. A null date is skipped, which leaves that field empty.
     */
    private static TerapiaActivity nuova(int ore, int minuti, Calendar inizio, Calendar fine) {
        TerapiaActivity t = Robolectric.setupActivity(TerapiaActivity.class);
        t.findViewById(R.id.ora).performClick();
        TimePickerDialog ora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ora.updateTime(ore, minuti);
        ora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (Calendar data : new Calendar[]{inizio, fine}) {
            if (data == null)
                continue;
            // The date field is chosen by reference, so the start and end must be different
            // Calendar objects.
            t.findViewById(data == inizio ? R.id.dataInizio : R.id.dataFine).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar months start from zero, so GregorianCalendar(2030, 2, 4) is 4 March 2030,
            // shown as "4 - 3 - 2030".
            picker.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    /** Ticks the days of dosi (Monday first; 0 is no dose) and adds them as a week. */
    private static void settimana(TerapiaActivity t, float... dosi) {
        LinearLayout giorni = (LinearLayout) t.findViewById(R.id.giorniCiclo);
        // Reads seven values in the order of the seven day rows, so fewer than seven doses would
        // fail.
        for (int i = 0; i < 7; i++) {
            View riga = giorni.getChildAt(i);
            ((CheckBox) riga.findViewById(R.id.giornoCiclo)).setChecked(dosi[i] != 0);
            ((EditText) riga.findViewById(R.id.doseCiclo)).setText(dosi[i] != 0 ? "" + dosi[i] : "");
        }
        t.findViewById(R.id.AggiungiSettimana).performClick();
    }

    /**
     * Opens a new query screen each time, so each day is read separately.
     */
    private static String dosi(int anno, int mese, int giorno) {
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        QueryTest.dosiDelGiorno(query, anno, mese, giorno);
        return QueryTest.righe(QueryTest.lista());
    }

    @Test
    public void aTwoWeekCycleShowsInWordsAndDosesItsDaysWeekByWeek() {
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        TerapiaActivity t = nuova(20, 30, new java.util.GregorianCalendar(2030, 2, 4), new java.util.GregorianCalendar(2030, 2, 31));
        settimana(t, 0.5f, 0, 0, 0, 0, 0, 0);
        settimana(t, 0, 0, 1, 0, 0, 0, 0);
        t.findViewById(R.id.Salva).performClick();

        TerapiaInChiaroActivity inChiaro = Robolectric.setupActivity(TerapiaInChiaroActivity.class);
        inChiaro.findViewById(R.id.Expand).performClick();
        String testo = TerapiaInChiaroTest.mostrato(inChiaro);
        assertTrue(testo, testo.contains("Coumadin  20 : 30\nLa terapia dura:"));
        assertTrue(testo, testo.contains("Inizio: 4 - 3 - 2030\nFine: 31 - 3 - 2030"));
        assertTrue(testo, testo.contains("1° settimana :\nLun  1/2  \n2° settimana :\nMer 1  \n"));

        // Weeks count from the 4 March start: Monday the 4th has 0.5, Monday the 11th falls in
        // week two and has no dose, and Wednesday the 13th gets week two's 1.0.
        assertEquals("Coumadin|0.5 compressa 20 : 30\n", dosi(2030, 3, 4));
        assertEquals("", dosi(2030, 3, 11));
        assertEquals("Coumadin|1.0 compressa 20 : 30\n", dosi(2030, 3, 13));
    }

    @Test
    public void aTherapySavedForNowBringsTheAlarm() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        Calendar oggi = Calendar.getInstance();
        Calendar fine = Calendar.getInstance();
        // The end is ten days ahead, so a therapy starting now is still running when the alarm is
        // set.
        fine.add(Calendar.DATE, 10);
        nuova(oggi.get(Calendar.HOUR_OF_DAY), oggi.get(Calendar.MINUTE), oggi, fine).findViewById(R.id.Salva).performClick();

        assertEquals("Eutirox", AlarmTest.servizio(app).getStringExtra("Medicinale"));
    }

    @Test
    public void anOnOffCycleGivesNoDoseInTheSuspension() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        TerapiaActivity t = nuova(8, 0, new java.util.GregorianCalendar(2030, 2, 4), new java.util.GregorianCalendar(2030, 2, 31));
        ((CheckBox) t.findViewById(R.id.attivazioneCiclo)).setChecked(true);
        ((EditText) t.findViewById(R.id.giorniAtt)).setText("2");
        ((EditText) t.findViewById(R.id.giorniSos)).setText("3");
        t.findViewById(R.id.Salva).performClick();
        TerapiaDBHelper db = new TerapiaDBHelper(app);
        // Starting 4 March with 2 days on and 3 off, the 4th and 5th are on and the 6th to the 8th
        // are off.
        assertEquals("5 - 3 - 2030", Dati.colonna(db, "terapiaTable", "dataFineAttivazione"));
        assertEquals("8 - 3 - 2030", Dati.colonna(db, "terapiaTable", "dataFineSospenzione"));

        // The cycle repeats: the 9th and 10th are on again and the 11th to the 13th are off, so
        // the 12th has no dose.
        assertEquals("Eutirox|1.0 compressa 8 : 00\n", dosi(2030, 3, 5));
        assertEquals("", dosi(2030, 3, 7));
        assertEquals("Eutirox|1.0 compressa 8 : 00\n", dosi(2030, 3, 9));
        assertEquals("", dosi(2030, 3, 12));
    }

    @Test
    public void aMissingDateWarnsAndWritesNothing() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        // Only the start date is given, so saving shows the empty-fields warning and the therapy
        // table stays empty.
        nuova(8, 0, Calendar.getInstance(), null).findViewById(R.id.Salva).performClick();
        assertEquals(app.getString(R.string.MsgCampiVuoti),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", Dati.colonna(new TerapiaDBHelper(app), "terapiaTable", "nome"));
    }
}

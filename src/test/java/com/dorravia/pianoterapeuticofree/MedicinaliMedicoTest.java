/*
 * Fills MedicinaliActivity and MedicoActivity through their widgets and Salva buttons. It then
 * checks the stored rows and how QueryActivity and the alarm's refill dialog read them. It reuses
 * AlarmTest's servizio and allarme and QueryTest's lista and righe.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * MedicinaliActivity and MedicoActivity write what the queries and the alarm then read.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicinaliMedicoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void salvaMedicinale(String nome, String quantita, String soglia, int unita) {
        // A new activity is built for each save, so every save starts from a fresh form.
        MedicinaliActivity m = Robolectric.setupActivity(MedicinaliActivity.class);
        ((EditText) m.findViewById(R.id.nome)).setText(nome);
        ((EditText) m.findViewById(R.id.quantita)).setText(quantita);
        ((EditText) m.findViewById(R.id.sogliaRifornimento)).setText(soglia);
        ((Spinner) m.findViewById(R.id.unita)).setSelection(unita);
        m.findViewById(R.id.Salva).performClick();
    }

    @Test
    public void aNameSavedAgainUpdatesItsRowAndTheStockQueryListsIt() {
        salvaMedicinale("Aspirina", "20", "3", 0);
        salvaMedicinale("Bentelan", "40", "3", 0);
        // Aspirina is saved again with new values; the row count and the asserts below expect its
        // first row to be updated, not a new one added.
        salvaMedicinale("Aspirina", "8", "2", 1);
        MedicinaliDBHelper db = new MedicinaliDBHelper(app);
        // _id order keeps Aspirina first, as it was inserted first.
        assertEquals("Aspirina|Bentelan", Dati.colonna(db, "medicinaliTable", "nome"));
        // The unit and threshold come from the last save: 1 and 2 for Aspirina.
        assertEquals("1|0", Dati.colonna(db, "medicinaliTable", "unita"));
        assertEquals("2|3", Dati.colonna(db, "medicinaliTable", "sogliaRifornimento"));

        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        ((EditText) query.findViewById(R.id.EditQueryQuantita)).setText("10");
        query.findViewById(R.id.buttonQueryQuantita).performClick();
        // With a limit of 10, Aspirina at 8 is listed and Bentelan at 40 is not. Its unit 1 shows
        // as "capsule", and the regex accepts both "8" and "8.0".
        assertTrue(QueryTest.righe(QueryTest.lista()).matches("Aspirina\\|8(\\.0)? capsule\n"));
    }

    @Test
    public void anEmptyNameWarnsAndWritesNothing() {
        // A name of a single space must count as empty.
        salvaMedicinale(" ", "20", "3", 0);
        assertEquals(app.getString(R.string.MsgCampiVuoti),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing may be written after the warning.
        assertEquals("", Dati.colonna(new MedicinaliDBHelper(app), "medicinaliTable", "nome"));
    }

    @Test
    public void doctorHoursSavedForADayAreShownAgainAndNamedByTheRefillDialog() {
        // Calendar counts from Sunday = 1; the screen's rows from Monday.
        int domani = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        MedicoActivity medico = Robolectric.setupActivity(MedicoActivity.class);
        // (domani + 5) % 7 turns Calendar's Sunday-first day into the row of a Monday-first list:
        // Monday (2) gives row 0 and Sunday (1) gives row 6.
        View riga = ((LinearLayout) medico.findViewById(R.id.giorni)).getChildAt((domani + 5) % 7);
        ((CheckBox) riga.findViewById(R.id.Aperto)).setChecked(true);
        ((EditText) riga.findViewById(R.id.MattinaDa)).setText("9:00");
        ((EditText) riga.findViewById(R.id.MattinaA)).setText("12:30");
        medico.findViewById(R.id.Salva).performClick();

        // A fresh screen must load the saved hours back from storage.
        medico = Robolectric.setupActivity(MedicoActivity.class);
        riga = ((LinearLayout) medico.findViewById(R.id.giorni)).getChildAt((domani + 5) % 7);
        assertTrue(((CheckBox) riga.findViewById(R.id.Aperto)).isChecked());
        // "12:30" as typed comes back formatted as "12 : 30".
        assertEquals("12 : 30", ((TextView) riga.findViewById(R.id.MattinaA)).getText().toString());

        // Stock 6 and threshold 5: one dose leaves 5, which brings up the refill dialog.
        Dati.medicinale(app, "Eutirox", 6, 5, 0);
        Dati.terapia(app, Dati.terapia("Eutirox", Dati.adesso(), Dati.oggiPiu(-1), Dati.oggiPiu(1), "15"));
        AlarmTest.allarme(AlarmTest.servizio(app)).findViewById(R.id.Take).performClick();
        // giorniDellaSettimana is indexed with domani - 1, so its first entry is the day Calendar
        // numbers 1.
        String giorno = app.getResources().getStringArray(R.array.giorniDellaSettimana)[domani - 1];
        // Tomorrow is the only open day saved, and the dialog names it as the first one available.
        assertEquals("Eutirox (compressa) : quantità rimasta 5.0.\n" + giorno + " è il primo giorno utile dal medico.\n"
                + "Chiedere la ricetta al medico.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

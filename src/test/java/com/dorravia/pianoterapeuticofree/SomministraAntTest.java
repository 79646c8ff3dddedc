/*
 * Checks the screen that gives a dose ahead of its alarm. It picks the first dose still to come
 * today, lets the user take it or skip it, and then moves to the next dose. Each new activity
 * reads the state left by the previous one. The doses are at 23:58 and 23:59, with therapies
 * running from yesterday to tomorrow.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SomministraAntTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of the TextView with that id, for comparing against expected strings.
     */
    private static String testo(SomministraAntActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void givesTodaysFirstDoseInAdvanceThenTheNextThenNone() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        Dati.medicinale(app, "Coumadin", 30, 5, 1);
        // 1439 and 1438 are minutes of the day, 23 : 59 and 23 : 58, so Eutirox comes first.
        Dati.terapia(app, Dati.terapia("Coumadin", 1439, Dati.oggiPiu(-1), Dati.oggiPiu(1), "15"));
        Dati.terapia(app, Dati.terapia("Eutirox", 1438, Dati.oggiPiu(-1), Dati.oggiPiu(1), "15"));
        Dati.settimana(app, "Eutirox", "23 : 58", 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f, 1.75f);

        SomministraAntActivity prima = Robolectric.setupActivity(SomministraAntActivity.class);
        assertEquals("Eutirox", testo(prima, R.id.EditNomeMedAla));
        assertEquals("23 : 58", testo(prima, R.id.EditOrarioAla));
        // A dose of 1.75 is shown as the whole part "1" with both the half and the quarter boxes
        // ticked.
        assertEquals("1", testo(prima, R.id.EditDoseAla));
        assertTrue(((CheckBox) prima.findViewById(R.id.EditQuantitaMezzo)).isChecked());
        assertTrue(((CheckBox) prima.findViewById(R.id.EditQuantitaQuarto)).isChecked());
        assertEquals("compressa", testo(prima, R.id.EditUnita));
        prima.findViewById(R.id.Take).performClick();
        // Taking the dose subtracts 1.75 from Eutirox's 30, leaving 28.25. Eutirox is the first
        // medicine row.
        assertTrue(Dati.colonna(new MedicinaliDBHelper(app), "medicinaliTable", "quantita").startsWith("28.25|"));

        SomministraAntActivity seconda = Robolectric.setupActivity(SomministraAntActivity.class);
        assertEquals("Coumadin", testo(seconda, R.id.EditNomeMedAla));
        seconda.findViewById(R.id.DontTake).performClick();
        // The values follow insertion order, Coumadin then Eutirox. Skipping records "Non preso",
        // and both rows get today as their last alarm date.
        assertEquals("Non preso|Preso", Dati.colonna(new TerapiaDBHelper(app), "terapiaTable", "medicinalePreso"));
        assertEquals(Dati.oggiPiu(0) + "|" + Dati.oggiPiu(0), Dati.colonna(new TerapiaDBHelper(app), "terapiaTable", "dataUltimoAlarm"));

        SomministraAntActivity nessuna = Robolectric.setupActivity(SomministraAntActivity.class);
        // With both of today's doses handled, the screen has nothing to give, so both buttons are
        // disabled.
        assertFalse(nessuna.findViewById(R.id.Take).isEnabled());
        assertFalse(nessuna.findViewById(R.id.DontTake).isEnabled());
    }
}

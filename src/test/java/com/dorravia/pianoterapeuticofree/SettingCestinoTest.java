/*
 * Checks that saving the settings screen changes what the query screen's share intent carries, and
 * that the bin deletes only after confirmation. Settings are typed into their fields and saved,
 * and then a quantity query is shared. In the bin, rows are clicked and a dialog button is
 * pressed, and the result is checked in the database tables, the query doses and the
 * therapy-in-words list. The helper `elimina` must idle the main looper before anything is
 * checked.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * SettingActivity and CestinoActivity change what the rest of the app then reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingCestinoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsAreWhatTheQueryShares() {
        Robolectric.setupActivity(MenuActivity.class);
        SettingActivity impostazioni = Robolectric.setupActivity(SettingActivity.class);
        // `campi` and `valori` are paired by index, so each field gets the value at the same
        // position and the two arrays must stay the same length.
        int[] campi = {R.id.numeroCellulare, R.id.prefInterna, R.id.telWhatsApp, R.id.fieldTO, R.id.fieldCC,
                R.id.fieldSubject, R.id.msgIntestazione, R.id.msgSaluti};
        String[] valori = {"3331234567", "+39", "333 765 4321", "medico@esempio.it", "io@esempio.it",
                "Ricetta", "Buongiorno dottore", "Grazie"};
        for (int i = 0; i < campi.length; i++)
            ((EditText) impostazioni.findViewById(campi[i])).setText(valori[i]);
        impostazioni.findViewById(R.id.Salva).performClick();

        Dati.medicinale(app, "Aspirina", 2, 1, 0);
        // The quantity query lists Aspirina, so the shared message body has one medicine line
        // between the saved header and greeting.
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        query.findViewById(R.id.buttonQueryQuantita).performClick();
        Intent send = QueryTest.condividi(query, 0);
        assertArrayEquals(new String[]{"medico@esempio.it"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"io@esempio.it"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Ricetta", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the header, a blank line, the medicine name after a space, a blank line and
        // then the greeting.
        assertEquals("Buongiorno dottore\n\n Aspirina\n\nGrazie", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("3331234567", send.getStringExtra("address"));
        assertEquals("+393337654321@s.whatsapp.net", send.getStringExtra("jid"));
    }

    /**
     * Clicks row `riga` of list `lista`, presses button `bottone` on the confirmation dialog that
     * opens, then idles the main looper so work posted by the click runs before the caller
     * asserts.
     */
    private static void elimina(CestinoActivity cestino, int lista, int riga, int bottone) {
        shadowOf((ListView) cestino.findViewById(lista)).performItemClick(riga);
        ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBinDeletesOnlyWhatIsConfirmedWithWhatDependsOnIt() {
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        // 480 and 1230 appear in the list as 8 : 00 and 20 : 30, so the time is given in minutes
        // of the day.
        Dati.terapia(app, Dati.terapia("Eutirox", 480, "1 - 3 - 2030", "31 - 3 - 2030", "15"));
        Dati.terapia(app, Dati.terapia("Coumadin", 1230, "1 - 3 - 2030", "31 - 3 - 2030", "15"));
        Dati.terapia(app, Dati.terapia("Eutirox", 1230, "1 - 3 - 2030", "31 - 3 - 2030", "15"));
        Dati.settimana(app, "Coumadin", "20 : 30", 0.5f, 0, 0, 0, 0, 0, 0);
        Dati.settimana(app, "Eutirox", "20 : 30", 2, 0, 0, 0, 0, 0, 0);
        CestinoActivity cestino = Robolectric.setupActivity(CestinoActivity.class);
        // The rows go by name and then by time, not by insertion order, so row 0 is the Coumadin
        // therapy at 20 : 30.
        assertEquals("Coumadin|20 : 30\nEutirox|8 : 00\nEutirox|20 : 30\n",
                QueryTest.righe((ListView) cestino.findViewById(R.id.ListaTerapie)));

        // Cancelling leaves every table as it was: the therapies stay in insertion order and both
        // medicines keep their weeks.
        elimina(cestino, R.id.ListaTerapie, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Eutirox|Coumadin|Eutirox", Dati.colonna(new TerapiaDBHelper(app), "terapiaTable", "nome"));
        assertEquals("Coumadin|Eutirox", Dati.colonna(new CicloDBHelper(app), "cicloTable", "nome"));

        // Confirming deletes the Coumadin therapy together with Coumadin's week, while both
        // Eutirox rows stay.
        elimina(cestino, R.id.ListaTerapie, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Eutirox|8 : 00\nEutirox|20 : 30\n", QueryTest.righe((ListView) cestino.findViewById(R.id.ListaTerapie)));
        assertEquals("Eutirox", Dati.colonna(new CicloDBHelper(app), "cicloTable", "nome"));
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        // 4 March 2030 is a Monday, so the Eutirox week gives the 20 : 30 dose its Monday value of
        // 2, while the 8 : 00 therapy, with no week at that time, shows 1.0.
        QueryTest.dosiDelGiorno(query, 2030, 3, 4);
        assertEquals("Eutirox|1.0 compressa 8 : 00\nEutirox|2.0 compresse 20 : 30\n", QueryTest.righe(QueryTest.lista()));
        TerapiaInChiaroActivity inChiaro = Robolectric.setupActivity(TerapiaInChiaroActivity.class);
        assertEquals("Eutirox  8 : 00\nEutirox  20 : 30\n", TerapiaInChiaroTest.mostrato(inChiaro));

        // Row 1 of the medicine list is Eutirox, and deleting it also empties the therapy and
        // cycle tables of its rows.
        elimina(cestino, R.id.ListaMedicinali, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Coumadin", Dati.colonna(new MedicinaliDBHelper(app), "medicinaliTable", "nome"));
        assertEquals("", Dati.colonna(new TerapiaDBHelper(app), "terapiaTable", "nome"));
        assertEquals("", Dati.colonna(new CicloDBHelper(app), "cicloTable", "nome"));
    }
}

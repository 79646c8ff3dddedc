/*
 * Drives QueryActivity through its widgets. The stock query takes a limit and a unit; the day
 * query takes a date from a DatePickerDialog. Results appear in an AlertDialog whose view is a
 * ListView of rowcustomClass rows. righe flattens such a list to text, lista finds it, and
 * condividi selects a row and presses the share button. The last test calls isAlarm directly with
 * a time in the other half of the day.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * QueryActivity: medicines below a stock level, and the doses of a chosen day; rows are selected
 * by tapping and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The rows of the latest list dialog, as "name|extra". */
    static String righe(ListView list) {
        StringBuilder s = new StringBuilder();
        // One line per adapter row, each ending in "\n", so an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rowcustomClass row = (rowcustomClass) list.getAdapter().getItem(i);
            // Both fields are trimmed, so padding in the row text does not affect comparisons.
            s.append(row.getNomeMedicinale().trim()).append('|').append(row.getExtraInfo().trim()).append('\n');
        }
        return s.toString();
    }

    static ListView lista() {
        // The result list is the latest dialog's custom view.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Taps row riga of the latest list and shares it; returns what is shared. */
    static Intent condividi(QueryActivity query, int riga) {
        // Tapping the row marks it selected, which the share then uses.
        shadowOf(lista()).performItemClick(riga);
        // The neutral button of the list dialog does the sharing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        return shadowOf(query).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Picks the date with the date button's picker, then asks for that day's doses. */
    static void dosiDelGiorno(QueryActivity query, int anno, int mese, int giorno) {
        query.findViewById(R.id.DataListMed).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March (3) is passed as 2.
        picker.updateDate(anno, mese - 1, giorno);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener run before the query is asked.
        shadowOf(Looper.getMainLooper()).idle();
        query.findViewById(R.id.buttonQueryListaMed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stockQueryListsMedicinesBelowTheLimitInTheUnitAndSharesTheSelected() {
        // Arguments are name, stock, threshold and unit index.
        Dati.medicinale(app, "Aspirina", 2, 1, 0);
        Dati.medicinale(app, "Bentelan", 5, 1, 1);
        Dati.medicinale(app, "Cardioaspirina", 50, 1, 0);
        Dati.medicinale(app, "Tachipirina", 1, 1, 0);
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        ((EditText) query.findViewById(R.id.EditQueryQuantita)).setText("10");
        ((Spinner) query.findViewById(R.id.QueryUnita_spn)).setSelection(1);
        // The stock query runs with a limit of 10 and the second entry of the unit spinner
        // selected.
        query.findViewById(R.id.buttonQueryQuantita).performClick();

        ListView list = lista();
        // Only the unit-0 rows below 10 appear: Bentelan (unit 1) and Cardioaspirina (50) drop
        // out. Rows are sorted by stock ascending, and the unit's singular or plural follows the
        // amount. The assert message shows the actual rows.
        assertTrue(righe(list), righe(list).matches("Tachipirina\\|1(\\.0)? compressa\nAspirina\\|2(\\.0)? compresse\n"));
        // Row 1 is Aspirina, after Tachipirina.
        Intent send = condividi(query, 1);
        // The adapter redraws row 1, and its background must carry the selection colour.
        int selezionata = ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor();
        assertEquals(app.getResources().getColor(R.color.rigaSelezionata), selezionata);
        // The shared text holds only the selected name, wrapped in blank lines.
        assertEquals("\n\n Aspirina\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stockQueryWithAnEmptyOrNonNumericLimitWarns() {
        Dati.medicinale(app, "Aspirina", 2, 1, 0);
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);
        // Both an empty limit and a non-numeric one (".") must warn.
        for (String limite : new String[]{"", "."}) {
            // Clears earlier dialogs, so only this round's warning counts.
            ShadowDialog.reset();
            ((EditText) query.findViewById(R.id.EditQueryQuantita)).setText(limite);
            query.findViewById(R.id.buttonQueryQuantita).performClick();

            boolean avviso = false;
            // Every dialog shown in this round is scanned, not only the latest one.
            for (Dialog d : ShadowDialog.getShownDialogs())
                avviso |= d instanceof AlertDialog
                        && app.getString(R.string.MsgCampiVuoti).equals(shadowOf((AlertDialog) d).getMessage().toString());
            assertTrue(limite, avviso);
        }
    }

    @Test
    public void dayQueryListsTheDosesOfTheChosenDate() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        // 480 is 8:00 and 1230 is 20:30, both valid through March 2030.
        Dati.terapia(app, Dati.terapia("Eutirox", 480, "1 - 3 - 2030", "31 - 3 - 2030", "15"));
        Dati.terapia(app, Dati.terapia("Coumadin", 1230, "1 - 3 - 2030", "31 - 3 - 2030", "15"));
        // Coumadin on Mondays only, half a tablet.
        Dati.settimana(app, "Coumadin", "20 : 30", 0.5f, 0, 0, 0, 0, 0, 0);
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);

        // 4 March 2030 is a Monday, so the Monday-only Coumadin dose appears after Eutirox.
        dosiDelGiorno(query, 2030, 3, 4);
        assertEquals("Eutirox|1.0 compressa 8 : 00\nCoumadin|0.5 compressa 20 : 30\n", righe(lista()));
        // 5 March is a Tuesday, so only Eutirox is listed.
        dosiDelGiorno(query, 2030, 3, 5);
        assertEquals("Eutirox|1.0 compressa 8 : 00\n", righe(lista()));
        // 1 April falls after both end dates, so the list is empty.
        dosiDelGiorno(query, 2030, 4, 1);
        assertEquals("", righe(lista()));
    }

    @Test
    public void dayQueryCountsTheCycleWeeksAcrossTheNewYear() {
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        // 15 December 2025 is a Monday, and the cycle weeks are counted from that date.
        Dati.terapia(app, Dati.terapia("Coumadin", 1230, "15 - 12 - 2025", "31 - 1 - 2026", "15"));
        // From Monday 15 December: half a tablet on Mondays of odd weeks, one on even weeks.
        Dati.settimana(app, "Coumadin", "20 : 30", 0.5f, 0, 0, 0, 0, 0, 0);
        // A second week row for the same name makes a two-week cycle, taken in insertion order.
        Dati.settimana(app, "Coumadin", "20 : 30", 1, 0, 0, 0, 0, 0, 0);
        QueryActivity query = Robolectric.setupActivity(QueryActivity.class);

        // 29 December is week 3, odd, so the dose is half a tablet.
        dosiDelGiorno(query, 2025, 12, 29);
        assertEquals("Coumadin|0.5 compressa 20 : 30\n", righe(lista()));
        // 5 January 2026 is week 4, so the count must carry across the new year and give 1.0.
        dosiDelGiorno(query, 2026, 1, 5);
        assertEquals("Coumadin|1.0 compressa 20 : 30\n", righe(lista()));
    }

    @Test
    public void dayListTakesTheWholeDayWhateverTheHourOfTheDayAsked() {
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        Dati.terapia(app, Dati.terapia("Eutirox", 480, Dati.oggiPiu(0), Dati.oggiPiu(0), "15"));
        Calendar altraMeta = Calendar.getInstance();
        // Changing AM_PM shifts the hour by 12 on the same date: 14:10 becomes 2:10.
        altraMeta.set(Calendar.AM_PM, 1 - altraMeta.get(Calendar.AM_PM));
        List<String> dosi = new ArrayList<String>();
        // dosi collects the doses found for the day.
        Robolectric.setupActivity(QueryActivity.class).isAlarm(new String[6], false, dosi, altraMeta, false);
        // The 8:00 dose must be listed exactly once, whichever half of the day the Calendar is in.
        assertEquals(1, dosi.size());
    }
}

/*
 * Checks the screen that shows therapies in words as an expandable list. Collapsed, it shows one
 * line for each therapy. Expanding adds the duration, dose, dates, on/off cycle and weekly doses,
 * and collapsing hides them again. The helper `mostrato` lays the list out off-screen and reads
 * the rows, and other test classes also use it. A second test sets the default time zone to New
 * York and restores it afterwards.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TerapiaInChiaroTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** What the screen's list shows. */
    static String mostrato(TerapiaInChiaroActivity activity) {
        // Idles the main looper first, so the adapter is updated before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.simpleExpandableListView);
        // A list view creates its rows only when laid out; the 4000-pixel height lets every row
        // fit, because rows outside the visible area are not created and would be missing from the
        // text.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        return s.toString();
    }

    @Test
    public void expandShowsDurationCycleAndDosesCollapseHidesThem() {
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        ContentValues terapia = Dati.terapia("Coumadin", 1230, "1 - 3 - 2030", "31 - 3 - 2030", "15");
        terapia.put("attivazioneCiclo", 1);
        terapia.put("giorniAtt", 5);
        terapia.put("mesiSos", 1);
        Dati.terapia(app, terapia);
        Dati.terapia(app, Dati.terapia("Eutirox", 480, "1 - 3 - 2030", "1 - 4 - 2031", "15"));
        // Days go Monday first: the first week has 0.5 on Monday and 1.25 on Wednesday, the second
        // week has 1 on Friday.
        Dati.settimana(app, "Coumadin", "20 : 30", 0.5f, 0, 1.25f, 0, 0, 0, 0);
        Dati.settimana(app, "Coumadin", "20 : 30", 0, 0, 0, 0, 1, 0, 0);
        TerapiaInChiaroActivity activity = Robolectric.setupActivity(TerapiaInChiaroActivity.class);
        // Collapsed, the therapies are listed by time, Eutirox at 8 : 00 before Coumadin at 20 :
        // 30.
        assertEquals("Eutirox  8 : 00\nCoumadin  20 : 30\n", mostrato(activity));

        activity.findViewById(R.id.Expand).performClick();
        String testo = mostrato(activity);
        // From 1 - 3 - 2030 to 1 - 4 - 2031 reads as one year and one month.
        assertTrue(testo, testo.contains("Eutirox  8 : 00\nLa terapia dura: anni 1   mesi 1 "));
        assertTrue(testo, testo.contains("Dosaggio (compressa):\nUna dose al giorno."));
        assertTrue(testo, testo.contains("Inizio: 1 - 3 - 2030\nFine: 31 - 3 - 2030"));
        assertTrue(testo, testo.contains("La somministrazione:\nè effettuata per giorni 5\nè sospesa per mesi 1"));
        // Fractions are written as words: 0.5 becomes "1/2" and 1.25 becomes "1 1/4".
        assertTrue(testo, testo.contains("1° settimana :\nLun  1/2  Mer 1 1/4  \n2° settimana :\nVen 1  \n"
                + "Poi il ciclo riparte dalla prima settimana."));

        activity.findViewById(R.id.Collapse).performClick();
        assertFalse(mostrato(activity).contains("Dosaggio"));
    }

    @Test
    public void aOneDayTherapyLastsOneDayWestOfGreenwichToo() {
        TimeZone zona = TimeZone.getDefault();
        // A zone west of Greenwich is set here, and restored in finally, so later tests run in the
        // original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Dati.terapia(app, Dati.terapia("Eutirox", 480, "1 - 3 - 2030", "1 - 3 - 2030", "15"));
            TerapiaInChiaroActivity activity = Robolectric.setupActivity(TerapiaInChiaroActivity.class);
            activity.findViewById(R.id.Expand).performClick();
            // Equal start and end dates must count as one day, not zero.
            assertTrue(mostrato(activity), mostrato(activity).contains("La terapia dura: giorni 1  \n"));
        } finally {
            TimeZone.setDefault(zona);
        }
    }
}

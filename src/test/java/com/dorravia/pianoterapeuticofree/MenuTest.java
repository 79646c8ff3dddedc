/*
 * Opens MenuActivity and presses each image button, then each navigation drawer item, building
 * every screen they start. It compares the screens' short class names in order, then presses the
 * back item in the action bar's custom view.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** The screen that the menu started last, opened as the app would. */
    private static String aperta(MenuActivity menu) {
        // Each press starts exactly one screen, so the queue's next entry is the one it just
        // started.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Building the screen makes a crash in its start-up fail this test.
        Robolectric.buildActivity(AvvioTest.activityClass(intent), intent).setup();
        // For a class in the app's package the short name begins with ".", which the expected
        // strings include.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void buttonsAndDrawerOpenTheScreensAndBackCloses() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        int[] bottoni = {R.id.ImageButton_dottore, R.id.ImageButton_dottore2, R.id.ImageButton_medicinali,
                R.id.ImageButton_medicinali2, R.id.ImageButton_terapia, R.id.ImageButton_terapia2};
        String schermi = "";
        for (int bottone : bottoni) {
            menu.findViewById(bottone).performClick();
            schermi += aperta(menu);
        }
        assertEquals(".MedicoActivity.MedicoActivity.MedicinaliActivity.MedicinaliActivity"
                + ".TerapiaActivity.TerapiaActivity", schermi);

        // The custom action bar view holds the back item pressed at the end.
        View barra = menu.getSupportActionBar().getCustomView();
        NavigationView nv = (NavigationView) menu.findViewById(R.id.nv);
        schermi = "";
        for (int voce : new int[]{R.id.TerapiaInChiaro, R.id.SomminstraAnt, R.id.Query, R.id.Cestino, R.id.Setting}) {
            // Runs the drawer item's handler as a tap would.
            nv.getMenu().performIdentifierAction(voce, 0);
            schermi += aperta(menu);
        }
        assertEquals(".TerapiaInChiaroActivity.SomministraAntActivity.QueryActivity.CestinoActivity"
                + ".SettingActivity", schermi);

        barra.findViewById(R.id.BackTerapiaMc).performClick();
        // Back must finish the menu.
        assertTrue(menu.isFinishing());
    }
}

/*
 * Starts the app the way a launcher does. It resolves the manifest's launcher activity through the
 * package manager, builds it, runs the TerapiaServiceA it starts, then opens each started activity
 * in turn until none is left. The visible texts of the last screen are printed and checked. The
 * boot test sends BOOT_COMPLETED and follows the screen it opens, first with the boot setting on
 * and then off. activityClass turns a recorded intent into a buildable class, and MenuTest uses it
 * too.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start, as its host does it: the launcher activity of the manifest, then what it
 * starts, until no screen starts another; prints what the last screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Test
    public void launcherStartsServiceAndShowsMenu() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launcher = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first resolved launcher activity; with no match, get(0) fails the test with an
        // index error.
        main.setClassName(app, launcher.get(0).activityInfo.name);

        // The start screen is built from the resolved intent, so it sees the same action and
        // category a launcher passes.
        Activity screen = Robolectric.buildActivity(activityClass(main), main).setup().get();
        // The first queued service start must be TerapiaServiceA.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TerapiaServiceA.class.getName(), service.getComponent().getClassName());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Both channel ids used by the service's notifications must exist after start-up.
        assertNotNull(nm.getNotificationChannel("soundid"));
        assertNotNull(nm.getNotificationChannel("nosoundid"));
        // Passes the recorded intent, so the service runs with the action the screen gave it.
        Robolectric.buildService(TerapiaServiceA.class, service).create().startCommand(0, 1);
        // Each built screen may start another, and the loop ends at the first null, leaving screen
        // as the last one opened.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity())
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();

        StringBuilder shown = new StringBuilder();
        // Collects from the window's root view, so texts in the action bar count as well.
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println(screen.getClass().getSimpleName() + ":\n" + shown);

        assertTrue(screen instanceof MenuActivity);
        assertTrue(shown.toString().contains(app.getString(R.string.OrariMedico)));
        // Start-up must leave the settings table filled.
        assertTrue(!Utility.getInstance(app).SettingDbIsEmpty());
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked because Class.forName returns Class<?>.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void texts(View view, StringBuilder shown) {
        // Skips a view that is not visible along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Any TextView subclass with text counts, buttons included; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), shown);
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheSettingIsOnThenExits() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(MenuActivity.class);
        // The package is set so the broadcast reaches only this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The broadcast is delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver opens BootActivity.
        Intent boot = shadowOf(app).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());

        Robolectric.buildActivity(BootActivity.class, boot).setup();
        assertEquals(TerapiaServiceA.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With the boot setting on, BootActivity starts the service and then ExitActivity.
        assertEquals(ExitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SettingActivity impostazioni = Robolectric.setupActivity(SettingActivity.class);
        ((CheckBox) impostazioni.findViewById(R.id.attivazioneAlarmBoot)).setChecked(false);
        impostazioni.findViewById(R.id.Salva).performClick();
        // The same boot intent, after the setting is turned off, must start no service.
        Robolectric.buildActivity(BootActivity.class, boot).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}

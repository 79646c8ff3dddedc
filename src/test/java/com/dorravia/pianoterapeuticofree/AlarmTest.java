/*
 * Tests the alarm chain under Robolectric. Each test writes rows with Dati, runs TerapiaServiceA
 * through servizio and opens the AlarmActivity it starts through allarme. It then presses one of
 * the alarm's buttons, or advances the main looper, and checks the tables, the started intents,
 * the dialogs and the toasts. The shadow application queues started activities and services, and
 * getNextStartedActivity and getNextStartedService pop them in start order. Tests clear the
 * service queue before a button press so that only that button's starts are read. The last test
 * drives TimeService through SettingActivity and the shadow AlarmManager instead.
 */
package com.dorravia.pianoterapeuticofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The alarm chain: TerapiaServiceA finds the due dose and opens AlarmActivity, whose buttons
 * write the dose and start the service again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Robolectric's application for the running test; every helper and DB helper here is given
     * this context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service as the app starts it; returns the screen it opens, or null. */
    static Intent servizio(Application app) {
        // No Intent is passed, so the service gets one without an action. STOP.equals then fails,
        // and onStartCommand takes the controllaAlarm branch rather than stopping.
        Robolectric.buildService(TerapiaServiceA.class).create().startCommand(0, 1);
        // Null when nothing was due, because the service then only posts controllo again on its
        // handler and starts no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() runs the lifecycle up to a visible, resumed activity, so the buttons can be found
     * and clicked.
     */
    static AlarmActivity allarme(Intent intent) {
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /** A dose of Eutirox due now; returns its time. */
    private int dovuta(String postponi) {
        // Minutes since midnight for the current minute, for example 14:05 gives 845, so isAlarm
        // finds the dose due on the first check.
        int ora = Dati.adesso();
        // Stock 30, refill threshold 5, unit 0, which the alarm reads back as "compressa".
        Dati.medicinale(app, "Eutirox", 30, 5, 0);
        // Valid from yesterday to tomorrow, so today lies inside the range; postponi is the
        // postponement length in minutes, kept as text.
        Dati.terapia(app, Dati.terapia("Eutirox", ora, Dati.oggiPiu(-1), Dati.oggiPiu(1), postponi));
        return ora;
    }

    /**
     * Joins the column over every therapy row, so with a single row it is just that row's value.
     */
    private static String terapia(String colonna) {
        return Dati.colonna(new TerapiaDBHelper(RuntimeEnvironment.getApplication()), "terapiaTable", colonna);
    }

    @Test
    public void serviceOpensTheAlarmWithTheDueDoseAndStartsTheReminder() {
        int ora = dovuta("15");
        Intent alarm = servizio(app);

        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("Eutirox", alarm.getStringExtra("Medicinale"));
        // Orario carries the formatted time from Utility.oraTesto, not the raw minute count.
        assertEquals(Utility.oraTesto(ora), alarm.getStringExtra("Orario"));
        assertEquals(Dati.oggiPiu(0), alarm.getStringExtra("Data"));
        // No cycle row exists for Eutirox, and the expected amount is 1.0.
        assertEquals("1.0", alarm.getStringExtra("Quantita"));
        assertEquals("compressa", alarm.getStringExtra("Unita"));
        // The service built in servizio is created directly rather than through startService, so
        // the first queued service is the TimeService reminder.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Every notification is scanned because the service also posts its silent "nosoundid"
        // foreground notification; only the due dose uses "soundid".
        boolean suono = false;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            suono |= "soundid".equals(n.getChannelId());
        assertTrue(suono);
    }

    @Test
    public void serviceSkipsDosesTakenTodayOrPostponedThenChecksEachMinute() {
        // Due now, but dataUltimoAlarm is today, so the dose counts as already handled and must
        // not ring.
        ContentValues presa = Dati.terapia("Eutirox", Dati.adesso(), Dati.oggiPiu(-1), Dati.oggiPiu(1), "15");
        presa.put("dataUltimoAlarm", Dati.oggiPiu(0));
        Dati.terapia(app, presa);
        ContentValues posticipata = Dati.terapia("Coumadin", Dati.adesso(), Dati.oggiPiu(-1), Dati.oggiPiu(1), "15");
        // Postponed 30 minutes past now, so it is not due at this minute.
        posticipata.put("oraPostponi", Dati.adesso() + 30);
        Dati.terapia(app, posticipata);
        Dati.medicinale(app, "Coumadin", 30, 5, 0);
        // Nothing rings, so no activity starts and controllaAlarm posts the next check MINUTO
        // later.
        assertNull(servizio(app));

        SQLiteDatabase db = new TerapiaDBHelper(app).getWritableDatabase();
        // Moves every row's postponed time back to its dose time. Eutirox still carries today's
        // dataUltimoAlarm, so only Coumadin can ring.
        db.execSQL("UPDATE terapiaTable SET oraPostponi = ora");
        db.close();
        // Advances the main looper's clock by one minute, which runs the controllo runnable posted
        // with postDelayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Coumadin", shadowOf(app).getNextStartedActivity().getStringExtra("Medicinale"));
    }

    @Test
    public void takenLowersTheStockWritesPresoAndTodayAndRestartsTheService() {
        dovuta("15");
        // Opens the alarm from the intent the service started, extras included.
        AlarmActivity alarm = allarme(servizio(app));
        // Drops the TimeService start so that the next service read is the one the button makes.
        shadowOf(app).clearStartedServices();
        alarm.findViewById(R.id.Take).performClick();

        // The dose of 1.0 is taken from the stock of 30, giving 29; the delta of 0 demands the
        // exact value.
        assertEquals(29f, Float.parseFloat(Dati.colonna(new MedicinaliDBHelper(app), "medicinaliTable", "quantita")), 0);
        assertEquals("Preso", terapia("medicinalePreso"));
        assertEquals(Dati.oggiPiu(0), terapia("dataUltimoAlarm"));
        // Taking the dose restarts TerapiaServiceA with the start action so that it looks for the
        // next dose.
        assertEquals("com.nkdroid.alertdialog.action.startforeground", shadowOf(app).getNextStartedService().getAction());
        // 29 stays above the threshold of 5, so no refill dialog may be shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void takenDownToTheThresholdShowsTheRefillDialog() {
        // Stock 6 with threshold 5: one dose leaves 5, which reaches the threshold and must bring
        // up the refill dialog.
        Dati.medicinale(app, "Eutirox", 6, 5, 0);
        Dati.terapia(app, Dati.terapia("Eutirox", Dati.adesso(), Dati.oggiPiu(-1), Dati.oggiPiu(1), "15"));
        allarme(servizio(app)).findViewById(R.id.Take).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ProvRif), shadowOf(dialog).getTitle().toString());
        // No doctor hours are saved in this test, so the message has no line naming a day.
        assertEquals("Eutirox (compressa) : quantità rimasta 5.0.\n\nChiedere la ricetta al medico.",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void notTakenWritesNonPresoAndKeepsTheStock() {
        dovuta("15");
        AlarmActivity alarm = allarme(servizio(app));
        shadowOf(app).clearStartedServices();
        alarm.findViewById(R.id.DontTake).performClick();

        // Declining leaves the stock at 30.
        assertEquals(30f, Float.parseFloat(Dati.colonna(new MedicinaliDBHelper(app), "medicinaliTable", "quantita")), 0);
        assertEquals("Non preso", terapia("medicinalePreso"));
        assertEquals(Dati.oggiPiu(0), terapia("dataUltimoAlarm"));
        // Two starts are expected in this order: the stop action first, then the start action that
        // looks for the next dose.
        assertEquals("com.nkdroid.alertdialog.action.stopforeground", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.nkdroid.alertdialog.action.startforeground", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void postponeMovesTheDoseByItsMinutesUpToTheEndOfTheDay() {
        // Runs MenuActivity's start-up before the alarm, as the other settings-dependent tests
        // here do.
        Robolectric.setupActivity(MenuActivity.class);
        dovuta("10");
        Intent intent = servizio(app);
        // Now plus the 10 postponed minutes, capped at 1439, the last minute of the day. At 23:55
        // (1435), for example, 1445 is clamped to 1439.
        int atteso = Math.min(Dati.adesso() + 10, 1439);
        allarme(intent).findViewById(R.id.PostPoni).performClick();
        assertEquals("" + atteso, terapia("oraPostponi"));
        // After postponing, the dose is not due at this minute, so a new run of the service opens
        // nothing.
        assertNull(servizio(app));

        SQLiteDatabase db = new TerapiaDBHelper(app).getWritableDatabase();
        // 2000 minutes is longer than any day, so the next postponement must hit the 1439 cap.
        db.execSQL("UPDATE terapiaTable SET postponi = '2000'");
        db.close();
        // Reuses the first alarm's intent on a fresh activity instance.
        allarme(intent).findViewById(R.id.PostPoni).performClick();
        assertEquals("1439", terapia("oraPostponi"));

        // The third press, with the dose already at 1439, can move it no further.
        ActivityController<AlarmActivity> ultima = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        ultima.get().findViewById(R.id.PostPoni).performClick();
        // The latest toast's custom view carries the message that the day is over.
        assertEquals(app.getString(R.string.GiornataTerminata),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // The activity stays open instead of finishing.
        assertFalse(ultima.get().isFinishing());
        shadowOf(app).clearStartedServices();
        // Pausing and stopping the activity must restart the service with the start action.
        ultima.pause().stop();
        assertEquals("com.nkdroid.alertdialog.action.startforeground", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void aNewDayRingsTheDoseThatWasPostponedToTheEndOfTheDayBefore() {
        Robolectric.setupActivity(MenuActivity.class);
        SQLiteDatabase db = new SettingDBHelper(app).getWritableDatabase();
        // Marks the last daily reset as yesterday, so checkAndResetPosponi in the service sees a
        // new day.
        db.execSQL("UPDATE settingTable SET dataUltimoReset = ?", new Object[]{Dati.oggiPiu(-1)});
        db.close();
        ContentValues ieri = Dati.terapia("Eutirox", Dati.adesso(), Dati.oggiPiu(-1), Dati.oggiPiu(1), "15");
        // Yesterday's dose was postponed to 23:59; after the reset it must ring at its own time
        // today.
        ieri.put("oraPostponi", 1439);
        Dati.terapia(app, ieri);
        Dati.medicinale(app, "Eutirox", 30, 5, 0);

        assertEquals("Eutirox", servizio(app).getStringExtra("Medicinale"));
        // The reset writes today's date as the last reset day.
        assertEquals(Dati.oggiPiu(0), Dati.colonna(new SettingDBHelper(app), "settingTable", "dataUltimoReset"));
    }

    @Test
    public void reminderRearmsEveryRipetizioneMinOnlyWhileItIsOn() {
        Robolectric.setupActivity(MenuActivity.class);
        SettingActivity impostazioni = Robolectric.setupActivity(SettingActivity.class);
        ((EditText) impostazioni.findViewById(R.id.ripetizioneMin)).setText("7");
        // Saves a repeat interval of 7 minutes.
        impostazioni.findViewById(R.id.Salva).performClick();
        // Taken before the start, so the measured wait can only overstate the scheduled delay.
        long prima = System.currentTimeMillis();
        ServiceController<TimeService> promemoria = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm prossimo = alarms.getNextScheduledAlarm();
        // Distance from before the start to the alarm's trigger time.
        long attesa = prossimo.getTriggerAtMs() - prima;
        // Accepts more than 6 minutes and at most 7 minutes plus 5 seconds of slack; the message
        // shows the value on failure.
        assertTrue("" + attesa, attesa > 6 * 60000 && attesa <= 7 * 60000 + 5000);
        // The pending intent targets TimeService itself, so each firing starts the reminder again.
        assertEquals(TimeService.class.getName(), shadowOf(prossimo.operation).getSavedIntent().getComponent().getClassName());
        promemoria.destroy();
        // Destroying the service must cancel its pending alarm.
        assertNull(alarms.getNextScheduledAlarm());

        impostazioni = Robolectric.setupActivity(SettingActivity.class);
        ((CheckBox) impostazioni.findViewById(R.id.attivazioneAlarmRep)).setChecked(false);
        impostazioni.findViewById(R.id.Salva).performClick();
        Robolectric.buildService(TimeService.class).create().startCommand(0, 2);
        assertNull(alarms.getNextScheduledAlarm());
    }
}

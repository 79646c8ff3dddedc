/*
 * Runs a repeating alarm beep as a foreground service that schedules its own restarts. Each
 * onStartCommand posts an ongoing notification through LoadNotification, then reads settingTable
 * through DbReturnColumn. When the activation column holds 1, it wakes the screen, plays a short
 * tone and calls Attesa, which sets an AlarmManager alarm to start this same service again after
 * the configured minutes. The chain ends at a start where the activation value is not 1, or when
 * onDestroy cancels the alarm and its PendingIntent.
 */
package com.dorravia.pianoterapeuticofree;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Timer;

public class TimeService extends Service {
    public static int volumeMusicS = 5;
    public static int volumeRingS = 5;

    public enum checkCiclo {DISATTIVO, ATTIVO, SOSPESO}
    private Calendar  minTime;
    private String numCall;

    Context context;

    private PendingIntent pendingIntent;
    private int numRipNotify;

    private Timer timer;
    private int volumeOld;
    /**
     * Created per service instance at the loudest volume on the notification stream, and released
     * in onDestroy.
     */
    private ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,ToneGenerator.MAX_VOLUME);
    private NotificationManager mNM;
    /**
     * startForeground reuses this id on every start, so each start replaces the one notification.
     */
    protected Integer NOTIFICATION_ID = 23213123;

    /**
     * Maps each setting to its column index in settingTable, which is passed to DbReturnColumn.
     */
    public enum column {
        ATTIVAZIONE_ALARM_REP(11),
        RIPETIZIONE_MIN(12);
        private final int columnCode;
        private column(int columnCode){ this.columnCode = columnCode; }
    }

    Utility uT = Utility.getInstance();

    private static boolean onInitFlag;
    int numNotify = 0;
    int notifyNumber = 0;
    public NotificationCompat.Builder builder;
    private MediaPlayer mp = null;
    private boolean isRunning  = false;
    private boolean alarm = false;
    private boolean primaVolta = true;
    private boolean noParla = false;

    private String[] nomeTelefonoFraseNripVolLedMsg = {"sa","sal", "", "1", "1", "1","sa"};
    private int NOTIFICATION = R.string.app_name;
    private boolean onCreateFlag = false;
    private LoadNotification loadNotification;


    @Override
    public void onCreate() {
        context=this;
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();


        // Targets this service itself. Attesa and stopAlarmManager both pass this same object, so
        // a cancel matches the alarm that was set.
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, TimeService.class), 0);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // startForeground runs first on every start, before any setting is read, so the
        // notification is posted even when the beep is off.
        loadNotification =  new LoadNotification(getString(R.string.app_name),
                getString(R.string.MsgStopAlarm),"");
        loadNotification.notifyMessage();

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "WAKE_LOCK_TAG");
        // Only the exact value 1 starts a beep. A 0, which DbReturnColumn also returns for an
        // empty table, ends the repeat chain.
        if (DbReturnColumn(column.ATTIVAZIONE_ALARM_REP.columnCode)==1) {
            // The 4000 ms timeout releases the lock by itself.
            wakeLock.acquire(4000);
            tg.startTone(ToneGenerator.TONE_CDMA_HIGH_L);
            // Keeps the tone on for about 300 ms, blocking the thread running onStartCommand
            // meanwhile.
            try {Thread.sleep(300);}
            catch (InterruptedException e) {e.printStackTrace();}
            tg.stopTone();
            Attesa();
        }
        // Not sticky: if the process is killed, the system does not recreate the service; only the
        // scheduled alarm starts it again.
        return Service.START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {
        // Cancels both the pending alarm and the PendingIntent, so no further restarts are
        // scheduled, and releases this instance's tone generator.
        stopAlarmManager();
        tg.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives a client bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        TimeService getService() {
            return TimeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();


    // Schedules the next alarm repetition after the configured number of minutes
    private void Attesa() {
        Calendar currentT = Calendar.getInstance();
        // A minutes setting of 0 puts the alarm at the current time.
        currentT.add(Calendar.MINUTE, DbReturnColumn(column.RIPETIZIONE_MIN.columnCode));
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps at most one pending repeat.
        alarmManager.cancel(pendingIntent);
        // Picks the most exact alarm call each API level offers. From M the alarm also fires in
        // idle mode; on Lollipop setAlarmClock uses the same intent as its show intent; from
        // KitKat setExact is used because plain set is inexact there; before that plain set is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    currentT.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(currentT.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentT.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentT.getTimeInMillis(), pendingIntent);
        }
    }

    void stopAlarmManager() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Besides removing the alarm, cancelling the PendingIntent itself makes it unusable
            // for later sends.
            pendingIntent.cancel();
        }
    }

    /**
     * Opens a new helper per call, reads only the first row of settingTable and returns its int at
     * the given column index, or 0 if the table is empty.
     */
    public int DbReturnColumn(int Colum) {
        int returnNumber = 0;
        SettingDBHelper dbhelper = new SettingDBHelper(this);
        SQLiteDatabase dbr = dbhelper.getReadableDatabase();

        Cursor cursor = dbr.query("settingTable", null,
                null, null, null, null, null);
        int len = cursor.getCount();

        if (len >= 1) {
            cursor.moveToFirst();
            returnNumber = cursor.getInt(Colum);
        }
        cursor.close();
        dbr.close();
        return returnNumber;
    }



    /**
     * Holds a title and two texts and turns them into the foreground notification.
     */
    class LoadNotification {
        private String titleMessage;
        private String textMessage;
        private String textMessage_2;


        public LoadNotification(String titleMessageLOC, String textMessageLOC, String textMessageLOC_2) {

            titleMessage = titleMessageLOC;
            textMessage = textMessageLOC;
            textMessage_2 = textMessageLOC_2;

        }


        public void notifyMessage() {
            Notification note = getNotificationBuilder(MainActivity.class).build();
            TimeService.this.startForeground(NOTIFICATION_ID, note);

        }

        protected NotificationCompat.Builder getNotificationBuilder(Class classObject) {
            // On Android 8 and later, the notification is posted only if a channel with this id
            // exists: MenuActivity.initChannel creates it, silent, since the beep is this
            // service's own.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                    "nosoundid");
            builder.setSmallIcon(R.drawable.croce_s);

            builder.setContentTitle(titleMessage)
                    .setContentText(textMessage)
                    .setContentInfo(textMessage_2);

            Intent activityIntent = new Intent(getApplicationContext(), classObject);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT drops any earlier activity intent with request code 0 and makes
            // a new one. The launch flags reuse an existing instance of the target activity and
            // clear what is above it.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(contentIntent);
            // Ongoing keeps the notification from being swiped away. The delete intent is the same
            // activity launch.
            builder.setOngoing(true);
            builder.setDeleteIntent(contentIntent);
            return builder;
        }
    }

}

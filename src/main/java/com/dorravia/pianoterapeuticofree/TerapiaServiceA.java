package com.dorravia.pianoterapeuticofree;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Foreground service that watches the clock: on start, and then once a minute, it runs the day's
 * reset of postponements and asks Utility.isAlarm for a dose due now. A due dose gets a notification with the app's sound, opens
 * AlarmActivity and starts TimeService for the repeat reminder; AlarmActivity starts this service
 * again for the next dose.
 */
public class TerapiaServiceA extends Service {
    private static final String STOP = "com.nkdroid.alertdialog.action.stopforeground";
    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_ALARM_ID = 2;
    private static final long MINUTO = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable controllo = new Runnable() {
        @Override
        public void run() {
            controllaAlarm();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start comes through startForegroundService from API 26, stop included, so the
        // service goes to the foreground first.
        startForeground(NOTIFICATION_ID, getNotificationBuilder("nosoundid",
                getString(R.string.MsgStartAlarm)).build());
        handler.removeCallbacks(controllo);
        if (intent != null && STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf(startId);
        } else {
            controllaAlarm();
        }
        return START_STICKY;
    }

    private void controllaAlarm() {
        String[] information = {"", "", "", "", "", ""};
        Utility.getInstance(this).checkAndResetPosponi();
        if (!Utility.getInstance(this).isAlarm(information, true, new ArrayList<String>(),
                Calendar.getInstance(), true)) {
            handler.postDelayed(controllo, MINUTO);
            return;
        }
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.notify(NOTIFICATION_ALARM_ID, getNotificationBuilder("soundid", information[0] + " "
                + information[3] + " " + information[4] + " " + information[1]).build());

        Intent alarm = new Intent(this, AlarmActivity.class);
        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarm.putExtra("Medicinale", information[0]);
        alarm.putExtra("Orario", information[1]);
        alarm.putExtra("Data", information[2]);
        alarm.putExtra("Quantita", information[3]);
        alarm.putExtra("Unita", information[4]);
        startActivity(alarm);

        Intent ripetizione = new Intent(this, TimeService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(ripetizione);
        } else
            startService(ripetizione);
    }

    private NotificationCompat.Builder getNotificationBuilder(String canale, String testo) {
        return new NotificationCompat.Builder(this, canale)
                .setSmallIcon(R.drawable.croce_s)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(testo);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(controllo);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

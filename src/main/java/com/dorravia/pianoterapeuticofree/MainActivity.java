package com.dorravia.pianoterapeuticofree;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * The launcher: creates the notification channels, starts the alarm service, as BootActivity
 * does, opens the menu and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vuota);
        // The service's first notification names a channel, so the channels come first.
        MenuActivity.initChannel(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, TerapiaServiceA.class));
        } else
            startService(new Intent(this, TerapiaServiceA.class));

        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
}

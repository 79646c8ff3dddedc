/*
 * Starts BootActivity on each broadcast received, adding FLAG_ACTIVITY_NEW_TASK because the
 * receiver's context is not an activity.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent bootActivity = new Intent(context, BootActivity.class);
        bootActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bootActivity);

    }
}

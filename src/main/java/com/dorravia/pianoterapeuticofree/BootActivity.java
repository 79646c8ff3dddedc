/*
 * Runs without user interaction after boot. It reads the alarm activation flag from settingTable,
 * and if the flag is nonzero it shows a toast and starts TerapiaServiceA, as a foreground service
 * from Android O onward. It then calls ExitActivity.exitApplication and finishes.
 */
package com.dorravia.pianoterapeuticofree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BootActivity extends Activity {
	
	
	private Button Piano;
	private long inizio;
	private TextView TextAlarm;
	Context context;
	private Animation anim = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_vuota);
		context=this;
		
		
		// Zero, including the case of an empty settings table, skips the service start.
		int AttivazioneA=AttivazioneAlarmBoot();
		if(AttivazioneA!=0){
		Toast.makeText(BootActivity.this, R.string.MsgStartAlarm, Toast.LENGTH_SHORT).show();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
		    context.startForegroundService(new Intent(BootActivity.this,TerapiaServiceA.class)) ;
		} else
		startService(new Intent(BootActivity.this,
				TerapiaServiceA.class));
		
		}
		
		ExitActivity.exitApplication(context);

		finish();
		
		
	}
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void startSubActivityMenu() {
		Intent i = new Intent(BootActivity.this, MenuActivity.class);
	   	startActivity(i);
	}
	
	/**
	 * Button handler that starts the service without checking the setting; the inner call is
	 * Context's Intent overload.
	 */
	public void startService(View v) {
		Toast.makeText(BootActivity.this, R.string.MsgStartAlarm, Toast.LENGTH_SHORT).show();
		startService(new Intent(BootActivity.this,
				TerapiaServiceA.class));
		ExitActivity.exitApplication(context);
		finish();
		
		}
	public void stopService(View v) {
		stopService(new Intent(BootActivity.this,
				TerapiaServiceA.class));
				}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
	
	/**
	 * Returns column 2 of the first settingTable row, or 0 when the table has no rows.
	 */
	public int AttivazioneAlarmBoot(){
    	int AttivazioneAlarm=0;  	
    	    
    	SettingDBHelper dbH = new SettingDBHelper(this);
		SQLiteDatabase db = dbH.getReadableDatabase();

		Cursor cursor = db.query("settingTable", null, null, null,
				null, null, null);
	    
	    if(cursor.getCount()>=1)
		{
	    	cursor.moveToFirst();
	    	AttivazioneAlarm=cursor.getInt(2);
		}
		cursor.close();
		db.close();
		return AttivazioneAlarm;
	}

}

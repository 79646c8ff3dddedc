/*
 * Shows a medicine reminder screen built from the launching intent's extras and records what the
 * user does with the dose. Each of the three button handlers (taken, not taken, postpone) looks up
 * the therapy row by medicine name plus the reminder time converted to minutes, then writes the
 * alarm date, a taken or not-taken label and a postpone minute into it. Pressing taken also lowers
 * the medicine stock and either shows a refill dialog or restarts the notification service. The
 * field startStopPospOnstop is shared between the handlers and onStop: a value of 3 makes onStop
 * restart the notification service, and any other value is reset to 3 instead. startNotifica is
 * the common exit: it sends the start action to TerapiaServiceA and finishes the activity.
 */
package com.dorravia.pianoterapeuticofree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AlarmActivity extends Utility {

	private EditText editNomeMed, editOrario, editDose;
	private EditText editUnita;
	/**
	 * The two checkboxes carry the fractional part of the dose: quarter alone is 0.25, half alone
	 * is 0.5, and both together are 0.75.
	 */
	private CheckBox editQuantitaMezzo, editQuantitaQuarto;

	/**
	 * Filled once from the intent extras in onCreate; every database lookup in this class is keyed
	 * by nomeMedicinale and orario.
	 */
	private String nomeMedicinale, orario, data, dose, unita;

	private Animation anim = null;
	/**
	 * Remaining stock after the last taken press, never below zero; onRequestPermissionsResult
	 * reuses it to show the refill dialog again.
	 */
	private float val = 0;
	private TextView TextAlarm, TextViewNomeMed;
	private Button ButtonStartServiceAla, ButtonTitolo;

	Context context;
	private Cursor cursorMedicinali;

	/**
	 * Values 0, 1 and 2 are set by the taken, not-taken and postpone handlers so that the next
	 * onStop does not restart the notification again; onStop then puts the value back to 3.
	 */
	private int startStopPospOnstop = 3;
	/**
	 * Both entries are overwritten by searchRecordTerapia before every therapy query, so the array
	 * is shared across calls.
	 */
	private String[] selectionArgs = { "ff", "13 : 19"};
	private String query = "SELECT * FROM medicinaliTable WHERE nome = ? ORDER BY _id ASC";

	/**
	 * The ora parameter is the reminder time as minutes since midnight, passed as a string.
	 */
	private String queryTerapia = "SELECT * FROM terapiaTable WHERE nome = ? AND ora = ? ORDER BY _id ASC";


	/**
	 * Request code checked in onRequestPermissionsResult.
	 */
	private static final int ID_RICHIESTA_PERMISSION = 100;

	private AdView mAdView;


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		setContentView(R.layout.activity_alarm);
		try {

			// finish() in startNotifica also leads here, so the flag keeps a handler's own restart
			// from happening twice.
			if (startStopPospOnstop == 3)
				startNotifica();
			else
				startStopPospOnstop = 3;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		ExitActivity.exitApplication(context);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);



		// While the reminder is on screen, the notification service and TimeService are stopped.
		Intent intent = new Intent(this,
				TerapiaServiceA.class);

		stopService(intent);


		Intent serviceInt = new Intent(this, TimeService.class);
		serviceInt.setAction("com.nkdroid.alertdialog.action.stopforeground");

		stopService(serviceInt);


		AdRequest adRequest;

		// Initialises the ads SDK and loads a banner into ad_view.
		MobileAds.initialize(this, getString(R.string.id_app));

		mAdView=findViewById(R.id.ad_view);

		adRequest=new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mAdView.loadAd(adRequest);

		ButtonTitolo= findViewById(R.id.Titolo);
		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.animazione);


		TextAlarm = findViewById(R.id.textView1);


		context = this;

		// getExtras() must not be null and all five keys must be present, because trim() on a
		// missing string throws NullPointerException.
		nomeMedicinale = getIntent().getExtras().getString("Medicinale").trim();
		orario = getIntent().getExtras().getString("Orario").trim();
		data = getIntent().getExtras().getString("Data").trim();
		dose = getIntent().getExtras().getString("Quantita").trim();
		unita = getIntent().getExtras().getString("Unita").trim();

		editNomeMed = findViewById(R.id.EditNomeMedAla);
		editNomeMed.setText(nomeMedicinale);

		editOrario = findViewById(R.id.EditOrarioAla);
		editOrario.setText(orario);

		editDose = findViewById(R.id.EditDoseAla);

		editUnita= findViewById(R.id.EditUnita);
		editUnita.setText(unita);

		editQuantitaMezzo = findViewById(R.id.EditQuantitaMezzo);
		editQuantitaQuarto = findViewById(R.id.EditQuantitaQuarto);


		// Dose "1.75" gives floor 1 and decimali 75, so the field shows "1" with both boxes
		// checked. Dose "2.5" gives 2 and 50, which checks only the half box. Any other fraction,
		// such as 30, leaves both boxes unchecked. A non-numeric dose throws
		// NumberFormatException.
		float valore = Float.valueOf(dose);
		int floor = (int) valore;

		float frazione = (valore - floor) * 100;

		int decimali = (int) frazione;
		editDose.setText(floor + "");


		switch (decimali) {

			case 25: {
				editQuantitaQuarto.setChecked(true);
				break;
			}

			case 50: {
				editQuantitaMezzo.setChecked(true);
				break;
			}

			case 75: {
				editQuantitaMezzo.setChecked(true);
				editQuantitaQuarto.setChecked(true);
				break;

			}

		}
	}


	/**
	 * Inflates fragment_main without attaching it to the container; the caller adds the returned
	 * view.
	 */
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

	/**
	 * Declared Sunday first, so each ordinal equals Calendar.DAY_OF_WEEK minus one.
	 */
	public enum Day {
		DOMENICA,
		LUNEDI,
		MARTEDI,
		MERCOLEDI,
		GIOVEDI,
		VENERDI,
		SABATO
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handler for the taken button. It subtracts the dose from the stock in medicinaliTable, then
	 * records the date, the taken label and the scheduled minute in the therapy row.
	 */
	public void startService(View v) throws InterruptedException {

		MedicinaliDBHelper dbH = new MedicinaliDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();
		String[] argsMedicinale = { nomeMedicinale };

		Log.d("selectionArgsal ", "" + argsMedicinale[0]);
		cursorMedicinali = db.rawQuery(query, argsMedicinale);

		// Moves onto the first row for this medicine; the reads below need such a row to exist.
		cursorMedicinali.moveToNext();
		Log.d("countALARM ", "" + cursorMedicinali.getCount());
		Log.d("quantita..: ", "" + cursorMedicinali.getFloat(3));
		// Column 3 is the stock: a stock of 10 and a dose of "1.5" give 8.5, while a stock of 1
		// and a dose of "2" give -1, which is clamped to 0.
		val = (cursorMedicinali.getFloat(3)) - (Float.valueOf(dose));

		if (val < 0)
			val = 0;

		writeFieldDBFloat("medicinaliTable",
				"quantita", val, db, cursorMedicinali);

		db.close();


		// Set before the calls below; requestSendSms changes it back to 3 while its dialog is
		// open.
		startStopPospOnstop = 0;
		updateDataUltimoAlarm();
		updateMedicinalePreso(this.getString(R.string.Preso));

		putOraPostponi("Init");

		// Column 4 holds the stock threshold that triggers the refill reminder
		if (val <= cursorMedicinali.getInt(4))
			requestSendSms(val);
		else
			this.startNotifica();
		cursorMedicinali.close();


	}


	/**
	 * Handler for the not-taken button. It delivers the stop-foreground action to TerapiaServiceA
	 * by starting it with that action. The single-argument startService call here is Context's
	 * Intent overload, not this class's View handler.
	 */
	public void stopService(View v) throws InterruptedException {

		Intent intent = new Intent(this,
				TerapiaServiceA.class);

		intent.setAction("com.nkdroid.alertdialog.action.stopforeground");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent)
					;
		}
		else
			startService(intent);


		updateDataUltimoAlarm();
		updateMedicinalePreso(this.getString(R.string.NonPreso));

		putOraPostponi("Init");

		startNotifica();
		// Set after finish(); this still takes effect, because onStop runs later on the main
		// thread.
		startStopPospOnstop = 1;

	}


	public void postponiService(View v) throws InterruptedException {

		// When the day is over, only the toast is shown and the activity stays open; the flag
		// stays 3, so leaving the screen later still restarts the notification through onStop.
		if (!isFineGiornata()) {
			// The flag is set before startNotifica, whose finish() leads to onStop.
			startStopPospOnstop = 2;
			// Stores the current minute plus the postpone delay in the row.
			putOraPostponi("Postponi");
			startNotifica();
		} else {

			toastCustom(this.getString(R.string.GiornataTerminata));

		}

	}

	/**
	 * Updates one column in the row whose _id is column 0 of cur at its current position, so the
	 * cursor must already be on a row.
	 */
	@Override
	public void writeFieldDBFloat(String table, String campo, float value, SQLiteDatabase db, Cursor cur) {

		ContentValues values;

		values = new ContentValues();
		values.put(campo, value);

		db.update(
				table,
				values,
				"_id = ?",
				new String[]{"" + cur.getInt(0)});
	}

	@Override
	public void writeFieldDBString(String table, String campo, String value, SQLiteDatabase db, Cursor  cur) {

		ContentValues values;

		values = new ContentValues();
		values.put(campo, value);

		db.update(
				table,
				values,
				"_id = ?",
				new String[]{"" + cur.getInt(0)});
	}
	
	public Cursor searchRecordTerapia(SQLiteDatabase db) {

		// orario has the form "hh : mm"; the therapy time is stored as minutes since midnight
		int posizioneDue_punti = orario.indexOf(":", 0);
		int stringLength = orario.length();
		// For "13 : 19", indexOf gives 3 and substring(0, 2) gives "13", while the last two
		// characters give "19", so minuti is 13*60+19 = 799. The hour must be followed by exactly
		// one space before the colon, and the minutes must be two digits.
		int minuti = (Integer.valueOf(orario.substring(0, posizioneDue_punti - 1))) * 60
				+ (Integer.valueOf(orario.substring(stringLength - 2, stringLength)));

		selectionArgs[0] = nomeMedicinale;
		selectionArgs[1] = String.valueOf(minuti);

		Log.d("postponiService-dato1 ", "|" + selectionArgs[0] + "|");
		Log.d("postponiService--dato2 ", "|" + selectionArgs[1] + "|");

		Cursor cursor;
		cursor = db.rawQuery(queryTerapia, selectionArgs);

		// The cursor is left on the first match; callers read it directly and must close it.
		cursor.moveToNext();

		Log.d("pponiServic-countALARM ", "" + cursor.getCount());

		return cursor;

	}

	/**
	 * Stores the intent's Data string as the date of the last alarm for this therapy row.
	 */
	public void updateDataUltimoAlarm() {

		TerapiaDBHelper dbH = new TerapiaDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();

		Cursor cursor = searchRecordTerapia(db);

		writeFieldDBString("terapiaTable",
				"dataUltimoAlarm", data, db, cursor);

		Log.d("curTerapia-ora ", "|" + cursor.getInt(3) + "|");

		cursor.close();
		db.close();
	}


	/**
	 * Sends the start-foreground action to TerapiaServiceA, using startForegroundService from
	 * Android O onward, and then finishes the activity.
	 */
	public void startNotifica() throws InterruptedException {
	    checkAndResetPosponi();
		Intent intent = new Intent(this,
				TerapiaServiceA.class);

		intent.setAction("com.nkdroid.alertdialog.action.startforeground");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		}
		else
			startService(intent);

		finish();
	}

	public void putOraPostponi(String init) {

		TerapiaDBHelper dbH = new TerapiaDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();

		Cursor cursor = searchRecordTerapia(db);

		int minTarget;
		
		// "Init" resets the postpone minute to the scheduled minute in column 3; any other value
		// computes now plus the delay.
		if(init.equals("Init")) {

            minTarget=cursor.getInt(3);
			
		} else {

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);

			int currentTime = hour * 60 + min;

			// Column 7 holds the postpone delay in minutes as text, parsed here. At 22:50 (1370)
			// with a delay of "30", the target is 1400; with "120" it would be 1490, which is
			// capped at 1439.
			int oraPostp=Integer.parseInt(cursor.getString(7));
			int x = currentTime+oraPostp;
			
			// 1439 is the last minute of the day (23:59)
			if ( x <= 1439 )
                minTarget = (currentTime + oraPostp);
            else
                minTarget = 1439;
		}

		Log.d("*********minTarget..: ", "" + minTarget);

		// The int minute is widened to float to go through the float writer.
		writeFieldDBFloat("terapiaTable", "oraPostponi",
				minTarget, db, cursor);

		cursor.close();
		db.close();

	}

	/**
	 * Builds a non-cancelable refill dialog with the medicine, its unit and the remaining
	 * quantity, plus the doctor's next available day. A countAvv of 3 shows valori[2]. A countAvv
	 * of 30 shows "Prossimo" followed by valori[2]. A countAvv of -1 shows only the refill text.
	 * The day array is indexed by the Calendar day minus one.
	 */
	public void requestSendSms(Float quantita) {

		// While the dialog is open, leaving the screen lets onStop restart the notification.
		startStopPospOnstop = 3;
		
		String message = nomeMedicinale + " (" + unita + ") : "+this.getString(R.string.QuantiRimast) +" "+ Float.toString(quantita) + ".\n";

		int countAvv = 0;
		int giornoPrimoAvvUtile = 0;
		countAvv = MedicoPrimoGiornoUtile();
		String[] valori =getResources().getStringArray(R.array.giorniDellaSettimana);
		String visDisp=message;
		
		if (countAvv == -1)
		{
			visDisp=visDisp + "\n"+this.getString(R.string.Rifornimento);
		}
		else if (countAvv < 10) {
			giornoPrimoAvvUtile=countAvv-1;
			visDisp=visDisp
					+valori[giornoPrimoAvvUtile] +" "+this.getString(R.string.DisponibilitaMedico)+"\n"+this.getString(R.string.Rifornimento);

		} else
		{
			giornoPrimoAvvUtile = countAvv / 10;
			visDisp=visDisp
					+ this.getString(R.string.Prossimo)+" "+valori[giornoPrimoAvvUtile-1] +" "+this.getString(R.string.DisponibilitaMedico)+"\n"+this.getString(R.string.Rifornimento);
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(R.string.ProvRif);
		alertDialogBuilder
		.setMessage(visDisp)
		.setCancelable(false)
				.setNegativeButton(R.string.Annulla,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								// Not 3, so the onStop that follows finish() does not start
								// it a second time.
								startStopPospOnstop = 0;
								try {
									startNotifica();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	// Returns the first day (1 = Sunday .. 7 = Saturday) the doctor is available,
	// today's day times 10 if only next week's same day is left, or -1 without doctor data.
	public int MedicoPrimoGiornoUtile() {

		TerapiaDBHelper dbH = new TerapiaDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();
		MedicoDBHelper dbHM = new MedicoDBHelper(this);
		boolean trovato = false;

		int i = 0;
		// Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, which are the values the loop steps
		// through.
		int giornoAttuale = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int countAvv = -1;

		SQLiteDatabase dbM = dbHM.getReadableDatabase();
		Cursor cursorM = dbM.query("medicoTable", null, null,
				null, null, null, null);

		if (cursorM.getCount() >= 1) {
			Calendar c = Calendar.getInstance(); 
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Minutes since midnight: 9:30 gives 570.
			int min = c.get(Calendar.MINUTE)+hour*60;

			cursorM.moveToFirst();

			i = giornoAttuale;
			
			// Each day uses four columns of the first medicoTable row, 7 apart (Monday 1, 3, 5, 6
			// through Sunday 43, 45, 47, 48). A day is found when its first column is nonzero. For
			// today, the current minute must also be at most the fourth column when the third and
			// fourth are not both zero, and otherwise at most the second column.
			while (!trovato) {

				switch (i) {
				case Calendar.SUNDAY:
					if (cursorM.getInt(43) != 0) {
						if((giornoAttuale==Calendar.SUNDAY)){
							if(!((cursorM.getInt(47) == 0)&&(cursorM.getInt(48) == 0))){
								if(min<=cursorM.getInt(48)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(45))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}
					break;

				case Calendar.MONDAY:
					if (cursorM.getInt(1) != 0) {
						if((giornoAttuale==Calendar.MONDAY)){
							if(!((cursorM.getInt(5) == 0)&&(cursorM.getInt(6) == 0))){
								if(min<=cursorM.getInt(6)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(3))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}
					break;

				case Calendar.TUESDAY:
					if (cursorM.getInt(8) != 0) {
						if((giornoAttuale==Calendar.TUESDAY)){
							if(!((cursorM.getInt(12) == 0)&&(cursorM.getInt(13) == 0))){
								if(min<=cursorM.getInt(13)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(10))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}

					break;

				case Calendar.WEDNESDAY:
					if (cursorM.getInt(15) != 0) {
						if((giornoAttuale==Calendar.WEDNESDAY)){
							if(!((cursorM.getInt(19) == 0)&&(cursorM.getInt(20) == 0))){
								if(min<=cursorM.getInt(20)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(17))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}
					break;

				case Calendar.THURSDAY:
					if (cursorM.getInt(22) != 0) {
						if((giornoAttuale==Calendar.THURSDAY)){
							if(!((cursorM.getInt(26) == 0)&&(cursorM.getInt(27) == 0))){
								if(min<=cursorM.getInt(27)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(24))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}
					break;

				case Calendar.FRIDAY:
					if (cursorM.getInt(29) != 0) {
						if((giornoAttuale==Calendar.FRIDAY)){
							if(!((cursorM.getInt(33) == 0)&&(cursorM.getInt(34) == 0))){
								if (min <= cursorM.getInt(34)) {
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(31))
								{
									trovato = true;
								}
								
							}
						}
						else
						trovato = true;
					}
					break;

				case Calendar.SATURDAY:
					if (cursorM.getInt(36) != 0) {
						if((giornoAttuale==Calendar.SATURDAY)){
							if(!((cursorM.getInt(40) == 0)&&(cursorM.getInt(41) == 0))){
								if(min<=cursorM.getInt(41)){
									trovato = true;
								}
							}
							else
							{
								if(min<=cursorM.getInt(38))
								{
									trovato = true;
								}
								
							}
						}
							else
						trovato = true;
					}
					break;

				}

				// Steps to the next day, wrapping from 7 to 1. Coming back to today ends the loop
				// with 10 * today without checking today again. For example, if today is Wednesday
				// (4) and no other day matches, the result is 40.
				if (!trovato) {
					i++;

					if (i > 7) {
						i = 1;

					}

					if (i == giornoAttuale) {
						trovato = true;
						countAvv = (10 * i);
					}

				} else
					countAvv = i;

			}

		}
		cursorM.close();
		dbM.close();
		db.close();
		return countAvv;
	}

	/**
	 * Returns column 1 of the first settingTable row, or the initial value when the table has no
	 * rows.
	 */
	public String NumeroCellulare(){
		String numero = "";

		SettingDBHelper dbH = new SettingDBHelper(this);
		SQLiteDatabase db = dbH.getReadableDatabase();

		Cursor cursor = db.query("settingTable", null, null, null,
				null, null, null);

		if(cursor.getCount()>=1)
		{
			cursor.moveToFirst();
			numero=cursor.getString(1);
		}
		cursor.close();
		db.close();
		return numero;
	}

	/**
	 * Shows the text in the custom_toast layout, centred vertically, for the long duration.
	 */
	public void toastCustom(String field){
		LayoutInflater inflater = getLayoutInflater();
		    View layout = inflater.inflate(R.layout.custom_toast,
		      findViewById(R.id.custom_toast_container));

		    TextView text = layout.findViewById(R.id.text);
		    text.setText(field);

		    Toast toast = new Toast(getApplicationContext());
		    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    toast.setDuration(Toast.LENGTH_LONG);
		    toast.setView(layout);
		    toast.show();
	}
	/**
	 * Writes the given taken or not-taken label into the therapy row for this medicine and time.
	 */
	public void updateMedicinalePreso(String f){

		TerapiaDBHelper dbH = new TerapiaDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();

		Cursor cursor = searchRecordTerapia(db);

        writeFieldDBString("terapiaTable",
                "medicinalePreso", f, db, cursor);

        cursor.close();
        db.close();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case ID_RICHIESTA_PERMISSION: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// When the permission is granted, shows the refill dialog again with the stored
				// remaining quantity.
				requestSendSms(val);

			} 

		}

		}

	}

	/**
	 * Reports the end of the day when column 18 of the therapy row equals 1439, the same cap
	 * putOraPostponi uses.
	 */
	public boolean isFineGiornata(){
		boolean check;
		
		TerapiaDBHelper dbH = new TerapiaDBHelper(this);
		SQLiteDatabase db = dbH.getWritableDatabase();

		Cursor cursor = searchRecordTerapia(db);


        check= (cursor.getInt(18)==1439);

        cursor.close();
        db.close();

		return check;
	}

}

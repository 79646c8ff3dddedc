/*
 * Works out which medicine reminders are due on a day, and what dose and unit each carries. It
 * walks terapiaTable rows in oraPostponi order and checks each against its date range, its on/off
 * treatment cycle and the weekly dose rows of cicloTable. isAlarm drives this: for each row it
 * calls checkCicloAct, which may move a finished cycle forward through ricalcoloDateCiclo, then
 * getQuantitaMed with the week count from numWeeksC1C2, then getUnitaDimisura. Dates are stored as
 * text "d - m - yyyy", and getFieldDate reads them back into a {day, month, year} array with a
 * 1-based month. Most methods open their own helper databases and close them before returning;
 * checkCicloAct also closes the cursor and database it is given, which is why callers reopen them
 * afterwards. The remaining methods reset postponed times once per day and read the first
 * settingTable row.
 */
package com.dorravia.pianoterapeuticofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Helper methods that read and update terapiaTable, cicloTable, medicinaliTable and settingTable.
 * It needs a working Context for the DB helpers and getResources: getInstance(Context) gives one.
 */
public class Utility extends Activity {

	/**
	 * Shared instance handed out by both getInstance methods; the Context variant replaces it when
	 * the application context differs.
	 */
	public static Utility instance;
	/**
	 * The ordering used by every terapiaTable scan. isAlarm, checkCicloAct and ricalcoloDateCiclo
	 * reopen cursors with this same query and move to a saved position, so a position means the
	 * same row only while the rows come back in the same order.
	 */
	private String query = "SELECT * FROM terapiaTable ORDER BY oraPostponi";
	
	/**
	 * Result of checkCicloAct: DISATTIVO when the row has no cycle, ATTIVO inside an activation
	 * period, SOSPESO before the cycle start or inside a suspension.
	 */
	public static enum checkCiclo{DISATTIVO, ATTIVO, SOSPESO};
	
	public Utility() {
		
	}
	
	/**
	 * If no instance exists yet, the one created here has no base Context attached; a later
	 * getInstance(Context) call replaces it.
	 */
	public static synchronized Utility getInstance() {
	    if(instance == null) {
	      instance = new Utility();
	    }
	    return instance;
	}

	/**
	 * The shared instance with a Context, for a caller such as a service that is no Activity.
	 */
	public static synchronized Utility getInstance(Context context) {
	    // Compared by identity with the application context, so an instance without a base
	    // context, or one made for another application context, is replaced rather than reused.
	    if(instance == null || instance.getBaseContext() != context.getApplicationContext()) {
	      instance = new Utility();
	      instance.attachBaseContext(context.getApplicationContext());
	    }
	    return instance;
	}
	
	/**
	 * With today true, fills information for the first due reminder and returns true; with today
	 * false, adds one line per due reminder to alarmToday and returns false. information needs six
	 * slots: name, column 3 time, current date, quantity, unit and column 18 time. A row is due
	 * when column 2 is 1, column 18 is not past the cut-off minute, the day lies within the column
	 * 4 and 5 dates, checkCicloAct does not give SOSPESO, column 6 is not that day and
	 * getQuantitaMed does not give -1.
	 */
	public boolean isAlarm(String[] information, boolean onTime, List<String> alarmToday, Calendar getCalendar, boolean today) {
		
		TerapiaDBHelper tdb_hp = new TerapiaDBHelper(this);
	    Cursor mCursor;
	    SQLiteDatabase db = tdb_hp.getReadableDatabase();
	    SQLiteDatabase db_terapia = tdb_hp.getWritableDatabase();
	    boolean thereAreAlarmToday = false;
	  //***********************************************************************************************************************************************************
	    // View alarmToday
		alarmToday.clear();
		mCursor = db.rawQuery(query, null);
	    
	    // Count becomes the index of the last row, and the loop runs until the cursor moves past
	    // it.
	    int Count = mCursor.getCount();
	    Count--;
	    Log.d("CountAlarm..: ", ""+Count);
	    mCursor.moveToFirst();
	    
	    String StName;
	    int time;
	    
	    int [] date = {0,0,0};
	    
		checkCiclo ciclo;
		
		boolean attivo;
		
		int mese;
		int giorno;
		int anno;
		
		// With today false the caller's Calendar is used directly and is set to midnight below, so
		// the caller sees that change.
		if(today){
			getCalendar = Calendar.getInstance();
		}else{
			getCalendar.set(Calendar.DAY_OF_MONTH, getCalendar.get(Calendar.DAY_OF_MONTH));
			getCalendar.set(Calendar.MONTH, getCalendar.get(Calendar.MONTH));
			getCalendar.set(Calendar.YEAR, getCalendar.get(Calendar.YEAR));
		}
		getCalendar.set(Calendar.HOUR_OF_DAY, 0);
		getCalendar.set(Calendar.MINUTE, 0);
		getCalendar.set(Calendar.SECOND, 0);
		getCalendar.set(Calendar.MILLISECOND, 0);
		
		// The start and end bounds are set to midnight as well, so compareTo between them and
		// getCalendar compares whole days only.
		Calendar getCalendarDateInizio = Calendar.getInstance();
		getCalendarDateInizio.set(Calendar.HOUR_OF_DAY, 0);
		getCalendarDateInizio.set(Calendar.MINUTE, 0);
		getCalendarDateInizio.set(Calendar.SECOND, 0);
		getCalendarDateInizio.set(Calendar.MILLISECOND, 0);
		
		Calendar getCalendarDateFine = Calendar.getInstance();
		getCalendarDateFine.set(Calendar.HOUR_OF_DAY, 0);
		getCalendarDateFine.set(Calendar.MINUTE, 0);
		getCalendarDateFine.set(Calendar.SECOND, 0);
		getCalendarDateFine.set(Calendar.MILLISECOND, 0);
		
		// giorno, mese and anno come from the current clock, not from getCalendar, and
		// information[2] reports them even when another day is checked.
		Calendar c = Calendar.getInstance();
		int oraT = c.get(Calendar.HOUR_OF_DAY);
		int minutoT = c.get(Calendar.MINUTE);
		giorno = c.get(Calendar.DAY_OF_MONTH);
        mese = c.get(Calendar.MONTH) + 1;
        anno = c.get(Calendar.YEAR);
        Log.d("giorno..: ", ""+giorno);
        Log.d("mese..: ", ""+mese);
        Log.d("anno..: ", ""+anno);
		// The cut-off is in minutes since midnight. With onTime it is the current time: 14:30
		// gives 870, so only rows whose column 18 value is 870 or less pass. Otherwise it is 1439,
		// the last minute of the day, which lets every row through.
		if(onTime){
			time = (oraT*60)+minutoT;
		}else{
			time = 1439;
		}
		
	    // Every branch that does not end the scan moves to the next row. Only the today case that
	    // finds a reminder leaves the cursor in place and ends the loop.
	    while(!thereAreAlarmToday && mCursor.getPosition() <= Count){
	    	Log.d("minutiTot..: ", ""+time);
	    	Log.d("oradb..: ", ""+mCursor.getInt(3));
	    	Log.d("ORARIO+Snoze sasa..: ", ""+mCursor.getInt(18));
	    	attivo = false;
	    	// Column 2 is the row's on flag. Column 18 is the time the reminder is due, which
	    	// resetPosponi sets back to the column 3 time.
	    	if(mCursor.getInt(2) == 1){
	    		if(time >= mCursor.getInt(18)){
	    			getFieldDate(mCursor.getString(4), date);
		    		getCalendarDateInizio.set(Calendar.DAY_OF_MONTH,date[0]);
		    		getCalendarDateInizio.set(Calendar.MONTH,date[1]-1);
		    		getCalendarDateInizio.set(Calendar.YEAR,date[2]);
		    		Log.d("Inizio Giorno..:", ""+date[0]);
		    		Log.d("Inizio Mese..:", ""+date[1]);
		    		Log.d("Inizio Anno..:", ""+date[2]);
		    				
		    		getFieldDate(mCursor.getString(5), date);
		    		getCalendarDateFine.set(Calendar.DAY_OF_MONTH,date[0]);
		    		getCalendarDateFine.set(Calendar.MONTH,date[1]-1);
		    		getCalendarDateFine.set(Calendar.YEAR,date[2]);
		    		Log.d("Fine Giorno..:", ""+date[0]);
		    		Log.d("Fine Mese..:", ""+date[1]);
		    		Log.d("Fine Anno..:", ""+date[2]);
		    		
		    		// cI >= 0 and cF <= 0 place the day within the range from the column 4 date to
		    		// the column 5 date, both ends included.
		    		int cI = getCalendar.compareTo(getCalendarDateInizio);
		    		int cF = getCalendar.compareTo(getCalendarDateFine);
		    		
		    		Log.d("giornoA...:", ""+getCalendar.get(Calendar.DAY_OF_MONTH));
		    		Log.d("meseA...:", ""+getCalendar.get(Calendar.MONTH));
		    		Log.d("annoA...:", ""+getCalendar.get(Calendar.YEAR));
		    		
		    		Log.d("giornoIni...:", ""+getCalendarDateInizio.get(Calendar.DAY_OF_MONTH));
		    		Log.d("meseIni...:", ""+getCalendarDateInizio.get(Calendar.MONTH));
		    		Log.d("annoIni...:", ""+getCalendarDateInizio.get(Calendar.YEAR));
		    		
		    		Log.d("giornoFin...:", ""+getCalendarDateFine.get(Calendar.DAY_OF_MONTH));
		    		Log.d("meseFin...:", ""+getCalendarDateFine.get(Calendar.MONTH));
		    		Log.d("annoFin...:", ""+getCalendarDateFine.get(Calendar.YEAR));
		    		
		    		Log.d("compareI...:", ""+cI);
		    		Log.d("compareF...:", ""+cF);
		    		
		    		if(cI>=0 && cF<=0)
		    		{
		    			int posizioneDb = mCursor.getPosition();
			    		ciclo = checkCicloAct(mCursor,db_terapia, today, getCalendar);
		    			// checkCicloAct may have closed the cursor, reopen it at the same row
		    			mCursor.close();
						db.close();
						db_terapia.close();
						db = tdb_hp.getReadableDatabase();
					    db_terapia = tdb_hp.getWritableDatabase();
					    
					    mCursor = db.rawQuery(query, null);
					    mCursor.moveToPosition(posizioneDb);
		    			// DISATTIVO (no cycle) and ATTIVO both keep the row. ATTIVO also replaces
		    			// the start bound with the cycle start in column 9, so the dose week is
		    			// counted from the current cycle rather than from the therapy start.
		    			switch(ciclo){
			    			case DISATTIVO:
			    			default:
			    				attivo = true;
			    				break;
			    			case ATTIVO:
			    				attivo = true;
			    				getFieldDate(mCursor.getString(9), date);
			    				getCalendarDateInizio.set(Calendar.DAY_OF_MONTH,date[0]);
			    	    		getCalendarDateInizio.set(Calendar.MONTH,date[1]-1);
			    	    		getCalendarDateInizio.set(Calendar.YEAR,date[2]);
			    	    	break;
			    			case SOSPESO:
			    				attivo = false;
			    				break;
		    			}
		    			if(attivo){
			    			getFieldDate(mCursor.getString(6), date);
				    	    Log.d("Giorno..:", ""+date[0]);
				    	    Log.d("Mese..:", ""+date[1]);
				    	    Log.d("ANNO..:", ""+date[2]);
			    			// A column 6 date equal to the checked day skips the row; resetPosponi
			    			// treats column 6 the same way.
			    			if(getCalendar.get(Calendar.DAY_OF_MONTH) == date[0] && getCalendar.get(Calendar.MONTH)+1 == date[1] && getCalendar.get(Calendar.YEAR) == date[2]){
			    				mCursor.moveToNext();
			    			}else{
			    				information[0] = ""+mCursor.getString(1);
			    				
			    				// Splits the stored minutes into hours (held in minutoT) and
			    				// minutes (held in oraT), padding minutes below 10: 545 gives "9 :
			    				// 05". This text is what getQuantitaMed matches against
			    				// cicloTable.ora.
			    				minutoT = mCursor.getInt(3) / 60; 
				    			oraT = mCursor.getInt(3) - (minutoT*60);
			    				if(oraT < 10){
			    					information[1] = "" + minutoT + " : " + "0"+oraT + "";
			    				}else{
			    					information[1] = "" + minutoT + " : " + oraT + "";
			    				}
			    				information[2] = "" + giorno + " - " + mese + " - " + anno + "";
			    				Log.d("nomeMedicinale..:", information[0]);
				    			Log.d("orario..:", information[1]);
				    			Log.d("Data..:", information[2]);
				    			
				    			
				    			
				    			minutoT = mCursor.getInt(18) / 60; 
				    			oraT = mCursor.getInt(18) - (minutoT*60);
			    				if(oraT < 10){
			    					information[5] = "" + minutoT + " : " + "0"+oraT + "";
			    				}else{
			    					information[5] = "" + minutoT + " : " + oraT + "";
			    				}
				    			
				    			// numWeeksC1C2 moves getCalendarDateInizio within its week. The
				    			// next row sets that bound again from its own dates before
				    			// comparing, so the move does not carry over.
				    			int numSettimane = numWeeksC1C2(getCalendarDateInizio, getCalendar);
				    			
				    			Log.d("numSettimane..:", ""+numSettimane);
				    			
				    			float quantitaMed = getQuantitaMed(numSettimane, information[0], information[1], getCalendar);
				    			// -1 marks a weekday without a dose in that cycle week, so the row
				    			// is skipped. A medicine with no cicloTable rows gets 1.
				    			if(quantitaMed != -1.0f){
				    				information[3] = "" + quantitaMed + "";
					    			Log.d("Quantita..:", information[3]);
					    				
					    			information[4] = getUnitaDimisura(information[0], information[3]);
					    				
					    			
					    			// In the today case the first due row ends the scan, leaving
					    			// information filled for it. Otherwise each due row is listed
					    			// as "name> quantity unit h : mm" and the scan goes on.
					    			if(today){
					    				thereAreAlarmToday = true;
					    			}else{	
					    				StName = information[0] + "> " + information[3] + " " + information[4] + " " + information[1];
						    			alarmToday.add(StName);
						    			mCursor.moveToNext();
					    			}
				    			}else{
				    				mCursor.moveToNext();
				    			}
			    			}
		    			}else{
		    				mCursor.moveToNext();
		    			}
		    		}else{
		    			mCursor.moveToNext();
		    		}
	    		}else{
	    			mCursor.moveToNext();
	    		}
	    	}else{
    			mCursor.moveToNext();
    		}
	    	
		    
		}
	    //***********************************************************************************************************************************************************
	    // end View Alarm
	    mCursor.close();
	    db_terapia.close();
	    db.close();
	    return thereAreAlarmToday;
	}
	
	/**
	 * Parses "d - m - yyyy" into date as {day, 1-based month, year}. Each number before a hyphen
	 * is taken up to the character before that hyphen, so one space must precede it. trim removes
	 * the space after it, and the year is the last four characters. Text without a hyphen makes
	 * indexOf return -1 and substring throw.
	 */
	public void getFieldDate(String dateField, int[] date){

	    int momento;
	    String dateS;
	    int load;
	    momento = dateField.indexOf("-",0);
	    int x = dateField.length();
	    dateS = dateField.substring(0, momento-1); 
	    
	    date[0] = Integer.valueOf(dateS.trim());
	    load = momento + 1;
	    momento = dateField.indexOf("-",load);
	    dateS = dateField.substring(load, momento-1);
	    date[1] = Integer.valueOf(dateS.trim());
	    load = x - 4;
	    dateS = dateField.substring(load, x);
	    date[2] = Integer.valueOf(dateS.trim());
	    Log.d("giornoMeseAnno : ", ""+date);
	}
	
	/**
	 * Looks up the dose for medicine StName at time text tempo on the day of getCalendar. The
	 * cicloTable rows with that name and time, in _id order, are the weeks of a repeating cycle,
	 * and numSettimane (1 for the start week) picks one by wrapping. Returns the day's quantity
	 * when its flag is 1, -1 for any other flag, and 1 when there are no such rows.
	 */
	public float getQuantitaMed(int numSettimane, String StName, String tempo, Calendar getCalendar){
		float quantita;
		String[] selectionArgs = { "ff", "13 : 19" };
		int position;
		int numeroSettimaneCiclo;
		Calendar c = Calendar.getInstance();
		int getGiorno;
		float selection;
		// Only the date of getCalendar is copied; c is used just for its weekday.
		c.set(Calendar.DAY_OF_MONTH, getCalendar.get(Calendar.DAY_OF_MONTH));
		c.set(Calendar.MONTH, getCalendar.get(Calendar.MONTH));
		c.set(Calendar.YEAR, getCalendar.get(Calendar.YEAR));
		Log.d("getQuantitaMed","sasa");
		selectionArgs[0] = StName;
		Log.d("selectionArgs[0] ", ""+selectionArgs[0]);
		selectionArgs[1] = tempo;
		Log.d("selectionArgs[0] ", ""+selectionArgs[1]);
		
		Cursor mCursor;
		CicloDBHelper cdb_hp = new CicloDBHelper(this);
		SQLiteDatabase db = cdb_hp.getReadableDatabase();
		mCursor = db.rawQuery("SELECT * FROM cicloTable WHERE nome = ? AND ora = ? ORDER BY _id ASC", selectionArgs);
		int Count = mCursor.getCount();
		Log.d("count ", ""+Count);
		if(Count != 0){
			int somma;
			// With 3 rows, week 4 leaves remainder 1 and uses the first row, while week 3 leaves
			// 0, which stands for the last row. position stays 1-based until moveToPosition
			// subtracts one.
			numeroSettimaneCiclo = (numSettimane % Count);
			if(numeroSettimaneCiclo != 0){
				position = numeroSettimaneCiclo;
			}else{
				position = Count;
			}
			mCursor.moveToPosition(position - 1);
			Log.d("position..: ", ""+position);
			Log.d("numSettimane..: ", ""+numSettimane);
			// each weekday has a flag column followed by its quantity column
			switch(c.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY:
				getGiorno = 8 * 2;
				break;
			case Calendar.MONDAY:
				getGiorno = 2 * 2;
				break;
			case Calendar.TUESDAY:
				getGiorno = 3 * 2;
				break;
			case Calendar.WEDNESDAY:
				getGiorno = 4 * 2;
				break;
			case Calendar.THURSDAY:
				getGiorno = 5 * 2;
				break;
			case Calendar.FRIDAY:
				getGiorno = 6 * 2;
				break;
			case Calendar.SATURDAY:
				getGiorno = 7 * 2;
				break;
			default:
				getGiorno = 0;
				break;
			}
			// The flag column is the one before the quantity column. Monday gives 4, so flag
			// column 3 and quantity column 4; Sunday gives 16, so flag column 15 and quantity
			// column 16.
			somma = getGiorno - 1;
			selection =  mCursor.getFloat(somma);
			if(selection == 1.0f){
				Log.d("fieldSA..:", ""+getGiorno);
				quantita = mCursor.getFloat(getGiorno);
				Log.d("quantita..:", ""+quantita);
			}else{
				quantita = -1.0f;
			}
		}else{
			quantita = 1.0f;
		}
		
		mCursor.close();
		db.close();
		return quantita;
	}
	
	/**
	 * Returns the unit name for StName from the medicinaliTable row found by name; column 5 is an
	 * index into the unit arrays. A quantity whose whole part is above 1 takes the plural array:
	 * "1.5" gives 1 and the singular, "2.0" the plural. quan must parse as a float, as the text
	 * isAlarm builds from getQuantitaMed does.
	 */
	public String getUnitaDimisura(String StName, String quan){
		
		Cursor cursor;
		int indiceUnita;
		String nomeUnita;
		float quantitaM = Float.valueOf(quan);
		MedicinaliDBHelper db_hp = new MedicinaliDBHelper(this);
		SQLiteDatabase db = null;
		db = db_hp.getReadableDatabase();
		cursor = db.query("medicinaliTable", null, null, null, null, null, "nome");

		// A name not in the table also gives position 0, so the first row's unit is used.
		int position = getPositionOnNameFieldDb(StName, cursor);

		cursor.moveToPosition(position);
		
		if( ((int)  quantitaM) > 1){
			indiceUnita = cursor.getInt(5);
			nomeUnita = getResources().getStringArray(R.array.unitaDiMisuraP)[indiceUnita];
		}else{
			indiceUnita = cursor.getInt(5);
			nomeUnita = getResources().getStringArray(R.array.unitaDiMisura)[indiceUnita];
		}
		
		cursor.close();
		db.close();

		return nomeUnita;
	}
	
	/**
	 * Classifies the current mCursor row for the day in getCalendar when column 8 is 1, and
	 * returns DISATTIVO with no other work otherwise. The cycle comes from column 9 (activation
	 * start), 16 (activation end) and 17 (suspension end). A day past the suspension end moves the
	 * cycle forward with ricalcoloDateCiclo and is checked again, repeating until the day falls in
	 * a period. When column 8 is 1, mCursor and db_terapia are closed before returning.
	 */
	public checkCiclo checkCicloAct(Cursor mCursor, SQLiteDatabase db_terapia, boolean today, Calendar getCalendar){
		
		checkCiclo ciclo = checkCiclo.DISATTIVO;
		int[] date = {0,0,0};
		int[] data1 = {0,0,0};
		int[] data2 = {0,0,0};
		int[] data3 = {0,0,0};
		if(mCursor.getInt(8) == 1){
			boolean finito = false;
			int datesData1;
			Calendar getCalendarDate1 = Calendar.getInstance();
			getCalendarDate1.set(Calendar.DAY_OF_MONTH,getCalendar.get(Calendar.DAY_OF_MONTH));
			getCalendarDate1.set(Calendar.MONTH,getCalendar.get(Calendar.MONTH));
			getCalendarDate1.set(Calendar.YEAR,getCalendar.get(Calendar.YEAR));
			getCalendarDate1.set(Calendar.HOUR, 0);
			getCalendarDate1.set(Calendar.MINUTE, 0);
			getCalendarDate1.set(Calendar.SECOND, 0);
			getCalendarDate1.set(Calendar.MILLISECOND, 0);
			
			
			
			Calendar getCalendarDateInizio = Calendar.getInstance();
			getCalendarDateInizio.set(Calendar.HOUR, 0);
			getCalendarDateInizio.set(Calendar.MINUTE, 0);
			getCalendarDateInizio.set(Calendar.SECOND, 0);
			getCalendarDateInizio.set(Calendar.MILLISECOND, 0);
			
			Calendar getCalendarDateFine = Calendar.getInstance();
			getCalendarDateFine.set(Calendar.HOUR, 0);
			getCalendarDateFine.set(Calendar.MINUTE, 0);
			getCalendarDateFine.set(Calendar.SECOND, 0);
			getCalendarDateFine.set(Calendar.MILLISECOND, 0);
			
			Calendar getCalendarDateSospensione = Calendar.getInstance();
			getCalendarDateSospensione.set(Calendar.HOUR, 0);
			getCalendarDateSospensione.set(Calendar.MINUTE, 0);
			getCalendarDateSospensione.set(Calendar.SECOND, 0);
			getCalendarDateSospensione.set(Calendar.MILLISECOND, 0);
			
			// For a day other than today the stored dates are saved first and written back after
			// the loop, so checking another day does not leave moved cycle dates in the table.
			if(today == false){
				getFieldDate(mCursor.getString(9), data1);
				getFieldDate(mCursor.getString(16), data2);
				getFieldDate(mCursor.getString(17), data3);
			}
			
			// db and mCur start as the caller's objects and are replaced by fresh ones after each
			// recalculation; whichever pair is current at the end is the one closed.
			SQLiteDatabase db = db_terapia;
			Cursor mCur = mCursor;
			
			while(!finito){
				
				getFieldDate(mCur.getString(9), date);
		    	getCalendarDateInizio.set(Calendar.DAY_OF_MONTH,date[0]);
		    	getCalendarDateInizio.set(Calendar.MONTH,date[1]-1);
		    	getCalendarDateInizio.set(Calendar.YEAR,date[2]);
				Log.d("Inizio Giorno..:", ""+date[0]);
				Log.d("Inizio Mese..:", ""+date[1]);
				Log.d("Inizio Anno..:", ""+date[2]);
				
				datesData1 = getCalendarDate1.compareTo(getCalendarDateInizio);
				
				// A day before the cycle start counts as SOSPESO.
				if(datesData1 >= 0){
					
					getFieldDate(mCur.getString(16), date);
			    	getCalendarDateFine.set(Calendar.DAY_OF_MONTH,date[0]);
			    	getCalendarDateFine.set(Calendar.MONTH,date[1]-1);
			    	getCalendarDateFine.set(Calendar.YEAR,date[2]);
			    	Log.d("Fine Giorno..:", ""+date[0]);
			    	Log.d("Fine Mese..:", ""+date[1]);
			    	Log.d("Fine Anno..:", ""+date[2]);
					
			    	datesData1 = getCalendarDate1.compareTo(getCalendarDateFine);
			    	if(datesData1 <= 0){
			    		ciclo = checkCiclo.ATTIVO;
			    		finito = true;
			    	}else{
			    		getFieldDate(mCur.getString(17), date);
				    	getCalendarDateSospensione.set(Calendar.DAY_OF_MONTH,date[0]);
				    	getCalendarDateSospensione.set(Calendar.MONTH,date[1]-1);
				    	getCalendarDateSospensione.set(Calendar.YEAR,date[2]);
				    	Log.d("Fine Giorno..:", ""+date[0]);
				    	Log.d("Fine Mese..:", ""+date[1]);
				    	Log.d("Fine Anno..:", ""+date[2]);
				    	
				    	datesData1 = getCalendarDate1.compareTo(getCalendarDateSospensione);
				    	
				    	// Example: start on day 1, with 10 active and 5 suspended days, gives end
				    	// day 10 and suspension end day 15. Day 17 moves the cycle to start 16,
				    	// end 25 and suspension end 30, and the next pass returns ATTIVO. Days 11
				    	// to 15 return SOSPESO.
				    	if(datesData1 > 0){
				    		int posizioneDb = mCur.getPosition();
				    		ricalcoloDateCiclo(getCalendarDateSospensione, mCur.getPosition());
				    		// ricalcoloDateCiclo wrote through its own connection, so the row is
				    		// read again from a new cursor at the saved position to see the new
				    		// dates.
				    		mCur.close();
							db.close();
							TerapiaDBHelper tdb_hp = new TerapiaDBHelper(this);
							SQLiteDatabase getDb = tdb_hp.getWritableDatabase();
				    		String query = "SELECT * FROM terapiaTable ORDER BY oraPostponi";
				    		mCur = getDb.rawQuery(query, null);
				    		db = tdb_hp.getWritableDatabase();
				    		mCur.moveToPosition(posizioneDb);
				    		getCalendarDate1.set(Calendar.HOUR, 0);
				    		getCalendarDate1.set(Calendar.MINUTE, 0);
				    		getCalendarDate1.set(Calendar.SECOND, 0);
				    		getCalendarDate1.set(Calendar.MILLISECOND, 0);
				    		
				    		
				    		
				    		getCalendarDateInizio.set(Calendar.HOUR, 0);
				    		getCalendarDateInizio.set(Calendar.MINUTE, 0);
				    		getCalendarDateInizio.set(Calendar.SECOND, 0);
				    		getCalendarDateInizio.set(Calendar.MILLISECOND, 0);
							
				    		getCalendarDateFine.set(Calendar.HOUR, 0);
				    		getCalendarDateFine.set(Calendar.MINUTE, 0);
				    		getCalendarDateFine.set(Calendar.SECOND, 0);
				    		getCalendarDateFine.set(Calendar.MILLISECOND, 0);
													
				    		getCalendarDateSospensione.set(Calendar.HOUR, 0);
				    		getCalendarDateSospensione.set(Calendar.MINUTE, 0);
				    		getCalendarDateSospensione.set(Calendar.SECOND, 0);
				    		getCalendarDateSospensione.set(Calendar.MILLISECOND, 0);
				    	}else{
				    		finito = true;
				    		ciclo = checkCiclo.SOSPESO;
				    	}
			    	}
				}else{
					finito = true;
					ciclo = checkCiclo.SOSPESO;
				}
			}
			if(!today){
				writeFieldDBString("terapiaTable", "dataInizioAttivazione", "" + data1[0] + " - " + data1[1] + " - " + data1[2] + "", db, mCur);
				writeFieldDBString("terapiaTable", "dataFineAttivazione", "" + data2[0] + " - " + data2[1] + " - " + data2[2] + "", db, mCur);
				writeFieldDBString("terapiaTable", "dataFineSospenzione", "" + data3[0] + " - " + data3[1] + " - " + data3[2] + "", db, mCur);
			}
			mCur.close();
			db.close();
		}
		return ciclo;
	}

	/**
	 * Counts calendar weeks from date2 to getCalendar inclusive, using the default locale's
	 * WEEK_OF_YEAR, so the starting week counts as week 1 for getQuantitaMed. In the same year,
	 * weeks 10 to 12 give 3. date2 is moved within its week; getCalendar is left as it is.
	 */
	public int numWeeksC1C2(Calendar date2, Calendar getCalendar){
		Log.d("numWeeksC1C2 : ", "sal");
		int numSettimane;
		// 31 December can lie in week 1 of the next year, and 1 January in the last week of the
		// year before. Each day is moved within its week to the day that decides the week's year,
		// so that YEAR is the year that WEEK_OF_YEAR counts in.
		getCalendar = (Calendar) getCalendar.clone();
		// Moves each day of a week to the same day. With Monday first and 4 minimal days, a
		// Wednesday moves 7 - 4 - (7 + 4 - 2) % 7 = 1 day and a Sunday moves -3, both landing on
		// Thursday. With Sunday first and 1 minimal day, every day lands on Saturday.
		date2.add(Calendar.DATE, 7 - date2.getMinimalDaysInFirstWeek() - (7 + date2.get(Calendar.DAY_OF_WEEK) - date2.getFirstDayOfWeek()) % 7);
		getCalendar.add(Calendar.DATE, 7 - getCalendar.getMinimalDaysInFirstWeek() - (7 + getCalendar.get(Calendar.DAY_OF_WEEK) - getCalendar.getFirstDayOfWeek()) % 7);
		int weekC1 = date2.get(Calendar.WEEK_OF_YEAR);
		int weekC2 = getCalendar.get(Calendar.WEEK_OF_YEAR);
		
		Calendar date1 = Calendar.getInstance();
		date1.set(Calendar.DAY_OF_MONTH, getCalendar.get(Calendar.DAY_OF_MONTH));
		date1.set(Calendar.MONTH, getCalendar.get(Calendar.MONTH));
		date1.set(Calendar.YEAR, getCalendar.get(Calendar.YEAR));
		
		// date1 ends up as 31 December of the target year; the loop below changes only its year,
		// to ask each year in between for its week count.
		date1.set(Calendar.MONTH, Calendar.DECEMBER);
		date1.set(Calendar.DAY_OF_MONTH, 31);
		
		// Across years, each full year in between adds its number of weeks, and the start year its
		// weeks from weekC1 on. This branch sets date2 to 31 December of its own year.
		if(getCalendar.get(Calendar.YEAR) > date2.get(Calendar.YEAR)){
			
			int count = 0;
			int i;
			for (i = date2.get(Calendar.YEAR)+1; i < getCalendar.get(Calendar.YEAR); i++) {
				date1.set(Calendar.YEAR, i);
				count = count + date1.getActualMaximum(Calendar.WEEK_OF_YEAR);
			}
			date2.set(Calendar.MONTH, Calendar.DECEMBER);
			date2.set(Calendar.DAY_OF_MONTH, 31);

			// Example: a start in week 50 of a 52-week year and a target in week 2 of the next
			// year give 0 + 2 + (52 - 50 + 1) = 5, counting weeks 50, 51, 52, 1 and 2.
			count = (count + weekC2) +(date2.getActualMaximum(Calendar.WEEK_OF_YEAR) - weekC1 + 1);
			numSettimane = count;
			
		}else{
			
			numSettimane = weekC2 - weekC1;
			numSettimane = numSettimane + 1;
		}
		Log.d("numWeeksC1C2 FINE ", "");
		return numSettimane;
	}
	
	/**
	 * Searches row by row for an exact, case-sensitive match of StName in column 1, starting from
	 * the first row. Returns the match's position, or 0 when the name is empty or absent; a
	 * missing name therefore gives the same result as a match on the first row.
	 */
	public int getPositionOnNameFieldDb(String StName, Cursor mCursor){

	    int pos; 
		int position = 0;
	    if(StName.length() != 0){
	    String name;
	    pos = 0;
	    mCursor.moveToFirst();
	    boolean thereAreName = false;
	    int Count = mCursor.getCount();
	    Count--;
	    Log.d("Position..: ", ""+mCursor.getPosition());
	    Log.d("Count..: ", ""+Count);
	    
	    while(!thereAreName && mCursor.getPosition() <= Count){
	    	name = mCursor.getString(1);
	        if(StName.compareTo(name) == 0){
	        	pos = mCursor.getPosition();
	        	thereAreName = true;
	        }else{
	            mCursor.moveToNext();
	        }
	     } 
	     
	    position = pos;
	    }
	    return position; 
	}
	
	/**
	 * Starts the next cycle of the terapiaTable row at posizioneDb after a suspension that ends on
	 * the getCalendar day. Activation start becomes the next day; activation end is that start
	 * plus the days, months and years in columns 12, 11 and 10, less one day. Suspension end is
	 * the activation end plus columns 15, 14 and 13. getCalendar itself moves forward one day.
	 */
	public void ricalcoloDateCiclo (Calendar getCalendar, int posizioneDb){
		
		int[] date = {0,0,0};
		TerapiaDBHelper tdb_hp = new TerapiaDBHelper(this);
		SQLiteDatabase db = tdb_hp.getWritableDatabase();
		Cursor mCur;
		String query = "SELECT * FROM terapiaTable ORDER BY oraPostponi";
        mCur = db.rawQuery(query, null);
        mCur.moveToPosition(posizioneDb);
        getCalendar.add(Calendar.DATE, 1);
        writeFieldDBString("terapiaTable", "dataInizioAttivazione", "" + getCalendar.get(Calendar.DAY_OF_MONTH) + " - " + (getCalendar.get(Calendar.MONTH)+1) + " - " + getCalendar.get(Calendar.YEAR) + "", db, mCur);
        mCur.close();
		db.close();
		// Each write is followed by a fresh cursor on the same query, so the next step reads the
		// value just stored.
		db = tdb_hp.getWritableDatabase();
		mCur = db.rawQuery(query, null);
		mCur.moveToPosition(posizioneDb);
		getFieldDate(mCur.getString(9), date);
		Log.d("Giorno..:", ""+date[0]);
		Log.d("Mese..:", ""+date[1]);
	    Log.d("ANNO..:", ""+date[2]);
		GregorianCalendar gc = new GregorianCalendar(date[2], date[1]-1, date[0]);
		// Days, then months, then years are added, and one day is taken off so the period includes
		// its start day: 10 days from day 16 end on day 25.
		gc.add(Calendar.DATE, +(mCur.getInt(12)));
		gc.add(Calendar.MONTH, +(mCur.getInt(11)));
		gc.add(Calendar.YEAR, +(mCur.getInt(10)));
		gc.add(Calendar.DATE, -1);
		Log.d("DATE..:", gc.toString());
		writeFieldDBString("terapiaTable", "dataFineAttivazione", "" + gc.get(Calendar.DAY_OF_MONTH) + " - " + (gc.get(Calendar.MONTH)+1) + " - " + gc.get(Calendar.YEAR) + "", db, mCur);
		mCur.close();
		db.close();
		
		db = tdb_hp.getWritableDatabase();
		mCur = db.rawQuery(query, null);
		mCur.moveToPosition(posizioneDb);
		Log.d("DATEfa..:", ""+gc.get(Calendar.DAY_OF_MONTH) + " - " + (gc.get(Calendar.MONTH)+1) + " - " + gc.get(Calendar.YEAR) + "");
		// gc2 starts on the activation end day itself, so a 5-day suspension after an end on day
		// 25 ends on day 30.
		GregorianCalendar gc2 = new GregorianCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
		gc2.add(Calendar.DATE, +(mCur.getInt(15)));
		gc2.add(Calendar.MONTH, +(mCur.getInt(14)));
		gc2.add(Calendar.YEAR, +(mCur.getInt(13)));
		Log.d("DATEfs..:", gc2.toString());
		writeFieldDBString("terapiaTable", "dataFineSospenzione", "" + gc2.get(Calendar.DAY_OF_MONTH) + " - " + (gc2.get(Calendar.MONTH)+1) + " - " + gc2.get(Calendar.YEAR) + "", db, mCur);
		mCur.close();
		db.close();
		
		db = tdb_hp.getWritableDatabase();
		mCur = db.rawQuery(query, null);
		mCur.moveToPosition(posizioneDb);
		
		Log.d("DATEfs..:", ""+gc2.get(Calendar.DAY_OF_MONTH) + " - " + (gc2.get(Calendar.MONTH)+1) + " - " + gc2.get(Calendar.YEAR) + "");
		mCur.close();
		db.close();
	}
	
	/**
	 * Updates one column of the row the cursor stands on, matched by the _id in column 0, without
	 * a transaction of its own.
	 */
	public void writeFieldDBFloat(String nameTable, String nameColum, float dato, SQLiteDatabase db_t, Cursor mCur){
		
		ContentValues values;
		
		values = new ContentValues();
		values.put(nameColum, dato);

		db_t.update(nameTable, values, "_id = ?", new String[]{""+mCur.getInt(0)});
	}
	
	/**
	 * Same update as writeFieldDBFloat, but inside a transaction. An exception is printed and not
	 * rethrown, and since setTransactionSuccessful is then not reached, endTransaction in finally
	 * rolls the update back.
	 */
	public void writeFieldDBString(String nameTable, String nameColum, String dato, SQLiteDatabase db_t, Cursor mCur){
		
		ContentValues values;
		
		try{
		    //Start transaction
			db_t.beginTransaction();
			values = new ContentValues();
			values.put(nameColum, dato);
		    db_t.update(nameTable, values, "_id = ?", new String[]{""+mCur.getInt(0)});
		    db_t.setTransactionSuccessful();
		    
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			//End transaction
			db_t.endTransaction();
		}
	}

	/**
	 * Shows a dialog titled R.string.Error with the given text; it ignores back presses and
	 * outside touches and closes only through its button.
	 */
	public void debug(String erroreS){
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle(R.string.Error);
    	alertDialog.setMessage(erroreS);
  
    	alertDialog.setCancelable(false);
    	 
        alertDialog.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
 
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
 
        alertDialog.show();
	}
	
	/**
	 * Like getUnitaDimisura but always singular, and it scans the cursor itself. Column 5 is read
	 * as text and parsed, and a name not found keeps index 0, the first unit name.
	 */
	public String getUnitaMisura(String StName){

		int indiceUnita;
		String nomeUnita;    
		Cursor cursor;
		
		MedicinaliDBHelper db_hp = new MedicinaliDBHelper(this);
		SQLiteDatabase db = db_hp.getReadableDatabase();
		
		cursor = db.query("medicinaliTable", null, null, null, null, null, "nome");

    	String[] medArrayUdm = getResources().getStringArray(R.array.unitaDiMisura);

    	String name;
        indiceUnita = 0;

        int Count = cursor.getCount();
        Count--;
        Log.d("Count..: ", ""+Count);
        Log.d("name..: ", ""+StName);

        cursor.moveToFirst();
        boolean thereAreName = false;
	    while(!thereAreName && cursor.getPosition() <= Count){
	    	name = cursor.getString(1);

	        if(StName.compareTo(name) == 0){
	        	indiceUnita = Integer.valueOf(cursor.getString(5));
	        	thereAreName = true;
	        }else{
	        	cursor.moveToNext();
	        }
	     }

	    nomeUnita = medArrayUdm[indiceUnita];

		cursor.close();
		db.close();
		return nomeUnita;
	}

	/**
	 * Sets oraPostponi back to the scheduled time in column 3 for each terapiaTable row whose
	 * column 6 date is not today. Rows whose column 6 date is today keep their value. Reads go
	 * through db and writes through db2, both from the same helper.
	 */
	public void resetPosponi(){
		int[] date = {0,0,0};
		TerapiaDBHelper tdb_hp = new TerapiaDBHelper(this);
		SQLiteDatabase db = tdb_hp.getReadableDatabase();
		SQLiteDatabase db2 = tdb_hp.getWritableDatabase();
		Cursor mCur;
		String query = "SELECT * FROM terapiaTable ORDER BY oraPostponi";
		mCur = db.rawQuery(query, null);
		int Count = mCur.getCount();
	    Count--;
	    mCur.moveToFirst();
	    while(mCur.getPosition() <= Count){
	    	// Taken again for each row, so a scan that crosses midnight compares later rows with
	    	// the new day.
	    	Calendar getCalendar = Calendar.getInstance();
		    getFieldDate(mCur.getString(6), date);
		    if(getCalendar.get(Calendar.DAY_OF_MONTH) == date[0] && getCalendar.get(Calendar.MONTH)+1 == date[1] && getCalendar.get(Calendar.YEAR) == date[2]){
				mCur.moveToNext();	
			}else{
				// The minutes go through writeFieldDBFloat, so oraPostponi receives them as a
				// float value.
				writeFieldDBFloat("terapiaTable", "oraPostponi", mCur.getInt(3), db2, mCur);
				mCur.moveToNext();
			}
	    }
	    mCur.close();
		db2.close();
		db.close();
	}

	/**
	 * Runs resetPosponi at most once per day. Column 3 of the first settingTable row
	 * (dataUltimoReset) holds the day of the last reset; a different day triggers a reset and
	 * stores today in that column. An empty table does nothing.
	 */
	public void checkAndResetPosponi() {
		
		SettingDBHelper sdb_hp = new SettingDBHelper(this);
		SQLiteDatabase db = sdb_hp.getReadableDatabase();
		SQLiteDatabase db2 = sdb_hp.getWritableDatabase();
		
		Cursor cursor;//dataUltimoReset
		
		cursor = db.query("settingTable", null, null, null, null, null, null);
		
		cursor.moveToFirst();
		int[] date = {0,0,0};
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		
		String data;
		int Count = cursor.getCount();
		if(Count >= 1){
			// A null date leaves date as {0,0,0}, which never matches today, so a missing reset
			// date always leads to a reset.
			if( cursor.getString(3) != null){
				getFieldDate(cursor.getString(3), date);
			}
			if(calendar.get(Calendar.DAY_OF_MONTH) == date[0] && calendar.get(Calendar.MONTH)+1 == date[1] && calendar.get(Calendar.YEAR) == date[2]){
				
			}else{
				resetPosponi();
				data = ""+calendar.get(Calendar.DAY_OF_MONTH) + " - " + (calendar.get(Calendar.MONTH) +1) + " - " + calendar.get(Calendar.YEAR) + "";
				writeFieldDBString("settingTable", "dataUltimoReset", data, db2, cursor);
			}
			
		}
		cursor.close();
		db.close();
		db2.close();
	}
	
	/**
	 * Column 1 of the first settingTable row, or an empty string when the table has no rows.
	 */
	public String NumeroCellulareSms(){
		
		SettingDBHelper sdb_hp = new SettingDBHelper(this);
		SQLiteDatabase db = sdb_hp.getReadableDatabase();
		
		Cursor cursor;
		
		cursor = db.query("settingTable", null, null, null, null, null, null);
		
    	String numeroCell = "";
    	if(cursor.getCount() >= 1){
    		cursor.moveToFirst();
    		numeroCell = cursor.getString(1);
    	}
		cursor.close();
		db.close();
		return numeroCell;
	}
	
	/**
	 * Eight share fields from the first settingTable row. Slot 0 is column 1 as stored, which can
	 * be null; slots 1 to 7 are columns 4 to 10, with null turned into a single space. With no
	 * rows, every slot stays an empty string.
	 */
	public String[] CampiCondividi(){
		
		SettingDBHelper sdb_hp = new SettingDBHelper(this);
		String[] campi = {"","","","","","","",""};
		SQLiteDatabase db = sdb_hp.getReadableDatabase();
		
		Cursor cursor;
		
		cursor = db.query("settingTable", null, null, null, null, null, null);
    	int Count = cursor.getCount();
		if(Count >= 1){
			cursor.moveToFirst();
			campi [0] = cursor.getString(1); 
			if(cursor.getString(4) == null){
				campi [1] = " "; 
			}else{
				campi [1] = cursor.getString(4); 
			}
			if(cursor.getString(5) == null){
				campi [2] = " "; 
			}else{
				campi [2] = cursor.getString(5); 
			}
			if(cursor.getString(6) == null){
				campi [3] = " "; 
			}else{
				campi [3] = cursor.getString(6); 
			}
			if(cursor.getString(7) == null){
				campi [4] = " "; 
			}else{
				campi [4] = cursor.getString(7); 
			}
			if(cursor.getString(8) == null){
				campi [5] = " "; 
			}else{
				campi [5] = cursor.getString(8); 
			}
			if(cursor.getString(9) == null){
				campi [6] = " "; 
			}else{
				campi [6] = cursor.getString(9); 
			}
			if(cursor.getString(10) == null){
				campi [7] = " "; 
			}else{
				campi [7] = cursor.getString(10); 
			}
		}
		cursor.close();
		db.close();
		return campi;
	}
	
	/**
	 * True when date, in getFieldDate's {day, 1-based month, year} form, is the current day; the
	 * time fields set here play no part in the comparison.
	 */
	public boolean checkDataConActualData(int[] date){
		boolean ischeked = false;
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if(calendar.get(Calendar.DAY_OF_MONTH) == date[0] && calendar.get(Calendar.MONTH)+1 == date[1] && calendar.get(Calendar.YEAR) == date[2]){
			ischeked = true;
		}
		return ischeked;
	}
	
	public boolean SettingDbIsEmpty(){
		
		boolean empty = true;
		SettingDBHelper sdb_hp = new SettingDBHelper(this);
		SQLiteDatabase db = sdb_hp.getReadableDatabase();
		
		Cursor cursor;
		
		cursor = db.query("settingTable", null, null, null, null, null, null);
    	int Count = cursor.getCount();
		if(Count >= 1){
			empty = false; }
		cursor.close();
		db.close();
		return empty;
	}

	/**
	 * The day names of the screens' weekday rows, Monday first, as CicloDBHelper.GIORNI.
	 */
	static final int[] NOMI_GIORNI = {R.string.Lunedi, R.string.Martedi, R.string.Mercoledi,
			R.string.Giovedi, R.string.Venerdi, R.string.Sabato, R.string.Domenica};

	/**
	 * Minutes since midnight as "h : mm", the form isAlarm builds and cicloTable.ora stores: 545
	 * gives "9 : 05".
	 */
	public static String oraTesto(int minuti){
		return (minuti / 60) + " : " + String.format("%02d", minuti % 60);
	}

	/**
	 * "h : mm" or "h:mm" as minutes since midnight; an empty text gives 0.
	 */
	public static int minutiDaTesto(String testo){
		// An empty or blank text gives 0. Text without a colon leaves parti with one element, so
		// parti[1] throws, and non-digit parts make Integer.valueOf throw.
		if(testo.trim().length() == 0)
			return 0;
		String[] parti = testo.split(":");
		return Integer.valueOf(parti[0].trim()) * 60 + Integer.valueOf(parti[1].trim());
	}

	/**
	 * The back button of the screens whose layout names it in android:onClick.
	 */
	public void indietro(View view){
		finish();
	}

	/**
	 * Shows a dialog that ignores back presses, with one button labelled risposta. Its listener
	 * does nothing, so pressing it only closes the dialog, as any AlertDialog button does.
	 */
	public void Domanda1Risposta(String titolo, String messaggio, String risposta){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(titolo);
    	dialog.setMessage(messaggio);

    	dialog.setCancelable(false);
    	
    	dialog.setPositiveButton(risposta, new DialogInterface.OnClickListener() {
			
		      public void onClick(DialogInterface dialog, int which) {
		    	  
		    	  
		          }
		        
		      });
		
    	dialog.create().show();
	}
	
}

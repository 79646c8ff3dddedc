/*
 * Lets the user run two medicine queries and share the rows they pick. The stock query lists
 * medicines in medicinaliTable whose quantity is below a typed limit, optionally for one unit. The
 * daily query lists what the inherited isAlarm reports for the date shown on the date button. Both
 * paths turn "name>detail" strings into rowcustomClass rows in a CustomAdapter and pass them to
 * showAlertDialog. That dialog records tapped positions in the shared indexListView, and its share
 * button sends a text/plain ACTION_SEND intent whose recipients, subject and phone extras come
 * from CampiCondividi, indexed by the campo enum. onCreate also loads a banner and an interstitial
 * ad, and the interstitial is shown from onDestroy.
 */
package com.dorravia.pianoterapeuticofree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

@SuppressLint("ValidFragment")
public class QueryActivity extends Utility {
	private EditText										editQueryQuantita;
	private Spinner											queryUnita_spn;
	private Button											backTerapia;
	private Button											backTerapia1;
	private Button											dataListMed;
	/**
	 * DatePickerFragment writes the picked date into the button only when this holds
	 * R.id.DataListMed; it starts at 0.
	 */
	private int												tastoClick = 0;
	/**
	 * Lives only for one run of clickQueryQuantita, which closes it at its end.
	 */
	private Cursor											cursorMedicinali;
	@SuppressWarnings("unused")
    private View											ColoredView;
	/**
	 * Boxed row positions the user has selected in the open list dialog, kept in tap order, which
	 * is also the order of names in the shared text. Every list dialog shares it and clears it
	 * when it opens.
	 */
	final 	Vector											indexListView = new Vector();
	/**
	 * Reloaded each time a list dialog is shown, so it always belongs to the latest dialog's share
	 * button.
	 */
	private Animation										anim=null;
	private AdView											mAdView;
	private InterstitialAd									mInterstitialAd;
	/**
	 * Filled by clickQueryQuantita; clickQueryListMed uses a local list of the same name instead.
	 */
	List<String> medicinaliList;			
			
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interstitial is shown on the way out only if it finished loading; otherwise nothing
		// is shown. A rotation also destroys the screen, but does not leave it.
		if (isFinishing() && mInterstitialAd.isLoaded()) {
		       mInterstitialAd.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_query);
		MobileAds.initialize(this,getString(R.string.id_app));
		mAdView= findViewById(R.id.ad_view);
		// The banner request registers a test device; the interstitial request below is built
		// without one.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();
		mAdView.loadAd(adRequest);
		mInterstitialAd=new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_cestino_id));
		// Loaded at start so it has time to be ready when onDestroy checks isLoaded.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		editQueryQuantita = findViewById(R.id.EditQueryQuantita);
		queryUnita_spn = findViewById(R.id.QueryUnita_spn);
		// Position 0 is the "any unit" entry; clickQueryQuantita skips the unit filter when the
		// selected id is 0.
		queryUnita_spn.setSelection(0);
		editQueryQuantita.setEnabled(true);
		editQueryQuantita.setFocusableInTouchMode(true);
		// Default limit, so a first stock query lists every medicine with less than 999 of its
		// unit.
		editQueryQuantita.setText("999");
		backTerapia = findViewById(R.id.BackTerapia);
		backTerapia1= findViewById(R.id.BackTerapia1);
		dataListMed=findViewById(R.id.DataListMed);		

		Calendar c = Calendar.getInstance();
		String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so month index 2 is shown as 3, giving text such as "5 - 3
		// - " plus the year; clickQueryListMed parses this same format back.
		String month = Integer.toString(c.get(Calendar.MONTH)+1);
		String year = Integer.toString(c.get(Calendar.YEAR));
		String dataModificata=day+" - "+month+" - "+year;
		dataListMed.setText(dataModificata);

		Button query_listmed=findViewById(R.id.buttonQueryListaMed);
		query_listmed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickQueryListMed();

			}
		});
		Button query_quantita=findViewById(R.id.buttonQueryQuantita);
		query_quantita.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				clickQueryQuantita();

			}
		});
		backTerapia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing here makes isFinishing true in onDestroy, which lets the interstitial
				// show.
				QueryActivity.this.finish();
			}
		});

		backTerapia1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QueryActivity.this.finish();
			}
		});
		
	    // One-element arrays because a local captured by the anonymous listener must be
	    // effectively final, while its contents can still be written.
	    final int[] mYear = new int[1];
	    final int[] mMonth= new int[1];
	    final int[] mDay= new int[1];
		
		dataListMed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		        // The picker always opens on today, not on the date the button currently shows.
		        final Calendar c = Calendar.getInstance();
		        mYear[0] = c.get(Calendar.YEAR);
		        mMonth[0]=c.get(Calendar.MONTH);
		        mDay[0]=c.get(Calendar.DAY_OF_MONTH);


		        DatePickerDialog dpd = new DatePickerDialog(QueryActivity.this,
		                new DatePickerDialog.OnDateSetListener() {

		                    @Override
		                    public void onDateSet(DatePicker view, int year,
		                            int monthOfYear, int dayOfMonth) {
								// Same "d - m - yyyy" layout as onCreate, with the zero-based
								// month raised by one.
								dataListMed.setText(dayOfMonth + " - "
										+ (monthOfYear + 1)
										+ " - " + year);


		                    }
		                }, mYear[0],mMonth[0], mDay[0]);
		        dpd.show();
		        
			}
		});
	}
	/**
	 * Builds the stock list: reads the limit, walks every row of medicinaliTable, keeps those
	 * below the limit and of the chosen unit, and shows them in the share dialog. If the table has
	 * no rows, no dialog appears.
	 */
	private void clickQueryQuantita() {
		Float quantitaLimite = 0f;
		// An empty field, or one that is no number such as ".", shows a warning but does not
		// return, so the query still runs with a limit of 0.
		if(editQueryQuantita.length()!=0){
			try {
				quantitaLimite=Float.valueOf(editQueryQuantita.getEditableText().toString());
			} catch (NumberFormatException e) {
				displayDialog(R.string.MsgCampiVuoti);
			}
		}
		else {
			displayDialog(R.string.MsgCampiVuoti);
		}
		// Id 0 means all units; id n keeps rows whose unit code in column 5 is n-1, e.g. id 3
		// keeps code 2.
		long posizioneUnita=queryUnita_spn.getSelectedItemId();
		// Singular names, plural names and title labels, each indexed by unit code.
		String[] unitaMisura_array_p = getResources().getStringArray(R.array.unitaDiMisuraP);
		String[] unitaMisura_array = getResources().getStringArray(R.array.unitaDiMisura);
		String[] unitaMisuraDomanda = getResources().getStringArray(R.array.unitaDiMisuraDomanda);

		MedicinaliDBHelper medicinaliDBHelper = new MedicinaliDBHelper(this);
		SQLiteDatabase db= medicinaliDBHelper.getReadableDatabase();		
		// All columns, sorted by quantita so the list runs from the smallest stock upward.
		cursorMedicinali = db.query("medicinaliTable", null, null, null, null, null, "quantita");
		if(cursorMedicinali.getCount()>0) {

			medicinaliList = new ArrayList<String>();
			int lunghezzaLista=cursorMedicinali.getCount();
			for(int j=0;j<lunghezzaLista;j++){
				// The cursor starts before the first row, and the loop runs getCount times, so
				// each row is visited exactly once.
				cursorMedicinali.moveToNext();
				// Strict comparison: with limit 10 a row holding 10 is left out and one holding
				// 9.5 is kept.
				if(cursorMedicinali.getFloat(3)<quantitaLimite) {
					if(posizioneUnita==0 || posizioneUnita-1==cursorMedicinali.getInt(5)) {
						// A quantity of exactly 1 takes the singular unit name; any other amount,
						// such as 3 or 0.5, takes the plural entry for the same code.
						if(cursorMedicinali.getFloat(3)==1) {
							// Entries are "name> quantity unit"; the split below takes the name as
							// everything before the first '>'.
							medicinaliList.add(cursorMedicinali.getString(1) + "> " +
									cursorMedicinali.getString(3) + " " +
									unitaMisura_array[cursorMedicinali.getInt(5)]);
						}
						else {
							medicinaliList.add(cursorMedicinali.getString(1) + "> " +
									cursorMedicinali.getString(3) + " " +
									unitaMisura_array_p[cursorMedicinali.getInt(5)]);
						}
					}
				}
			}

			List<rowcustomClass> rowListItem = new LinkedList<rowcustomClass>();
			for(int j=0;j<medicinaliList.size();j++) {
				// Example: "abc> 4 unit" becomes name " abc" and detail " 4 unit". An entry with
				// no '>' would make substring(0, -1) throw.
				int posizione=medicinaliList.get(j).indexOf(">");
				rowListItem.add(new rowcustomClass(" "+medicinaliList.get(j).substring(0, posizione), medicinaliList.get(j).substring(posizione+1)));

			}

			CustomAdapter listaMedicinali_arrayAdapter = new CustomAdapter(this,R.layout.rowcustom,rowListItem);
			String unitaScelta;
			// Title unit: id 0 uses the question label at index 0; otherwise the singular or
			// plural rule is judged on the limit, so limit 1 gives the singular name.
			if(posizioneUnita==0) {
				unitaScelta=unitaMisuraDomanda[(int) posizioneUnita];
			}
			else if(quantitaLimite==1){
				unitaScelta=unitaMisura_array[(int) posizioneUnita-1];
			}
			else {
				unitaScelta=unitaMisura_array_p[(int) posizioneUnita-1];
			}

			// The limit is a Float, so 999 appears in the title as "999.0". "RichiestaRicetta"
			// makes the share text use the header and closing from CampiCondividi.
			showAlertDialog(listaMedicinali_arrayAdapter, getString(R.string.QueryQuantita)+" "+quantitaLimite+" "+unitaScelta,"RichiestaRicetta");

		}
		// Reached whether or not rows were found; the adapter rows hold strings already read, so
		// closing here does not empty the shown list.
		cursorMedicinali.close();
		db.close();
	}
	/**
	 * Lists what isAlarm reports for the date on the button and shows it in the share dialog;
	 * every entry isAlarm adds must contain '>' for the split below.
	 */
	private void clickQueryListMed() {
		String data;
		final String[] stringaTerapia;
		stringaTerapia = new String[] { "sa", "sal", "00 - 00 - 0000","0","","" };
		int[] vettData=new int[3];
		Calendar c = Calendar.getInstance();

		data = dataListMed.getText()+"";
		// vettData is read as day, month as displayed (1-based, hence the -1 below) and year; the
		// time of day stays the current one.
		getFieldDate(data,vettData);
		c.set(Calendar.DAY_OF_MONTH, vettData[0]);
		c.set(Calendar.MONTH,vettData[1]-1);
		c.set(Calendar.YEAR,vettData[2]);
		List<String> medicinaliList=new ArrayList<String>();
		isAlarm(stringaTerapia,false,medicinaliList,c,false);

		List<rowcustomClass> rowListItem = new LinkedList<rowcustomClass>();
		for(int j=0;j<medicinaliList.size();j++) {
			int posizione=medicinaliList.get(j).indexOf(">");
			rowListItem.add(new rowcustomClass(" "+medicinaliList.get(j).substring(0, posizione), medicinaliList.get(j).substring(posizione+1)));

		}
		CustomAdapter listaMedicinali_arrayAdapter = new CustomAdapter(this,R.layout.rowcustom,rowListItem);

		// "MedicinaliGiorno" makes the share body the dialog title followed by the selected names.
		showAlertDialog(listaMedicinali_arrayAdapter,getString(R.string.ListaMedicinali)+" "+ 
				dataListMed.getText(),"MedicinaliGiorno");

	}
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop(); // Always call the superclass method first

	}

	/**
	 * show() does not block, so the caller keeps running while the warning is up;
	 * setCancelable(false) means only the close button dismisses it.
	 */
	public void displayDialog(int messaggio) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Warning); // Salva titolo alert
		alert.setMessage(messaggio); // Salva messaggio

		// Metodo su bottone positivo
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {	    
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); // Chiudi il messaggio.
			}
		});
		alert.show(); // Mostra finestra
	}

	/**
	 * Shows the rows in a ListView inside a dialog with a custom title. Taps toggle positions in
	 * indexListView and pass the vector to the adapter through selezione. The share button joins
	 * the selected names into the message.
	 */
	private void showAlertDialog(CustomAdapter arrayAdapter,String titleDialog,final String tipoDomanda) {
		// One-element array so the click listener can write its result.
		final int[] posTrovato = new int[1];
		
	    // Starts each dialog with nothing selected, since the vector outlives earlier dialogs.
	    indexListView.clear();
		ListView modeList = new ListView(this);
		modeList.setAdapter(arrayAdapter);
		
		
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// indexOf boxes position to Integer and compares with equals, returning the
				// entry's index or -1.
				posTrovato[0] = indexListView.indexOf(position);

				// Toggle the selection of the tapped row
				if (posTrovato[0] == -1) {
					indexListView.add(position);
	                arrayAdapter.selezione(indexListView);
	                arrayAdapter.notifyDataSetChanged();
				} else {
					// remove(int) removes by index, and posTrovato holds the index found above, so
					// the tapped position is the entry removed.
					indexListView.remove(posTrovato[0]);
					arrayAdapter.selezione(indexListView);
	                arrayAdapter.notifyDataSetChanged();
				}

			}
		});
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this,R.style.ProvaSa);
		// Creare il titolo dell'alert di selezione
		View customTitleDialog = ((LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_custom, null);
		TextView dialogText = customTitleDialog.findViewById(R.id.titleName);
		dialogText.setText(titleDialog+"\n"+getResources().getText(R.string.SelezionaCondividi));
		alertBox.setCustomTitle(customTitleDialog);
		alertBox.setView(modeList);

		// A null listener means cancel only dismisses the dialog.
		alertBox.setNegativeButton(R.string.Annulla, null);

		alertBox.setNeutralButton(R.string.Condividi, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg1, int arg2) {
				String nomeOrario;
				Iterator<Integer> iteratore;
				iteratore=indexListView.iterator();
				String tag="";
                // With no selection, tag stays empty and the share still goes ahead.
                if(!indexListView.isEmpty()) {
                    int i=0;
					nomeOrario=new String();
                    // Names are joined with commas in tap order, with a newline before the 1st,
                    // 3rd, 5th… name, so two names per line. Example: a, b, c gives "\na,b,\nc,"
                    // and the trailing comma is then dropped.
                    while(iteratore.hasNext()) {
						if(i%2==0) {
							nomeOrario=nomeOrario+"\n";
						}

                        i++;
						// An Integer's hashCode is its int value, so this is the selected row
						// position.
						nomeOrario+=arrayAdapter.getItem(iteratore.next().hashCode()).getNomeMedicinale()+",";
                    }
					tag=nomeOrario.substring(0,nomeOrario.length()-1);
                }
				// Fields are read by campo ordinal, so the enum order must match the layout of the
				// array CampiCondividi returns.
				String[] paziente=CampiCondividi();
				// EXTRA_EMAIL and EXTRA_CC take String arrays, hence the one-element arrays.
				String[] to={paziente[campo.FieldTO.ordinal()]};
				String[] cc={paziente[campo.FieldCC.ordinal()]};
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				// Intento implicito per passare i parametri della mail(a,cc,oggetto,body)
				emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
				emailIntent.putExtra(Intent.EXTRA_CC, cc);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, paziente[campo.FieldSubject.ordinal()]);
				if(tipoDomanda.equals("RichiestaRicetta")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT,paziente[campo.MsgIntestazione.ordinal()]+"\n"+tag+
						"\n\n"+paziente[campo.MsgSaluti.ordinal()]);
				}
				else {
					emailIntent.putExtra(Intent.EXTRA_TEXT,titleDialog+"\n"+tag+"\n");
				}
				// Keys other than the standard extras are read only by apps that look for them.
				// "jid" joins the internal prefix and number, strips separators such as spaces and
				// dashes, and appends the "@s.whatsapp.net" domain.
				emailIntent.putExtra("address", paziente[campo.TelSms.ordinal()]);
				String numero= PhoneNumberUtils.stripSeparators(
						paziente[campo.PrefInterna.ordinal()]+paziente[campo.TelWhatsApp.ordinal()])+"@s.whatsapp.net";
				emailIntent.putExtra("jid",numero );
				emailIntent.setType("text/plain");
				Resources res = getResources();
				CharSequence	tCondividi=res.getText(R.string.Condividi);

				// The chooser lets the user pick any app that handles a text/plain ACTION_SEND.
				startActivity(Intent.createChooser(emailIntent,tCondividi));

			}
		});

		// Showing the dialog creates its buttons; getButton below returns them only after this.
		AlertDialog dialog2 = alertBox.show();
		dialog2.show(); // Mostra finestra

		// Prendere il riferimento che intercetta il bottone premuto
		Button neutralButton = dialog2.getButton(DialogInterface.BUTTON_NEUTRAL);
		Button negativeButton = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
		// Styling and animation are skipped if either button is absent.
		if(neutralButton==null || negativeButton==null) return;
		neutralButton.setTextColor(Color.RED);
		negativeButton.setTextColor(Color.BLACK);
		// animbounce is loaded for each dialog, given MyInterpolator, and played on the share
		// button.
		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animbounce);
		MyInterpolator interpolator = new MyInterpolator(.2, 20); 
		anim.setInterpolator(interpolator);
		neutralButton.startAnimation(anim);
	}
	/**
	 * Ordinals index the array from CampiCondividi: TelSms is 0, FieldTO 3 and MsgSaluti 7, so
	 * inserting or reordering constants shifts every field read.
	 */
	public enum campo{
		TelSms, PrefInterna, TelWhatsApp,FieldTO,FieldCC,FieldSubject,MsgIntestazione,MsgSaluti
	}
	/**
	 * An inner class, so it can reach dataListMed and tastoClick. It opens a picker on today and
	 * writes the chosen date only when tastoClick matches the date button.
	 */
	@SuppressLint("ValidFragment")
	public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it

			return new DatePickerDialog(getActivity(), this, year, month, day);

		}


		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker reports zero-based months; this makes the text match the format written
			// in onCreate.
			monthOfYear++;
			Log.d("id:", view.getId() + "");
			if (tastoClick == R.id.DataListMed) {
				dataListMed.setText(dayOfMonth + " - "
						+ (monthOfYear)
						+ " - " + year);
			}
		}
	}
	/**
	 * Shows a multi-choice dialog over fourteen fixed labels with the first checked at start.
	 * selected must have the same length as options.
	 */
	public void prova(){

		final String[] options = {"prova","prova1","prova2","prova3","prova4","prova5","prova6",
				"prova7","prova8","prova9","prova10","prova11","prova12","prova13"};
		boolean[] selected={true,false,false,false,false,false,false,false,false,false,false,false,false,false};
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View customTitleDialog = ((LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_custom, null);
		TextView dialogText = customTitleDialog.findViewById(R.id.titleName);
		dialogText.setText("query\n" + getResources().getText(R.string.SelezionaCondividi));
		dialog.setCustomTitle(customTitleDialog);

		dialog.setMultiChoiceItems(options, selected, new DialogInterface.OnMultiChoiceClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				String item=options[which];
			}
		});
		AlertDialog alertDia=dialog.create();
		alertDia.show();
	}
	/**
	 * Builds the same title, share button and share text as showAlertDialog, but its rows are
	 * thirteen fixed labels in a multi-choice list. Checks add or remove the row index in
	 * indexListView, and arrayAdapter is used only to turn those indices into names when sharing.
	 */
	private void showAlertDialogNew(CustomAdapter arrayAdapter,String titleDialog,String tipoDomanda) 

	{
		
		indexListView.clear();
		ListView modeList = new ListView(this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.ProvaSa);
		// Creare il titolo dell'alert di selezione

		View customTitleDialog = ((LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_custom, null);
		TextView dialogText = customTitleDialog.findViewById(R.id.titleName);
		dialogText.setText(titleDialog+"\n"+getResources().getText(R.string.SelezionaCondividi));
		dialog.setCustomTitle(customTitleDialog);
		dialog.setView(modeList);

		List<String> list = new ArrayList<String>();
		list.add("prova\n6 capsule");
		list.add("prova1");
		list.add("prova2");
		list.add("prova3");
		list.add("prova4");
		list.add("prova5");
		list.add("prova6");
		list.add("prova7");
		list.add("prova8");
		list.add("prova9");
		list.add("prova10");
		list.add("prova11");
		list.add("prova12");
		final String[] finalOptions = list.toArray(new String[list.size()]);
		// Thirteen flags, one per entry in finalOptions, all unchecked at start.
		boolean[] selected={false,false,false,false,false,false,false,false,false,false,false,false,false};
		dialog.setMultiChoiceItems(finalOptions, selected, new DialogInterface.OnMultiChoiceClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				Toast.makeText(getApplicationContext(), "item clicked at index " 
						+ which, Toast.LENGTH_SHORT).show();
				String item=finalOptions[which];
				if(isChecked){
					// which is boxed to Integer, so the vector stores the index itself.
					indexListView.add(which);
				}
				else {
					// Integer.valueOf forces remove(Object), which removes that value rather than
					// the element at index which.
					indexListView.remove(Integer.valueOf(which));
				}
			}
		});
		dialog.setNegativeButton(R.string.Annulla, null);
		dialog.setNeutralButton(R.string.Condividi, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nomeOrario=new String();
				Iterator<Integer> iteratore;
				iteratore=indexListView.iterator();
				boolean emptyList=indexListView.isEmpty();
				String tag="";
				// Same two-names-per-line, comma-joined format as in showAlertDialog, trailing
				// comma dropped.
				if(emptyList!=true) {
					int i = 0;
					while (iteratore.hasNext()) {
						if(i%2==0) {
							nomeOrario=nomeOrario+"\n";
						}
						i++;
						nomeOrario=nomeOrario+arrayAdapter.getItem(iteratore.next().hashCode()).getNomeMedicinale()+",";
					}

					tag=nomeOrario.substring(0,nomeOrario.length()-1);
				}
				// Recipients, subject and phone extras come from the same campo-indexed fields as
				// in showAlertDialog.
				String[] paziente=CampiCondividi();
				String[] to={paziente[campo.FieldTO.ordinal()]};
				String[] cc={paziente[campo.FieldCC.ordinal()]};
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				// Intento implicito per passare i parametri della mail(a,cc,oggetto,body)
				emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
				emailIntent.putExtra(Intent.EXTRA_CC, cc);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, paziente[campo.FieldSubject.ordinal()]);
				if(tipoDomanda.equals("RichiestaRicetta")) {
					emailIntent.putExtra(Intent.EXTRA_TEXT,paziente[campo.MsgIntestazione.ordinal()]+"\n"+tag+
						"\n\n"+paziente[campo.MsgSaluti.ordinal()]);
				}
				else {
					emailIntent.putExtra(Intent.EXTRA_TEXT,titleDialog+"\n"+tag+"\n");
				}
				emailIntent.putExtra("address", paziente[campo.TelSms.ordinal()]);
				String numero= PhoneNumberUtils.stripSeparators(
						paziente[campo.PrefInterna.ordinal()]+paziente[campo.TelWhatsApp.ordinal()])+"@s.whatsapp.net";
				emailIntent.putExtra("jid",numero );
				emailIntent.setType("text/plain");
				Resources res = getResources();
				CharSequence	tCondividi=res.getText(R.string.Condividi);

				startActivity(Intent.createChooser(emailIntent,tCondividi));

			}
		});
		dialog.setItems(finalOptions, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), finalOptions[which], Toast.LENGTH_SHORT).show();

			}
		});
		// The dialog must be showing before getButton returns its buttons.
		AlertDialog dialog2 = dialog.show();
		dialog2.show(); // Mostra finestra

		// Prendere il riferimento che intercetta il bottone premuto
		Button neutralButton = dialog2.getButton(DialogInterface.BUTTON_NEUTRAL);
		Button negativeButton = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
		// As in showAlertDialog, the styling and bounce run only when both buttons exist.
		if(neutralButton==null || negativeButton==null) return;
		neutralButton.setTextColor(Color.RED);
		negativeButton.setTextColor(Color.BLACK);
		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animbounce);
		MyInterpolator interpolator = new MyInterpolator(.2, 20); 
		anim.setInterpolator(interpolator);
		neutralButton.startAnimation(anim);

	}

}

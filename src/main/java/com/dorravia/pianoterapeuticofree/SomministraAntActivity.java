/*
 * Runs the screen that records one scheduled dose of a medicine. onCreate gets a list of entries
 * from the inherited isAlarm, parses the first entry into nomeMedicinale, dose, unita, orario and
 * today's date in data, and shows them in the form; with no entry the Take and DontTake buttons
 * are disabled. startService lowers the medicine's stock in medicinaliTable, then marks the
 * therapy row with today's date, the taken text and a reset postpone time, and opens a refill
 * dialog when stock reaches its threshold. stopService writes the same therapy fields with the
 * not-taken text, and postponiService just closes. Every therapy-table read or write finds its row
 * through searchRecordTerapia using the fields set in onCreate, so they must hold a parsed entry
 * before any of these methods runs.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends Utility, from which it takes isAlarm and checkAndResetPosponi, and overrides the two
 * writeFieldDB helpers; the String fields below are the shared state that every database method
 * reads.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SomministraAntActivity extends Utility {
    private AdView mAdView;

    /**
     * Activity reference used as the context of the AlertDialog built in requestSendSms.
     */
    Context context;

    private TextView TextViewNomeMed;
    private TextView TextAlarm;
    private EditText editNomeMed;
    private EditText editDose;
    private EditText editUnita;
    private EditText editOrario;
    private CheckBox editQuantitaMezzo;
    private CheckBox editQuantitaQuarto;
    private Button ButtonTitolo;
    private Button ButtonDontTake;
    private Button ButtonPostPoni;
    private Button ButtonTake;

    private Animation anim = null;

    private Cursor cursorMedicinali;

    private String nomeMedicinale, orario, data, dose, unita;

    /**
     * Stock left after the last Take, kept so onRequestPermissionsResult can show the same refill
     * warning again.
     */
    private float val = 0 ;

    private int startStopPospOnstop = 3; //0=start 1=stop 2=Posponi  3=recoveryOnPause

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private  final static int ID_RICHIESTA_PERMISSION =100;

    private String[] selectionArgs = {"ff", "13 : 19"};
    /**
     * Medicine lookup by name; startService reads column 3 as the quantity in hand and column 4 as
     * the level at or below which the refill warning opens.
     */
    private String query =  "SELECT * FROM medicinaliTable WHERE nome = ? ORDER BY _id ASC";
    /**
     * Therapy lookup by name and scheduled time; ora is bound as minutes since midnight, as
     * computed in searchRecordTerapia.
     */
    private String queryTerapia =  "SELECT * FROM terapiaTable WHERE nome = ? AND ora = ? ORDER BY _id ASC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm);
        context = this;

        ButtonPostPoni=findViewById(R.id.PostPoni);
        ButtonPostPoni.setBackgroundResource(R.drawable.backicon);
        ButtonPostPoni.setText("");

        ButtonTitolo=findViewById(R.id.Titolo);
        ButtonTitolo.setText(getText(R.string.SommAnti));

        String stringaTerapia[] = {"sa", "sal", "00 - 00 - 0000", "0", "", ""};
        List<String> lista = new ArrayList<String>();
        Calendar calendarGiorno = Calendar.getInstance();
        // isAlarm, inherited from Utility, fills lista; each entry is read below as a name, then
        // '>', then space-separated fields.
        isAlarm(stringaTerapia, false, lista, calendarGiorno, false);

        List<rowcustomClass> rowItems = new LinkedList<rowcustomClass>();
        for (int i = 0; i < lista.size(); i++) {
            // An entry without '>' makes indexOf return -1 and substring throw.
            int posizionePunto = lista.get(i).indexOf(">");
            rowcustomClass item = new rowcustomClass(" " + lista.get(i).substring(0, posizionePunto), lista.get(i).substring(posizionePunto + 1));
            rowItems.add(item);
        }

        int numeroRecord=lista.size();

        // Only the first entry of lista fills the form.
        if  (numeroRecord != 0 ) {

            int posizionePunto = lista.get(0).indexOf(">");
            // For the entry "Name>x 1.5 mg 9 : 05" the steps below give nomeMedicinale "Name",
            // dose "1.5", unita "mg" and orario "9 : 05"; each step searches for the next space
            // after the previous one, so an entry with fewer than five spaces after '>' makes
            // indexOf return -1 and substring throw.
            nomeMedicinale=lista.get(0).substring(0, posizionePunto);

            int posizioneSpazio = lista.get(0).indexOf(" ",posizionePunto + 1);
            dose=lista.get(0).substring(posizionePunto + 1, posizioneSpazio);

            int posizioneSpazio2 = lista.get(0).indexOf(" ",posizioneSpazio + 1);
            // The dose is the second token, so the first token read into dose above is replaced
            // here.
            dose=lista.get(0).substring(posizioneSpazio + 1, posizioneSpazio2);

            int posizioneSpazio3 = lista.get(0).indexOf(" ",posizioneSpazio2 + 1);
            unita = lista.get(0).substring(posizioneSpazio2 + 1, posizioneSpazio3);

            int posizioneSpazio4 = lista.get(0).indexOf(" ",posizioneSpazio3 + 1);
            int posizioneSpazio5 = lista.get(0).indexOf(" ",posizioneSpazio4 + 1);
            // Ends two characters after the fifth space, so minutes must be two digits. For
            // example, "... 9 : 05 ..." gives orario = "9 : 05".
            orario = lista.get(0).substring(posizioneSpazio3 + 1, posizioneSpazio5 + 3);
            // Day, month and year joined with " - " and no zero padding; Calendar.MONTH counts
            // from 0, hence the + 1, so the ninth of March gives "9 - 3 - " followed by the year.
            // updateDataUltimoAlarm stores this string.
            data = "" + (calendarGiorno.get(Calendar.DAY_OF_MONTH)) + " - " + (calendarGiorno.get(Calendar.MONTH) + 1) + " - " + calendarGiorno.get(Calendar.YEAR);

            editNomeMed = findViewById(R.id.EditNomeMedAla);
            editNomeMed.setText(nomeMedicinale);

            editOrario = findViewById(R.id.EditOrarioAla);
            editOrario.setText(orario);

            editDose = findViewById(R.id.EditDoseAla);

            editUnita = findViewById(R.id.EditUnita);
            editUnita.setText(unita);

            editQuantitaMezzo = findViewById(R.id.EditQuantitaMezzo);
            editQuantitaQuarto = findViewById(R.id.EditQuantitaQuarto);

            // The dose is split into a whole part shown in editDose and a fraction shown by the
            // two check boxes: "1.75" gives floor 1 and decimali 75, so half and quarter are both
            // checked; any other fraction than .25, .50 or .75 checks neither. A dose that is not
            // a number makes Float.valueOf throw.
            float valore = Float.valueOf(dose);
            int floor = (int) valore;
            int decimali = (int) (100.0F * (valore - floor));
            editDose.setText("" + floor);

            switch (decimali) {
                case 1:
                    break;
                case 25:
                    editQuantitaQuarto.setChecked(true);
                    break;
                case 50:
                    editQuantitaMezzo.setChecked(true);
                    break;
                // 75 checks both boxes, half plus quarter, then falls into default, which does
                // nothing more.
                case 75:
                    editQuantitaMezzo.setChecked(true);
                    editQuantitaQuarto.setChecked(true);
                default:
                    break;
            }

        } else {
            // With no entry the edit fields are never looked up, and each of the five fields holds a
            // single space; disabling Take and DontTake keeps the handlers below from parsing them.
            ButtonDontTake=findViewById(R.id.DontTake);
            // Only these two buttons are looked up in this branch; the edit fields keep their
            // layout values.
            ButtonDontTake.setEnabled(false);

            ButtonTake=findViewById(R.id.Take);
            ButtonTake.setEnabled(false);

            nomeMedicinale = " ";
            orario = " ";
            data = " ";
            dose = " ";
            unita = " ";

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the dose as taken, lowering the stored quantity by the parsed dose but never below
     * 0.
     */
    public void startService(View view) throws InterruptedException {

        MedicinaliDBHelper medicinaliHelper = new MedicinaliDBHelper(this);
        SQLiteDatabase dbMedicinali = medicinaliHelper.getWritableDatabase();
        String selectionArgs2[] = { nomeMedicinale };
        Log.d("selectionArgsal ", "" + selectionArgs2[0]);
        // At least one medicinaliTable row named nomeMedicinale must exist; otherwise moveToNext
        // leaves no current row and getFloat throws.
        cursorMedicinali = dbMedicinali.rawQuery(query, selectionArgs2);
        cursorMedicinali.moveToNext();
        Log.d("countALARM ", "" + cursorMedicinali.getCount());
        Log.d("quantita..: ", "" + cursorMedicinali.getFloat(3));
        // Example: quantity 10 and dose "1.5" give val 8.5; a quantity of 1 with the same dose
        // would give -0.5, stored as 0.
        val = cursorMedicinali.getFloat(3) - Float.valueOf(dose);
        if (val < 0) val=0;

        // The update is keyed on the _id in column 0 of the row the cursor is on.
        writeFieldDBFloat("medicinaliTable", "quantita", val, dbMedicinali, cursorMedicinali);
        dbMedicinali.close();

        startStopPospOnstop = 0;

        // Each of these three calls reopens the therapy database and finds the row again;
        // putOraPostponi("Init") puts oraPostponi back to the scheduled ora.
        updateDataUltimoAlarm();
        updateMedicinalePreso(getString(R.string.Preso));
        putOraPostponi("Init");

        // With 8.5 left and 10 in column 4 the dialog opens; it calls finish() itself, so finish()
        // runs here only when stock is above the threshold.
        if (val <= cursorMedicinali.getInt(4)) {
            requestSendSms(val);
        }
        else { finish(); }
        cursorMedicinali.close();

    }

    /**
     * Records the dose as not taken: writes today's date, the NonPreso text and the reset postpone
     * time, leaving the medicine quantity unchanged.
     */
    public void stopService(View view) throws InterruptedException {


        updateDataUltimoAlarm();
        updateMedicinalePreso(getString(R.string.NonPreso));
        putOraPostponi("Init");
        startStopPospOnstop = 1;
        finish();

    }

    /**
     * No database field is written here; the screen just closes.
     */
    public void postponiService(View view) throws InterruptedException {

        startStopPospOnstop = 2;
        finish();

    }


    @Override
    public void writeFieldDBFloat(String nomeTabella, String nomeColonna, float valore, SQLiteDatabase db, Cursor cursor) {
        //------scrive il valore nella colonna nomeColonna del record corrente:
        ContentValues cv = new ContentValues(); //creo un Tipo di variabile che lavora bene con il DB
        cv.put(nomeColonna, valore);           //preparo all'invio al DB
        db.update(nomeTabella, cv, "_id = ?", new String[]{"" + cursor.getInt(0)});   //update!!! sul DB inserisco al posto giusto il nuovo valore
    }


    @Override
    public void writeFieldDBString(String nomeTabella, String nomeColonna, String valore, SQLiteDatabase db, Cursor cursor) {
        ContentValues cv = new ContentValues();
        cv.put(nomeColonna, valore);
        db.update(nomeTabella, cv, "_id = ?", new String[]{"" + cursor.getInt(0)});
    }

    /**
     * Finds the therapy row for nomeMedicinale at the time in orario, with the time converted to
     * minutes since midnight as stored in ora.
     */
    public Cursor searchRecordTerapia(SQLiteDatabase db) {
        int posizioneDue_punti = orario.indexOf(":", 0);
        int dimens= orario.length();
        // Example: orario "9 : 05" has its colon at index 2; the hour is the text before the space
        // preceding the colon, "9", and the minutes are the last two characters, "05", so ora is 9
        // * 60 + 5 = 545.
        int oraTermineFM = Integer.valueOf(orario.substring(0, posizioneDue_punti - 1)) * 60 + Integer.valueOf(orario.substring( dimens - 2, dimens));


        String selectionArgsTerapia[] = { nomeMedicinale, String.valueOf(oraTermineFM) };

        Log.d("postponiService-dato1 ", "|" + selectionArgsTerapia[0] + "|");
        Log.d("postponiService--dato2 ", "|" + selectionArgsTerapia[1] + "|");

        Cursor cursor = db.rawQuery(queryTerapia, selectionArgsTerapia);
        // Callers read and write through this cursor without checking the move, so when no row
        // matches it stays past the end and their first column read throws.
        cursor.moveToNext();

        Log.d("pponiServic-countALARM ", "" + cursor.getCount());

        return cursor;
    }

    /**
     * Stores today's date (data) as the therapy row's dataUltimoAlarm.
     */
    public void updateDataUltimoAlarm(){
        TerapiaDBHelper terapiaHelper = new TerapiaDBHelper(this);
        SQLiteDatabase dbTerapia = terapiaHelper.getWritableDatabase();
        Cursor curTerapia = searchRecordTerapia(dbTerapia);

        writeFieldDBString("terapiaTable", "dataUltimoAlarm", data, dbTerapia, curTerapia);

        // Column 3 of terapiaTable is ora.
        Log.d("curTerapia-ora ", "|" + curTerapia.getInt(3) + "|");

        curTerapia.close();
        dbTerapia.close();
    }


    /**
     * Calls checkAndResetPosponi from Utility, then starts TerapiaServiceA with the
     * start-foreground action and closes the screen.
     */
    public void startNotifica() throws InterruptedException {

        checkAndResetPosponi();

        Intent notificationIntent = new Intent(this, TerapiaServiceA.class);
        notificationIntent.setAction("com.nkdroid.alertdialog.action.startforeground");

        // From Android O on, startForegroundService is used, which requires the started service to
        // call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notificationIntent);
        } else {
            startService(notificationIntent);
        }

        finish();

    }


    /**
     * Sets the therapy row's oraPostponi, in minutes since midnight.
     */
    public void putOraPostponi (String param) {
        TerapiaDBHelper terapiaHelper = new TerapiaDBHelper(this);
        SQLiteDatabase dbTerapia = terapiaHelper.getWritableDatabase();
        Cursor curTerapia = searchRecordTerapia(dbTerapia);

        int oraPospTerapia;
        if (param.equals("Init")) {
            // "Init" copies the scheduled ora from column 3.
            oraPospTerapia = curTerapia.getInt(3);
        } else {
            Calendar calendar = Calendar.getInstance();
            int oraAdesso = calendar.get(Calendar.HOUR_OF_DAY);
            int minutiAdesso = calendar.get(Calendar.MINUTE);
            int oraAdessoconMinuti = oraAdesso * 60 + minutiAdesso;

            // Any other param adds the postpone minutes parsed from column 7 (postponi) to the
            // current time; a non-numeric postponi makes parseInt throw.
            int oraTermine = oraAdessoconMinuti + Integer.parseInt(curTerapia.getString(7));

            // Capped at 1439, the last minute of the day: at 23:50 (1430) with postponi "15" the
            // target 1445 becomes 1439, which isFineGiornata then reports.
            if (oraTermine <= 1439) oraPospTerapia = oraTermine;
            else oraPospTerapia = 1439;
        }
        Log.d("*********minTarget..: ", "" + oraPospTerapia);

        // The int is widened to float by writeFieldDBFloat's parameter.
        writeFieldDBFloat("terapiaTable", "oraPostponi", oraPospTerapia, dbTerapia, curTerapia);

        curTerapia.close();
        dbTerapia.close();

    }

    /**
     * Shows the remaining quantity in a toast, then in a dialog whose extra text depends on
     * MedicoPrimoGiornoUtile.
     */
    public void requestSendSms(Float quantitaRimas) {

        startStopPospOnstop = 3;
        String avviso = nomeMedicinale + " (" + unita + ") : " + getString(R.string.QuantiRimast) + " " + Float.toString(quantitaRimas) + ".\n";
        Toast.makeText(this, "|" + avviso + "|", Toast.LENGTH_LONG).show();

        int indexGiorni = MedicoPrimoGiornoUtile();
        String avvisoAggiuntivo = "";
        String[] giorniDellaSettimana = getResources().getStringArray(R.array.giorniDellaSettimana);

        // -1 means medicoTable is empty, so only the refill text is added. A value from 1 to 7 is
        // a Calendar weekday, read from the array at index - 1, so Calendar.SUNDAY (1) is index 0.
        // A value of 10 or more is a weekday times 10 and gets the Prossimo prefix; for example,
        // 40 reads index 3.
        if (indexGiorni == -1) {
            avvisoAggiuntivo = avviso + "\n" + getString(R.string.Rifornimento);
        }
        else if (indexGiorni < 10) {
            String messGiorno = giorniDellaSettimana[indexGiorni - 1];
            avvisoAggiuntivo = avviso + messGiorno + " " + getString(R.string.DisponibilitaMedico) + "\n" + getString(R.string.Rifornimento);
        }
        else {
            String messGiorno = getString(R.string.Prossimo) + " " + giorniDellaSettimana[(indexGiorni / 10) - 1];
            avvisoAggiuntivo = avviso + messGiorno + " " + getString(R.string.DisponibilitaMedico) + "\n" + getString(R.string.Rifornimento);
        }

        AlertDialog.Builder messaggioAlertDialog = new AlertDialog.Builder(context);
        messaggioAlertDialog.setTitle(R.string.ProvRif);
        messaggioAlertDialog.setMessage(avvisoAggiuntivo);
        // Back does not dismiss it; only the Annulla button closes the dialog and the activity.
        messaggioAlertDialog.setCancelable(false);
        messaggioAlertDialog.setNegativeButton(R.string.Annulla, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        messaggioAlertDialog.show();
    }

    /**
     * Finds the first day, starting today, on which the first medicoTable row marks the doctor
     * available. Each weekday uses a block of columns from base b (Monday 1, Tuesday 8, up to
     * Saturday 36 and Sunday 43): b is the open flag, and for today the current minute must not
     * exceed column b + 5 when b + 4 or b + 5 is non-zero, else column b + 2. Any later day counts
     * as soon as its flag is non-zero.
     */
    public int MedicoPrimoGiornoUtile() {
        TerapiaDBHelper terapiaHelper = new TerapiaDBHelper(this);
        SQLiteDatabase dbTerapia = terapiaHelper.getWritableDatabase();

        Calendar calendar = Calendar.getInstance();
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);

        MedicoDBHelper medicoHelper = new MedicoDBHelper(this);
        SQLiteDatabase dbMedico = medicoHelper.getReadableDatabase();
        Cursor curMedico = dbMedico.query("medicoTable", null,null, null, null, null, null);

        // Returned unchanged when medicoTable has no rows.
        int indexGiorni = -1;  //se nullo


        boolean trovato = false;
        if (curMedico.getCount() >= 1) {

            Calendar adesso = Calendar.getInstance();
            int oraOdierna = adesso.get(Calendar.HOUR_OF_DAY) * 60 + adesso.get(Calendar.MINUTE);

            // Only the first row of medicoTable is read.
            curMedico.moveToFirst();
            indexGiorni = dayWeek;

            // indexGiorni starts at dayWeek and wraps from 7 to 1, so it always matches one of the
            // seven cases.
            while (trovato == false) {
                switch (indexGiorni) {
                    case Calendar.SUNDAY: //domenica
                        if (curMedico.getInt(43) == 0) trovato = false;
                        else {
                            // The time limit applies only when the day checked is today; every
                            // case below follows this same pattern with its own columns.
                            if ((dayWeek == Calendar.SUNDAY) && ((curMedico.getInt(47) != 0) || (curMedico.getInt(48) != 0))) {
                                if (oraOdierna > curMedico.getInt(48)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.SUNDAY) {
                                if (oraOdierna > curMedico.getInt(45)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }

                        break;
                    case Calendar.MONDAY: //lunedi
                        if (curMedico.getInt(1) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.MONDAY) && ((curMedico.getInt(5) != 0) || (curMedico.getInt(6) != 0))) {
                                if (oraOdierna > curMedico.getInt(6)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.MONDAY) {
                                if (oraOdierna > curMedico.getInt(3)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }

                        break;
                    case Calendar.TUESDAY: //martedi
                        if (curMedico.getInt(8) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.TUESDAY) && ((curMedico.getInt(12) != 0) || (curMedico.getInt(13) != 0))) {
                                if (oraOdierna > curMedico.getInt(13)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.TUESDAY) {
                                if (oraOdierna > curMedico.getInt(10)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }

                        break;
                    case Calendar.WEDNESDAY: //mercoledi
                        if (curMedico.getInt(15) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.WEDNESDAY) && ((curMedico.getInt(19) != 0) || (curMedico.getInt(20) != 0))) {
                                if (oraOdierna > curMedico.getInt(20)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.WEDNESDAY) {
                                if (oraOdierna > curMedico.getInt(17)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }

                        break;
                    case Calendar.THURSDAY: //giovedi
                        if (curMedico.getInt(22) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.THURSDAY) && ((curMedico.getInt(26) != 0) || (curMedico.getInt(27) != 0))) {
                                if (oraOdierna > curMedico.getInt(27)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.THURSDAY) {
                                if (oraOdierna > curMedico.getInt(24)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }

                        break;
                    case Calendar.FRIDAY: //venerdi
                        if (curMedico.getInt(29) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.FRIDAY) && ((curMedico.getInt(33) != 0) || (curMedico.getInt(34) != 0))) {
                                if (oraOdierna > curMedico.getInt(34)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.FRIDAY) {
                                if (oraOdierna > curMedico.getInt(31)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }
                        break;
                    case Calendar.SATURDAY: //sabato
                        if (curMedico.getInt(36) == 0) trovato = false;
                        else {
                            if ((dayWeek == Calendar.SATURDAY) && ((curMedico.getInt(40) != 0) || (curMedico.getInt(41) != 0))) {
                                if (oraOdierna > curMedico.getInt(41)) trovato = false;
                                else trovato = true;
                            }
                            else if (dayWeek == Calendar.SATURDAY) {
                                if (oraOdierna > curMedico.getInt(38)) trovato = false;
                                else trovato = true;
                            }
                            else trovato = true;
                        }
                        break;
                }
                // Example: today Wednesday (4) past its limit and only Monday flagged: 4, 5, 6 and
                // 7 fail, 7 wraps to 1, Sunday fails, and Monday (2) is returned. Reaching dayWeek
                // again stops the loop, so it ends after at most seven checks.
                if (trovato == false) {
                    indexGiorni++;
                    if (indexGiorni > 7) indexGiorni = 1;
                    if (indexGiorni == dayWeek) {
                        indexGiorni = (indexGiorni * 10); //giro completo della settimana: si torna al giorno corrente della settimana successiva
                        trovato = true;
                    }
                }
            }
        }
        // The cursor and both databases are closed before returning the day value.
        curMedico.close();
        dbMedico.close();
        dbTerapia.close();
        return indexGiorni;

    }

    /**
     * Returns column 1 of the first settingTable row, or "" when the table is empty.
     */
    public String NumeroCellulare() {
        SettingDBHelper settingHelper = new SettingDBHelper(this);
        SQLiteDatabase dbSetting = settingHelper.getReadableDatabase();
        Cursor curSetting = dbSetting.query("settingTable", null,null, null, null, null, null);

        String numeroCellulare = "";
        if (curSetting.getCount() >= 1) {
            curSetting.moveToFirst();
            numeroCellulare = curSetting.getString(1);
        }

        curSetting.close();
        dbSetting.close();
        return numeroCellulare;
    }

    /**
     * Shows testo in a long toast centred vertically, using the custom_toast layout in place of
     * the default toast view.
     */
    public void toastCustom(String testo) {
        //ottengo l'oggetto LayoutInflater
        LayoutInflater inflater = getLayoutInflater();

        // Gonfio il layout dal file XML
        View layout = inflater.inflate(R.layout.custom_toast,
                findViewById(R.id.custom_toast_container));
        // Imposto il layout personalizzato per il toast
        TextView text = layout.findViewById(R.id.text);
        text.setText(testo);

        // Creo il toast
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Writes Messaggio, the Preso or NonPreso text from the handlers, to medicinalePreso of the
     * row found by searchRecordTerapia.
     */
    public void updateMedicinalePreso(String Messaggio) {
        TerapiaDBHelper terapiaHelper = new TerapiaDBHelper(this);
        SQLiteDatabase dbTerapia = terapiaHelper.getWritableDatabase();
        Cursor curTerapia = searchRecordTerapia(dbTerapia);

        writeFieldDBString("terapiaTable", "medicinalePreso", Messaggio, dbTerapia, curTerapia);

        curTerapia.close();
        dbTerapia.close();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case ID_RICHIESTA_PERMISSION:
                // For request code 100 with the first permission granted, the refill warning is
                // shown again for the stored val; a denied or empty result does nothing.
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    requestSendSms(val);
                }
                return;
        }
    }

    /**
     * True when the matched row's oraPostponi (column 18) equals 1439, the cap putOraPostponi
     * writes when a postponement would run past the end of the day.
     */
    public boolean isFineGiornata(){
        TerapiaDBHelper terapiaHelper= new TerapiaDBHelper(this);
        SQLiteDatabase dbTerapia= terapiaHelper.getWritableDatabase();
        Cursor curTerapia= searchRecordTerapia (dbTerapia);

        // A missing row leaves the cursor past the end, so getInt throws.
        boolean check=(curTerapia.getInt(18)==1439);

        curTerapia.close();
        dbTerapia.close();
        return check;

    }





    /**
     * Inflates fragment_main without attaching it, since the fragment manager adds the returned
     * view to container itself.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }



    /**
     * Weekday names in Calendar.DAY_OF_WEEK order starting from Sunday, so ordinal() equals the
     * Calendar value minus 1.
     */
    public enum Day { DOMENICA, LUNEDI, MARTEDI, MERCOLEDI, GIOVEDI, VENERDI, SABATO};
}

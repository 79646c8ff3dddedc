/*
 * Writes test rows through the app's own SQLiteOpenHelper subclasses, so every table is created by
 * the app's schema code. It also formats dates and times the way the rows store them. Dates are "d
 * - m - yyyy" without padding, and times are minutes since midnight. Each helper call opens and
 * closes its own database.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * Rows written through the app's own DB helpers, and the dates and times the tests use.
 */
class Dati {

    static String data(Calendar c) {
        // Calendar.MONTH counts from 0, hence the +1. For example, 5 March 2030 gives "5 - 3 -
        // 2030".
        return c.get(Calendar.DAY_OF_MONTH) + " - " + (c.get(Calendar.MONTH) + 1) + " - " + c.get(Calendar.YEAR);
    }

    static String oggiPiu(int giorni) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into the month and year, so oggiPiu(1) on 31 December yields 1
        // January of the next year.
        c.add(Calendar.DATE, giorni);
        return data(c);
    }

    static int adesso() {
        Calendar c = Calendar.getInstance();
        // For example, 20:30 gives 20 * 60 + 30 = 1230.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    static void medicinale(Context context, String nome, float quantita, int soglia, int unita) {
        ContentValues v = new ContentValues();
        v.put("nome", nome);
        v.put("quantita", quantita);
        v.put("sogliaRifornimento", soglia);
        v.put("unita", unita);
        inserisci(new MedicinaliDBHelper(context), "medicinaliTable", v);
    }

    /**
     * An active therapy with no on/off cycle, postponed by postponi minutes, never taken.
     */
    static ContentValues terapia(String nome, int ora, String inizio, String fine, String postponi) {
        ContentValues v = new ContentValues();
        v.put("nome", nome);
        v.put("attivazione", 1);
        v.put("ora", ora);
        v.put("dataInizio", inizio);
        v.put("dataFine", fine);
        // No real date matches this value, so the therapy counts as never handled on any day.
        v.put("dataUltimoAlarm", "00 - 00 - 0000");
        v.put("postponi", postponi);
        v.put("attivazioneCiclo", 0);
        v.put("dataInizioAttivazione", inizio);
        // All six lengths of the on/off cycle are zero, matching attivazioneCiclo 0.
        for (String campo : new String[]{"anniAtt", "mesiAtt", "giorniAtt", "anniSos", "mesiSos", "giorniSos"})
            v.put(campo, 0);
        v.put("dataFineAttivazione", "00 - 00 - 0000");
        v.put("dataFineSospenzione", "00 - 00 - 0000");
        // Starting oraPostponi at ora means the dose is not postponed.
        v.put("oraPostponi", ora);
        v.put("medicinalePreso", "");
        return v;
    }

    static void terapia(Context context, ContentValues v) {
        inserisci(new TerapiaDBHelper(context), "terapiaTable", v);
    }

    /**
     * One week of a dose cycle: dosi[i] is the dose of day i, Monday first; 0 is no dose.
     */
    static void settimana(Context context, String nome, String ora, float... dosi) {
        ContentValues v = new ContentValues();
        v.put("nome", nome);
        v.put("ora", ora);
        for (int i = 0; i < 7; i++) {
            // A day is switched on only when its dose is non-zero. dosi needs at least seven
            // values, or indexing throws.
            v.put(CicloDBHelper.GIORNI[i], dosi[i] != 0 ? 1 : 0);
            v.put(CicloDBHelper.GIORNI[i] + "Dose", dosi[i]);
        }
        inserisci(new CicloDBHelper(context), "cicloTable", v);
    }

    static void inserisci(SQLiteOpenHelper helper, String tabella, ContentValues v) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(tabella, null, v);
        db.close();
    }

    /**
     * Column colonna of the rows of tabella, in _id order, joined by "|".
     */
    static String colonna(SQLiteOpenHelper helper, String tabella, String colonna) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by _id returns the rows in insertion order.
        Cursor c = db.query(tabella, new String[]{colonna}, null, null, null, null, "_id");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext())
            s.append(s.length() == 0 ? "" : "|").append(c.getString(0));
        c.close();
        db.close();
        return s.toString();
    }
}

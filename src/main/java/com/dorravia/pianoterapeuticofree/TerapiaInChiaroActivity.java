/*
 * Shows each row of terapiaTable whose third column is nonzero as a group in an expandable list,
 * keyed by entry name and time of day. loadData reads the rows in time order and builds several
 * texts for each row: a duration with start and end dates, an optional text from its cycle
 * columns, and a weekly dosage text from matching cicloTable rows. Each text goes through
 * addProduct into groupsByName and groupList. onCreate then hands groupList to CustomAdapterView,
 * starts with all groups collapsed and wires the back, Expand and Collapse buttons.
 */
package com.dorravia.pianoterapeuticofree;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class TerapiaInChiaroActivity extends Utility {
    private CicloDBHelper cicloDBHelper;
    private TerapiaDBHelper terapiaDBHelper;
    private SQLiteDatabase dbr,dbw;
    private SQLiteDatabase dbrCiclo,dbwCiclo;
    private Cursor cursor;
    private Cursor cursorCiclo;
    private Button backTerapia,Expand,Collapse;
    private CustomAdapterView listAdapter;
    private ExpandableListView simpleExpandableListView;

    private LinkedHashMap<String, GroupInfo> groupsByName = new LinkedHashMap<String, GroupInfo>();
    private ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
    /**
     * Rows come back sorted by time, then name. groupList keeps insertion order, so the groups are
     * shown in this order too.
     */
    private String query = "SELECT * FROM terapiaTable ORDER BY ora, nome";
    /**
     * Each matching cicloTable row is one week of a cycle. Ordering by _id makes the first stored
     * row week 1, the second week 2, and so on in the dosage text.
     */
    private String queryCiclo = "SELECT * FROM cicloTable WHERE nome = ? AND ora = ? ORDER BY _id ASC";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terapiainchiaro);
        backTerapia = findViewById(R.id.BackTerapia);
        Expand = findViewById(R.id.Expand);
        Collapse = findViewById(R.id.Collapse);

        // The adapter gets groupList, so loadData must fill it before the adapter is created. The
        // list is built only once per onCreate.
        loadData();
        simpleExpandableListView = findViewById(R.id.simpleExpandableListView);

        listAdapter = new CustomAdapterView(this, groupList);
        simpleExpandableListView.setAdapter(listAdapter);
        // The list opens with every group closed. On an empty table getGroupCount is 0 and the
        // loop does nothing.
        collapseAll();
        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unconsumed, so the list keeps its default
                // handling.
                return false;
            }
        });

        // Listview on group click listener

        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list keep its default behaviour of toggling the clicked
                // group.
                return false;
            }
        });

        backTerapia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandAll();
            }
        });
        Collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseAll();
            }
        });
    }
    /**
     * Opens groups 0 through getGroupCount minus 1. collapseAll below mirrors it.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
            simpleExpandableListView.expandGroup(i);
    }
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
            simpleExpandableListView.collapseGroup(i);
    }

    private void loadData(){
        Calendar startCal  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Both calendars get the same time of day at the same instant, in UTC, which has no
        // daylight saving. Their difference then depends only on the dates set later.
        startCal.set(Calendar.HOUR,0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Calendar endCal  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        endCal.set(Calendar.HOUR,0);
        endCal.set(Calendar.MINUTE,0);
        endCal.set(Calendar.SECOND,0);
        endCal.set(Calendar.MILLISECOND, 0);
        int dateInt[] = {0,0,0};
        cicloDBHelper = new CicloDBHelper(this);
        dbrCiclo = cicloDBHelper.getReadableDatabase();
        dbwCiclo = cicloDBHelper.getWritableDatabase();
        // Both slots are overwritten with the row's name and time string before each cicloTable
        // query, so these starting values never reach a query.
        String queryValue[]={"ff","13 : 19"};
        terapiaDBHelper = new TerapiaDBHelper(this);
        dbr = terapiaDBHelper.getReadableDatabase();
        dbw = terapiaDBHelper.getWritableDatabase();
        cursor = dbr.rawQuery(query,null);
        int len = cursor.getCount();
        if (len!=0) {
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // len steps visit each row once.
            for (int i = 0; i < len; i++) {
                cursor.moveToNext();
                // Rows whose third column is 0 are skipped entirely and get no group.
                if (cursor.getInt(2) != 0) {
                    // Column 3 is split as a minute count: 785 gives hh 13 and mm 5, shown as "13
                    // : 05" by the zero-padding branch. The same string is the ora value matched
                    // in cicloTable, so changing its format changes which cycle rows match.
                    int hh = cursor.getInt(3) / 60;
                    int mm = cursor.getInt(3) % 60;
                    String oraS;
                    if (mm > 9) {
                        oraS = hh + " : " + mm;
                    } else {
                        oraS = hh + " : 0" + mm;
                    }

                    getFieldDate(cursor.getString(4), dateInt);
                    startCal.set(Calendar.DAY_OF_MONTH, dateInt[0]);
                    // dateInt is read as day, 1-based month and year. Calendar months are 0-based,
                    // hence the minus one.
                    startCal.set(Calendar.MONTH, dateInt[1] - 1);
                    startCal.set(Calendar.YEAR, dateInt[2]);
                    getFieldDate(cursor.getString(5), dateInt);
                    endCal.set(Calendar.DAY_OF_MONTH, dateInt[0]);
                    endCal.set(Calendar.MONTH, dateInt[1] - 1);
                    endCal.set(Calendar.YEAR, dateInt[2]);

                    // The millisecond gap is read back as a UTC date after the epoch. Year minus 1970
                    // and the 0-based month give the whole years and months; the 1-based day counts
                    // the first and the last day both, as isAlarm does. A part that comes out 0 is
                    // left out of the text.
                    long diffValue = endCal.getTimeInMillis() - startCal.getTimeInMillis();
                    Calendar diffCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    diffCal.setTimeInMillis(diffValue);
                    // Example: start day 1 and end day 10 of the same month differ by 9 days. Read
                    // as a UTC date that is 10 January 1970, so year 0, month 0 and days 10. An
                    // end before the start gives a negative gap and a date before 1970.
                    int year = diffCal.get(Calendar.YEAR) - 1970;
                    int month = diffCal.get(Calendar.MONTH);
                    int days = diffCal.get(Calendar.DAY_OF_MONTH);
                    String diffTempo = getString(R.string.LaTerapiaDura);
                    if (year != 0) {
                        diffTempo = diffTempo + " " + getString(R.string.Anni) + " " + year + "  ";
                    }
                    if (month != 0) {
                        diffTempo = diffTempo + " " + getString(R.string.Mesi) + " " + month + "  ";
                    }
                    if (days != 0) {
                        diffTempo = diffTempo + " " + getString(R.string.Giorni) + " " + days + "  ";
                    }

                    // The group name is the entry name, two spaces and the time string. Every
                    // child for this row uses the same key, and two rows with equal name and time
                    // share one group.
                    addProduct(cursor.getString(1) + "  " + oraS, diffTempo + "\n" +
                            getString(R.string.DataInizioMedicinale) + " " + cursor.getString(4) + "\n" +
                            getString(R.string.DataFineMedicinale) + " " + cursor.getString(5));
                    String sospesoString = "";
                    String repeatString = "";
                    // A nonzero column 8 adds a second child. Columns 10 to 12 (years, months,
                    // days) follow EffettuataPer and columns 13 to 15 follow ESospesaPer; each
                    // part is left out when its text is exactly "0".
                    if (cursor.getInt(8)!=0){
                        if (cursor.getString(10).compareTo("0")!=0){
                            sospesoString = " "+getString(R.string.Anni)+" "+cursor.getString(10);
                        }
                        if (cursor.getString(11).compareTo("0")!=0){
                            sospesoString = sospesoString+" "+getString(R.string.Mesi)+" "+cursor.getString(11);
                        }
                        if (cursor.getString(12).compareTo("0")!=0){
                            sospesoString = sospesoString+" "+getString(R.string.Giorni)+" "+cursor.getString(12);
                        }
                        if (cursor.getString(13).compareTo("0")!=0){
                            repeatString = " "+getString(R.string.Anni)+" "+cursor.getString(13);
                        }
                        if (cursor.getString(14).compareTo("0")!=0){
                            repeatString = repeatString+" "+getString(R.string.Mesi)+" "+cursor.getString(14);
                        }
                        if (cursor.getString(15).compareTo("0")!=0){
                            repeatString = repeatString+" "+getString(R.string.Giorni)+" "+cursor.getString(15);
                        }
                        addProduct(cursor.getString(1) + "  " + oraS, getString(R.string.LaSomministrazione)+":\n" +
                                getString(R.string.EffettuataPer)+sospesoString + "\n" +
                                getString(R.string.ESospesaPer)+repeatString);

                    }

                    queryValue[0]=cursor.getString(1);
                    queryValue[1]=oraS;
                    // The two ? placeholders are bound in order, name then time string, so only
                    // cycle rows for this exact entry match.
                    cursorCiclo = dbrCiclo.rawQuery(queryCiclo,queryValue);

                    int lenCiclo = cursorCiclo.getCount();
                    if (lenCiclo != 0) {
                        String cicloString ="";
                        // Each cycle row becomes one numbered week line. Columns 3/4 through 15/16
                        // are flag and dose pairs for Monday to Sunday, and a day is shown only
                        // when its flag is nonzero. Each day appears as the first three characters
                        // of its localized name, so each of those strings needs at least three
                        // characters.
                        for (int j=0; j<lenCiclo; j++) {
                            cursorCiclo.moveToNext();
                            cicloString = cicloString + (j+1) + "° "+getString(R.string.SettimanaMinuscolo)+" :"+ "\n";
                            if (cursorCiclo.getInt(3)!=0) cicloString = cicloString + getString(R.string.Lunedi).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(4))+"  ";
                            if (cursorCiclo.getInt(5)!=0) cicloString = cicloString + getString(R.string.Martedi).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(6))+"  ";
                            if (cursorCiclo.getInt(7)!=0) cicloString = cicloString + getString(R.string.Mercoledi).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(8))+"  ";
                            if (cursorCiclo.getInt(9)!=0) cicloString = cicloString + getString(R.string.Giovedi).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(10))+"  ";
                            if (cursorCiclo.getInt(11)!=0) cicloString = cicloString + getString(R.string.Venerdi).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(12))+"  ";
                            if (cursorCiclo.getInt(13)!=0) cicloString = cicloString + getString(R.string.Sabato).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(14))+"  ";
                            if (cursorCiclo.getInt(15)!=0) cicloString = cicloString + getString(R.string.Domenica).substring(0,3) + " " + floatToString(cursorCiclo.getFloat(16))+"  ";
                            cicloString = cicloString + "\n";
                        }
                        // The dosage child holds the unit, the weeks and then the DaCiclare text.
                        // With no cycle rows, the else branch adds the unaAlGiono text instead.
                        addProduct(cursor.getString(1) + "  " + oraS, getString(R.string.Dosaggio)+" ("+getUnitaMisura(cursor.getString(1))+"):\n"
                                + cicloString
                                +getString(R.string.DaCiclare));
                    } else {
                        addProduct(cursor.getString(1) + "  " + oraS, getString(R.string.Dosaggio)+" ("+getUnitaMisura(cursor.getString(1))+"):\n" +
                                getString(R.string.unaAlGiono));
                    }
                    // The cycle cursor is closed for each row, and the readable cycle database is
                    // closed and reopened before the next query.
                    cursorCiclo.close();
                    dbrCiclo.close();
                    dbrCiclo = cicloDBHelper.getReadableDatabase();
                }
            }
        }
        // Closing the helpers closes their databases. loadData runs once per onCreate, so nothing
        // reads them afterward.
        cursor.close();
        terapiaDBHelper.close();
        cicloDBHelper.close();
    }

    // method to add the products in the grouplist and childlist - this is where you create a new group and put a product(child) in it if the group doesnt exists, or you just put the product(child) in group
    private int addProduct(String group, String product) {

        // groupsByName gives lookup by group name and groupList gives display order. Both must be
        // updated together so a group appears once and positions stay valid.
        int groupPosition = 0;

        // check the hash map if the group already exists
        GroupInfo headerInfo = groupsByName.get(group);
        // add the group if doesn't exists
        if (headerInfo == null) {
            // A new group goes into both the map and the end of groupList, so group positions
            // follow the order in which names first appear.
            headerInfo = new GroupInfo();
            headerInfo.setName(group);
            groupsByName.put(group, headerInfo);
            groupList.add(headerInfo);
        }

        // get the children for the group
        ArrayList<ChildInfo> productList = headerInfo.getProductList();
        // size of the children list
        int listSize = productList.size();
        // add to the counter
        listSize++;

        // create a new child and add that to the group
        ChildInfo detailInfo = new ChildInfo();
        // The sequence is the child's 1-based position in its group: the first child gets "1".
        detailInfo.setSequence(String.valueOf(listSize));
        detailInfo.setName(product);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        // find the group position inside the list
        groupPosition = groupList.indexOf(headerInfo);
        // Callers in this class ignore the returned position.
        return groupPosition;
    }

    /**
     * Turns a dose into a whole part plus a quarter fraction: 1.5 gives "1 1/2", 0.25 gives " 1/4"
     * since a zero whole part is left out, and 2.0 gives "2".
     */
    String floatToString(float xFloat){
        String returnString="";
        int xInteger = (int)xFloat;
        int decimalInteger = (int)((xFloat-xInteger)*100);
        if (xInteger != 0){
            returnString=xInteger+"";
        }
        // Only 25, 50 and 75 hundredths get a fraction. Any other remainder is dropped, so 2.3
        // gives "2" and 0 gives an empty string.
        switch (decimalInteger){
            case 25:
                returnString=returnString+" 1/4";
                break;
            case 50:
                returnString=returnString+" 1/2";
                break;
            case 75:
                returnString=returnString+" 3/4";
                break;
            default:
        }
        return returnString;
    }


}

/*
 * Main menu screen that sends the user to the app's other screens. `onCreate` wires two buttons
 * each for the Medico, Medicinali and Terapia sections. It then fills the settings table with
 * defaults when it is empty, registers two notification channels, and builds a custom action bar
 * and a left navigation drawer. The `openMenu` flag is shared by the action bar menu button and
 * the drawer callbacks, so that the button knows whether to open or close the drawer. The
 * callbacks also swap the button's icon to match the drawer's state.
 */
package com.dorravia.pianoterapeuticofree;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

public class MenuActivity extends AppCompatActivity {
    private DrawerLayout dl;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nv;
    private int itemScelta = 0;
    private static final int MENUITEM_SETTING = 1;
    private static final int MENUITEM_QUERY = 0;
    private View mCustomView;
    private Toolbar toolbar;
    /**
     * True while the drawer is taken to be open. The menu button click sets it, and so do the
     * drawer's opened and closed callbacks, so a drawer swiped by hand still leaves it correct.
     */
    private Boolean openMenu;
    private ImageButton imageMenuButton;
    private MenuBuilder menuBuilder;
    private MenuPopupHelper optionsMenu;
    private Menu menu;
    private Animation anim = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added means the options menu is shown but stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle only handles the home/hamburger item. Any other item goes to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) // Cliccando sull'icona del menu hamburger si apre il menu
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any `findViewById` below, or every lookup returns null.
        setContentView(R.layout.activity_menu);

        // Inizializza i 3 "Sotto pulsanti" delle 3 operazioni Medico/Medicinali/Terapia
        Button imageButtonMedico = findViewById(R.id.ImageButton_dottore2);
        imageButtonMedico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonMedico();
            }
        });
        // The variable now holds the second doctor button. Only the buttons held last, without the
        // 2 suffix, receive the animation started further down.
        imageButtonMedico = findViewById(R.id.ImageButton_dottore);
        imageButtonMedico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonMedico();

            }
        });

        Button imageButtonMedicinali = findViewById(R.id.ImageButton_medicinali2);
        imageButtonMedicinali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonMedicinali();
            }
        });
        imageButtonMedicinali = findViewById(R.id.ImageButton_medicinali);
        imageButtonMedicinali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonMedicinali();
            }
        });

        Button imageButtonTerapia = findViewById(R.id.ImageButton_terapia2);
        imageButtonTerapia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonTerapia();
            }
        });
        imageButtonTerapia = findViewById(R.id.ImageButton_terapia);
        imageButtonTerapia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubuttonTerapia();
            }
        });

        // Le immagini dei 3 pulsanti vengono caricate con l'animazione
        anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animazionemenu);
        imageButtonMedico.startAnimation(anim);
        imageButtonMedicinali.startAnimation(anim);
        imageButtonTerapia.startAnimation(anim);

        // Riempimento base per db settaggio se è vuoto
        writeDbSettingDefault();
        // Also runs on every creation. Creating a channel with an id that already exists is
        // treated by Android as an update, not a duplicate.
        initChannel(this);

        dl = findViewById(R.id.activity_menu);
        // This first toggle has no toolbar. It is the one `onOptionsItemSelected` consults for the
        // home item. A second toggle with its own listener is added in `setDrawerLayout`.
        drawerToggle = new ActionBarDrawerToggle(this, dl, R.string.Close, R.string.Close);
        dl.addDrawerListener(drawerToggle);


        drawerToggle.syncState();

        // Starts with the drawer closed so that the `false` given to `openMenu` next matches the
        // real drawer state.
        dl.closeDrawer(Gravity.LEFT);

        openMenu = false;


        // Configura la Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        mCustomView = inflater.inflate(R.layout.custom_actionbar, null);
        ImageButton imageButton = mCustomView.findViewById(R.id.BackTerapiaMc);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom back button ends this activity and returns to whatever started it.
                finish();
            }
        });
        imageMenuButton = mCustomView.findViewById(R.id.MenuTerapiaMc);
        imageMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the flag, not from the drawer. For example, if the user swipes the
                // drawer open, `onDrawerOpened` sets the flag to true, so the next click closes
                // it.
                if (openMenu == true){
                    dl.closeDrawer(Gravity.LEFT);
                    openMenu = false;
                }
                else{
                    dl.openDrawer(Gravity.LEFT);
                    openMenu = true;
                }
            }
        });


        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);


        // MENU slide laterale
        toolbar = findViewById(R.id.toolbar);

        setDrawerLayout();

        nv = findViewById(R.id.nv);
        // Each known item starts its activity without closing the drawer. Any other id also
        // returns true, so it is still shown as selected.
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent i;
                switch (item.getItemId()) {
                    case R.id.TerapiaInChiaro:
                        i = new Intent(MenuActivity.this, TerapiaInChiaroActivity.class);
                        startActivity(i);
                        return true;
                    case R.id.SomminstraAnt:
                        i = new Intent(MenuActivity.this, SomministraAntActivity.class);
                        startActivity(i);
                        return true;
                    case R.id.Query:
                        i = new Intent(MenuActivity.this, QueryActivity.class);
                        startActivity(i);
                        return true;
                    case R.id.Cestino:
                        i = new Intent(MenuActivity.this, CestinoActivity.class);
                        startActivity(i);
                        return true;
                    case R.id.Setting:
                        i = new Intent(MenuActivity.this, SettingActivity.class);
                        startActivity(i);
                        return true;
                }
                return true;
            }
        });


    }
    /**
     * Each of these three helpers backs both buttons of one section and only starts that section's
     * activity.
     */
    private void clickSubuttonMedico(){
        Intent i = new Intent(this, MedicoActivity.class);
        startActivity(i);
    }
    private void clickSubuttonMedicinali(){
        Intent i = new Intent(this, MedicinaliActivity.class);
        startActivity(i);
    }
    private void clickSubuttonTerapia(){
        Intent i = new Intent(this, TerapiaActivity.class);
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true after starting the activity for a known id and false for any other id. Unlike
     * the drawer listener, it has no case for `SomminstraAnt`.
     */
    boolean itemSelected(int item) {
        switch (item) {
            case R.id.Cestino:
                Intent i = new Intent(this, CestinoActivity.class);
                startActivity(i);
                return true;
            case R.id.Query:
                Intent i2 = new Intent(this, QueryActivity.class);
                startActivity(i2);
                return true;
            case R.id.Setting:
                Intent i3 = new Intent(this, SettingActivity.class);
                startActivity(i3);
                return true;
            case R.id.TerapiaInChiaro:
                Intent i4 = new Intent(this, TerapiaInChiaroActivity.class);
                startActivity(i4);
                return true;
        }
        return false;
    }

    /**
     * Registers a toolbar-bound toggle whose callbacks keep `openMenu` and the menu button's
     * background in step with the drawer. The icon is `menu48` when closed, `menu48chiuso` while
     * sliding and `menu48back` when fully open. Because sliding fires while closing too, the
     * sliding icon shows until the close completes.
     */
    private void setDrawerLayout() { // scritture dello slide e freccie
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, dl, toolbar, R.string.Annulla, R.string.Annulla) {

            @Override
            public void onDrawerClosed(View view) {
                // The view is looked up again on each callback rather than reusing the
                // `imageMenuButton` field.
                View imageMenu = mCustomView.findViewById(R.id.MenuTerapiaMc);
                imageMenu.setBackgroundResource(R.drawable.menu48);
                openMenu = false;
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                View imageMenu = mCustomView.findViewById(R.id.MenuTerapiaMc);
                imageMenu.setBackgroundResource(R.drawable.menu48chiuso);
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                View imageMenu = mCustomView.findViewById(R.id.MenuTerapiaMc);
                imageMenu.setBackgroundResource(R.drawable.menu48back);
                openMenu = true;
                super.onDrawerOpened(drawerView);
            }
        };

        dl.addDrawerListener(toggle);
        // Syncs this toggle's indicator with the drawer's current, closed state.
        toggle.syncState();
    }

    public void writeDbSettingDefault() {
        // Riempimento DATABASE Settaggio. Solo in caso di vuoto la prima volta. Eseguito con valori di base.

        SettingDBHelper sh = new SettingDBHelper(this);
        // Both handles come from the same helper. The read handle serves the row count, the write
        // handle serves the insert.
        SQLiteDatabase readDb = sh.getReadableDatabase();
        SQLiteDatabase db = sh.getWritableDatabase();

        Cursor cursor = readDb.query("settingTable", null, null, null, null, null, null);
        // On first run the count is 0, so one row of defaults is inserted. Later runs find 1 row
        // and skip the insert.
        if (cursor.getCount() <= 0) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("numeroCellulare", "123");
        contentValues.put("attivazioneAlarmBoot", 1);
        contentValues.put("attivazioneAlarmRep", 1);
        contentValues.put("ripetizioneMin", "5");
        contentValues.put("prefInterna", "39");
        contentValues.put("telWhatsApp", "123");
        // The localized strings are copied in the language active at first run. A later change of
        // device language does not update the stored row.
        contentValues.put("fieldTO", getString(R.string.a));
        contentValues.put("fieldCC", "");
        contentValues.put("fieldSubject", getString(R.string.oggetto));
        contentValues.put("msgIntestazione", getString(R.string.msg_intestazione));
        contentValues.put("msgSaluti", getString(R.string.msg_saluti));
        contentValues.put("dataUltimoReset", "00 - 00 - 0000");
        db.insert("settingTable", null, contentValues);
        }
        // The cursor is closed whether or not the insert ran. Only the writable handle is closed
        // afterwards.
        cursor.close();
        db.close();
    }

    /**
     * Static and taking a `Context`, so it can be called without an instance of this activity.
     * Notifications select a channel by the `soundid` or `nosoundid` string.
     */
    static void initChannel(Context context) {// Inizializzo 2 differenti suoni per le notifiche
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // La versione di android deve essere di almeno 26
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            {
                String id = "soundid";
                String name = "Sound";
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.suono), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
                nm.createNotificationChannel(channel);
            }

            {
                String id = "nosoundid";
                String name = "NoSound"; // Serve allo scopo di eliminare il suono di default delle notifiche
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                // Passing null for both sound and attributes makes this channel silent, while
                // `IMPORTANCE_HIGH` still gives it high priority.
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }

        }
    }

}

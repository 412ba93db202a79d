/*
 * Lets the user pick a reading font (system default or one of three bundled asset fonts), a text
 * size and a line spacing, and previews each change on a sample text. onCreate binds the views,
 * and LoadSettings fills the preview and controls from the "setting" preferences. After that the
 * listeners change only the preview and the pending fontname. Save writes the keys "font", "size"
 * and "space", copies them into MainActivity's static font fields and calls
 * MainActivity.loadFontSettings before closing. Cancel and back close without writing anything.
 * The screen also hosts a navigation drawer whose item clicks are passed to DrawerNavigator.
 */
package com.syveza.shora_baghershahr;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class SettingActivity extends AppCompatActivity {
    /**
     * Last typeface loaded from assets for the preview.
     */
    private Typeface typeface;
    private TextView test_text, label1, label2, label3;

    private SharedPreferences sp;
    /**
     * Pending font choice written on save; set by LoadSettings and by the four radio click
     * listeners.
     */
    private String fontname;
    private RadioButton rb_system, rb_nazanin, rb_homa, rb_wyekan;
    private SeekBar sb_size, sb_space;
    private Button btn_save, btn_cancel;
    private DrawerLayout mDrawerLayout;

    /**
     * Defaults are "wyekan", size 17 and spacing 5. A non-system name maps to the asset
     * "font/<name>.ttf", e.g. "homa" loads font/homa.ttf. This runs before the seek bar listeners
     * are attached, so stored values below the minimums are not raised at load.
     */
    private void LoadSettings() {
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        fontname = sp.getString("font", "wyekan");
        if (fontname.equals("system")) {
            test_text.setTypeface(null);
            rb_system.setChecked(true);

        } else {
            typeface = Typeface.createFromAsset(getAssets(), "font/" + fontname + ".ttf");
            test_text.setTypeface(typeface);
            if (fontname.equals("nazanin")) rb_nazanin.setChecked(true);
            if (fontname.equals("homa")) rb_homa.setChecked(true);
            if (fontname.equals("wyekan")) rb_wyekan.setChecked(true);
        }
        int font_size = sp.getInt("size", 17);
        test_text.setTextSize(font_size);
        sb_size.setProgress(font_size);
        int font_space = sp.getInt("space", 5);
        // The first argument adds that many extra pixels between lines; the multiplier 1.0 leaves
        // the base line height unchanged.
        test_text.setLineSpacing(font_space, 1.0f);
        sb_space.setProgress(font_space);

    }
    /**
     * Has to run before LoadSettings, which reads and writes these views.
     */
    private void bind(){
        rb_system = findViewById(R.id.setting_rb_system);
        rb_nazanin = findViewById(R.id.setting_rb_nazanin);
        rb_homa = findViewById(R.id.setting_rb_homa);
        rb_wyekan = findViewById(R.id.setting_wyekan);
        test_text = findViewById(R.id.setting_testtext);
        label1 = findViewById(R.id.setting1);
        label2 = findViewById(R.id.setting2);
        label3 = findViewById(R.id.setting3);
        sb_size = findViewById(R.id.setting_sb_size);
        sb_space = findViewById(R.id.setting_sb_space);
        btn_save = findViewById(R.id.btn_setting_save);
        btn_cancel = findViewById(R.id.btn_setting_cancel);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.in_1_back, R.anim.out_1_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Order matters: the views must be bound before LoadSettings fills them.
        bind();
        LoadSettings();
        // Each font option is drawn in its own typeface so it previews itself; the three section
        // labels use homa.
        rb_nazanin.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/nazanin.ttf"));
        rb_homa.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/homa.ttf"));
        rb_wyekan.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/wyekan.ttf"));
        label1.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/homa.ttf"));
        label2.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/homa.ttf"));
        label3.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/homa.ttf"));

        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size has a floor of 8: dragging to 3 resets the bar to 8, which fires this
                // listener again with 8. Since save reads getProgress, 8 is what gets stored.
                if (progress < 8) {
                    progress = 8;
                    sb_size.setProgress(8);
                }
                test_text.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sb_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same floor pattern for spacing, with a minimum of 2.
                if (progress < 2) {
                    progress = 2;
                    sb_space.setProgress(2);
                }
                test_text.setLineSpacing(progress, 1.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each click unchecks the other three options itself, so only the tapped one stays checked
        // and fontname follows it.
        rb_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_nazanin.setChecked(false);
                rb_homa.setChecked(false);
                rb_wyekan.setChecked(false);
                test_text.setTypeface(null);
                fontname = "system";

            }
        });
        rb_nazanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_system.setChecked(false);
                rb_homa.setChecked(false);
                rb_wyekan.setChecked(false);
                typeface = Typeface.createFromAsset(getAssets(), "font/nazanin.ttf");
                test_text.setTypeface(typeface);
                fontname = "nazanin";
            }
        });
        rb_homa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_system.setChecked(false);
                rb_nazanin.setChecked(false);
                rb_wyekan.setChecked(false);
                typeface = Typeface.createFromAsset(getAssets(), "font/homa.ttf");
                test_text.setTypeface(typeface);
                fontname = "homa";
            }
        });
        rb_wyekan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_system.setChecked(false);
                rb_nazanin.setChecked(false);
                rb_homa.setChecked(false);
                typeface = Typeface.createFromAsset(getAssets(), "font/wyekan.ttf");
                test_text.setTypeface(typeface);
                fontname = "wyekan";
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static MainActivity fields are updated directly so the new values apply
                // without a reload. apply() writes the preferences in the background before
                // loadFontSettings is called with the application context.
                sp = getSharedPreferences("setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("font", fontname);
                if (fontname.equals("system")) {
                    MainActivity.fontTypeface = null;
                } else
                    MainActivity.fontTypeface = Typeface.createFromAsset(getAssets(), "font/" + fontname + ".ttf");
                editor.putInt("size", sb_size.getProgress());
                MainActivity.fontSize = sb_size.getProgress();
                editor.putInt("space", sb_space.getProgress());
                MainActivity.fontSpace = sb_space.getProgress();
                editor.apply();
                MainActivity.loadFontSettings(getApplicationContext());
                Toast.makeText(getApplicationContext(), "تنظیمات ثبت شد", Toast.LENGTH_SHORT).show();
                SettingActivity.this.finish();
                SettingActivity.this.overridePendingTransition(R.anim.in_1_back, R.anim.out_1_back);

            }
        });

        // Nothing is written, so the preview changes and the pending fontname are dropped.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
                SettingActivity.this.overridePendingTransition(R.anim.in_1_back, R.anim.out_1_back);

            }
        });


        NavigationView navigationView = findViewById(R.id.nav_view);

        // Item clicks flip the item's checked state, close the drawer and let DrawerNavigator open
        // the target screen, passing this screen's name.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);

                mDrawerLayout.closeDrawers();

                DrawerNavigator menuNavigator=new DrawerNavigator(SettingActivity.this,"SettingActivity");
                menuNavigator.navigate(menuItem.getItemId());

                return true;

            }

        });
        // Assigned after the item listener is set; the listener reads mDrawerLayout only when an
        // item is tapped, by which time it is set.
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar's menu button, and syncState makes the
        // button's icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Respond when the drawer is closed
                super.onDrawerClosed(drawerView);

            }
        };
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();
    }

}

/*
 * Shows one report in swipeable tabs, using the report id from the launching intent. A details tab
 * always comes first, and a comments tab is added only when MainActivity.isResponsible is 0. Both
 * tabs receive the same id bundle. The navigation drawer is wired up only when the network is
 * available. Pressing back returns RESULT_OK with the static dataUpdateNeeded value to the caller.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import com.syveza.shora_baghershahr.adapter.NetworkChecker;

  public class Tabed_Difficult_Activity extends AppCompatActivity {
    /**
     * Static, so every instance shares it; in this file it is only read, when back is pressed.
     */
    public static int dataUpdateNeeded = 0;
    private TabLayout tabLayout;
    /**
     * Stays 0 when the id cannot be read, and becomes 1 when the extra is present but has no "id"
     * key.
     */
    private int reportId = 0;
    private DrawerLayout drawerLayout;

    /**
     * The details tab is always at position 0. The comments tab is added only when
     * MainActivity.isResponsible == 0.
     */
    private void setupViewPager(ViewPager viewPager) {
      TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
      // A single bundle carrying the id as a string is handed to both fragments.
      Bundle bundle = new Bundle();
      bundle.putString("id", String.valueOf(this.reportId));
      DifficultDetailsFragment difficultDetailsFragment = new DifficultDetailsFragment();
      difficultDetailsFragment.setArguments(bundle);
      tabsPagerAdapter.addFragment(difficultDetailsFragment, "اطلاعات گزارش");
      if (MainActivity.isResponsible == 0) {
        ProblemCommentsFragment problemCommentsFragment = new ProblemCommentsFragment();
        problemCommentsFragment.setArguments(bundle);
        tabsPagerAdapter.addFragment(problemCommentsFragment, "نظرات اعضای شورا");
      }
      // The adapter is attached only after all fragments are added, because it takes its page
      // count from the list.
      viewPager.setAdapter(tabsPagerAdapter);
    }

    @Override
    public void onBackPressed() {
      // Back always reports RESULT_OK with the flag and finishes, bypassing the default back
      // handling.
      Intent intent = new Intent();
      intent.putExtra("data_update_need", dataUpdateNeeded);
      setResult(RESULT_OK, intent);
      finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_tabed__difficult_);
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
      try {
        // Missing extras or a non-numeric id throw here, and the error is swallowed, so reportId
        // keeps 0.
        this.reportId = Integer.parseInt(getIntent().getExtras().getString("id", "1"));
      } catch (Exception e) {
      }
      ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_gozaresh);
      setupViewPager(viewPager);
      this.tabLayout = (TabLayout) findViewById(R.id.tabs_gozaresh);
      this.tabLayout.setupWithViewPager(viewPager);
      // Tab 0 always exists. The tab 1 icon uses the same condition that added the comments tab,
      // since otherwise getTabAt(1) finds no tab.
      this.tabLayout.getTabAt(0).setIcon(R.drawable.ic_action_details4);
      if (MainActivity.isResponsible == 0) {
        this.tabLayout.getTabAt(1).setIcon(R.drawable.ic_action_comment4);
      }
      // Without a network, only a toast is shown and the drawer gets no toggle or item listener.
      if (new NetworkChecker(this).isNetworkAvailable()) {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
          @Override
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
          }

          @Override
          public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
          }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
          navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
              // Flips the item's checked state on each selection.
              if (menuItem.isChecked()) {
                menuItem.setChecked(false);
              } else {
                menuItem.setChecked(true);
              }
              // The drawer is closed first, then DrawerNavigator opens the screen for the chosen
              // item id.
              Tabed_Difficult_Activity.this.drawerLayout.closeDrawers();
              new DrawerNavigator(Tabed_Difficult_Activity.this, "Activity_multimedia_tab").navigate(menuItem.getItemId());
              return true;
            }
          });
        }
      } else {
        Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
      }
    }

    /**
     * Keeps fragments and titles as parallel lists. addFragment appends to both, so index i gives
     * a page and its title.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
      private final List<Fragment> fragments;
      private final List<String> titles;

      private TabsPagerAdapter(FragmentManager fragmentManager) {
        // The parameter is unused; the superclass gets the activity's getSupportFragmentManager() directly.
        super(Tabed_Difficult_Activity.this.getSupportFragmentManager());
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
      }

      @Override
      public int getCount() {
        // The count is 1 or 2, depending on whether the comments tab was added.
        return this.fragments.size();
      }

      @Override
      public Fragment getItem(int i) {
        return this.fragments.get(i);
      }

      @Override
      public CharSequence getPageTitle(int i) {
        return this.titles.get(i);
      }

      private void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
      }
    }
}

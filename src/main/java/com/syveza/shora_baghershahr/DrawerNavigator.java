/*
 * Turns a navigation-drawer menu item id into a screen change for the activity it was built with.
 * Each screen creates one with its own name, and navigate compares that name with the target so
 * that picking the current screen's item starts nothing. Screen items start the matching activity
 * with a shared open and close animation. The share item opens the system chooser with a
 * plain-text message instead.
 */
package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.content.Intent;

public class DrawerNavigator {
    private Activity activity;
    /**
     * Compared by exact, case-sensitive equality with the fixed names in navigate, so callers must
     * spell it exactly as written there, for example "send_darkhastActivity".
     */
    private String currentActivityName;

    public DrawerNavigator(Activity activity, String currentActivityName){
        this.activity = activity;
        this.currentActivityName = currentActivityName;
    }

    /**
     * The id is unboxed for the switch, so a null id throws NullPointerException. Every path
     * returns true, including ids with no case, and a NavigationView listener passes that back to
     * mark the item as selected.
     */
    public boolean navigate(Integer id) {
        switch (id) {
            case R.id.nav_home: {
                if (!currentActivityName.equals("MainActivity")) {
                    Intent _intent_MainActivity = new Intent(activity.getApplicationContext(), MainActivity.class);
                    // With CLEAR_TOP, if a MainActivity is already in the task, the activities
                    // above it are finished and it comes to the front instead of a copy being
                    // stacked. The other items add no flags and push a new instance each time.
                    _intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(_intent_MainActivity);
                    // This must follow startActivity, because the override applies to the
                    // transition that call just started.
                    activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                return true;
            }

            case R.id.nav_user_problem: {
                if (!currentActivityName.equals("User_Problem_ListActivity")) {
                    Intent _intent_User_Problem = new Intent(activity.getApplicationContext(), com.syveza.shora_baghershahr.User_Problem_ListActivity.class);
                    activity.startActivity(_intent_User_Problem);
                    activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                return true;
            }

            case R.id.nav_send_bug: {
                if (!currentActivityName.equals("send_darkhastActivity")) {
                    Intent _intent_send_problem = new Intent(activity.getApplicationContext(), com.syveza.shora_baghershahr.send_darkhastActivity.class);
                    activity.startActivity(_intent_send_problem);
                    activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                return true;
            }

            case R.id.navigation_setting: {
                if (!currentActivityName.equals("SettingActivity")) {
                    Intent _intent_SettingActivity = new Intent(activity.getApplicationContext(), com.syveza.shora_baghershahr.SettingActivity.class);
                    activity.startActivity(_intent_SettingActivity);
                    activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                return true;
            }

            case R.id.navigation_about_us: {
                if (!currentActivityName.equals("About_usActivity")) {
                    Intent _intent_Activity_About_us = new Intent(activity.getApplicationContext(), com.syveza.shora_baghershahr.About_usActivity.class);
                    activity.startActivity(_intent_Activity_About_us);
                    activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                }
                return true;
            }
            case R.id.nav_share: {
                if (!currentActivityName.equals("shareActivity")) {
                    try {
                        // This is an implicit ACTION_SEND intent, and wrapping it in createChooser
                        // lets the user pick any app that accepts plain text.
                        Intent _intent = new Intent(Intent.ACTION_SEND);
                        _intent.setType("text/plain");
                        String shareBody = "";
                        shareBody += "\nاپلیکیشن باقرشهر من رو نصب کن و از آخرین اخبار شهر مطلع شو و با مسئولین شهر در ارتباط باش :" + "\n";
                        shareBody += "دریافت از پلی استور : " + "\n";
                        shareBody += "https://play.google.com/store/apps/details?id=com.example.cityapp" + "\n" + "\n";
                        shareBody += "دریافت مستقیم : " + "\n";
                        shareBody += "https://city-portal.example/app.apk" + "\n" + "\n";
                        _intent.putExtra(Intent.EXTRA_SUBJECT, "باقرشهر من");
                        _intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // Any exception from building or starting the chooser is caught and
                        // dropped, so the item is still reported as handled.
                        activity.startActivity(Intent.createChooser(_intent, "share"));
                    } catch (Exception e) {
                    }
                }
                return true;
            }

        }
        return true;
    }

}

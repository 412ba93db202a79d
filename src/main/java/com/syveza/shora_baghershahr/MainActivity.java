/*
 * Runs the app's home screen: it binds a grid of image buttons, wires each to a list screen, an
 * external link or a two-choice popup, then asks the server for the screen's dynamic content.
 * onCreate binds views, sets up networking, fonts, the drawer and listeners, and only then calls
 * checkLoginAndVersion. That method reads the login prefs, decides which council-only buttons show
 * and, when online with a long enough login key, posts the session code through fetchMainTask.
 * handleServerResponse then fills the public static fields, the slider lists, the live and
 * challenge banners and the update prompt. Only a reply with success 1 reveals the button grid
 * through playIntroAnimation.
 */
package com.syveza.shora_baghershahr;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.smarteist.autoimageslider.SliderView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home activity; its static fields belong to the class rather than to one instance, so values
 * set by a reply stay readable by class name after this screen is recreated.
 */
public class MainActivity extends AppCompatActivity

{
    /**
     * The four slider lists are parallel: index i of each holds the subject, description, image
     * address and id of the same slider item. They are appended together in handleServerResponse
     * and cleared together through clearSliderLists, so their indexes always line up for
     * NewsSliderAdapter.
     */
    private ArrayList<String> sliderSubjects = new ArrayList<>();
    private ArrayList<String> sliderDescriptions = new ArrayList<>();
    private ArrayList<String> sliderImages = new ArrayList<>();
    private ArrayList<String> sliderIds = new ArrayList<>();

    /**
     * Prefix for every server call and for relative image paths such as the challenge banner;
     * onCreate swaps it for a plain-http form on KitKat and below before any request is built.
     */
    public static String baseUrl = "https://council-app.example/";
    /**
     * Filled by loadFontSettings; when the user picked the system font, fontTypeface is null and
     * fontName holds the four-letter text "null" rather than a Java null.
     */
    public static Typeface fontTypeface;
    public static String fontName;
    public static int fontSize;
    /**
     * A percentage string chosen from fontSpace by loadFontSettings, for example "145%" for the
     * default space of 5.
     */
    public static String lineSpacing;
    public static int fontSpace;
    /**
     * Unit id from the last server reply; any value above 0 shows the unit-report button and the
     * unit header, and 0 or less hides both.
     */
    private static int unitId = 0;
    /**
     * Flags copied from the reply as parsed integers; each keeps its previous value if parsing
     * stops before reaching it.
     */
    public static int isResponsible = 0;
    /**
     * Only the value 1 shows the pulsing live button in startLiveAnimation.
     */
    public static int instagramLive = 0;
    public static String instagramLink;
    /**
     * Challenge details from the last reply; challengeId above 0 shows the banner, and the subject
     * and both descriptions are forwarded as string extras by the challenge popup.
     */
    public static int challengeId;
    public static String challengeSubject;
    public static String challengeBannerAddress;
    public static String challengeSendDescription;
    public static String challengeShowDescription;
    //----------------------
    private DrawerLayout drawerLayout;
//------------------
    private ImageView newsButton;
    /**
     * Each button field is looked up once in bindViews and wired in setupClickListeners; both must
     * run before checkLoginAndVersion or handleServerResponse change their visibility.
     */
    private ImageView informationButton;
    private ImageView municipalityButton;
    private ImageView cultureButton;
    private ImageView sessionsButton;
    private ImageView agreementsButton;
    private ImageView commissionsButton;
    private ImageView councilMembersButton;
    private ImageView placesButton;
    private ImageView jobsButton;
    private ImageView reportButton;
    private ImageView pollButton;
    private ImageView settingsButton;
    private ImageView recruitmentButton;
    private ImageView galleryButton;
    private ImageView martyrsButton;
    private ImageView dispersionMapButton;
    private ImageView reportsListButton;
    private ImageView chartButton;
    private ImageView messagesButton;
    private ImageView elitesButton;
    private ImageView unitReportsButton;
    private ImageView billButton;
    private ImageView boothsButton;
    private ImageView taxesButton;
    private ImageView shareButton;
    private ImageView sendRequestButton;
    private ImageView liveButton;
    private ImageView challengeBanner;
//------------------
    private LinearLayout shoraHeaderLayout;
    /**
     * Header rows and the button container; buttonsLayout starts hidden in bindViews and is shown
     * only by playIntroAnimation after a successful reply.
     */
    private LinearLayout unitHeaderLayout;
    private LinearLayout buttonsLayout;
    //---------------
    private String sessionCode;
    /**
     * Opened in checkLoginAndVersion on the "member_logined" file; its user_type entry gates the
     * council-only views and its member_logined_key entry gates the fetch.
     */
    private SharedPreferences loginPrefs;
    //---------------------
    private int lastVersionCode;
    /**
     * Installed version code read from the package manager; handleServerResponse offers an update
     * when it is below lastVersionCode from the server.
     */
    private int currentVersionCode;
    private String updateUrl;
    /**
     * Held in a field so the popup's own buttons can dismiss it; each showUpdateDialog call
     * replaces it with a new dialog.
     */
    private Dialog updateDialog;
    //---------------------
    private Dialog reportDialog;
    private Dialog jobDialog;
    private Dialog boothDialog;
    private Dialog eliteDialog;
    private Dialog recruitmentDialog;
    private Dialog taxDialog;
    private Dialog challengeDialog;

    /**
     * The slider is hidden when the reply has no slider items or a query code of 230 or 233; the
     * loading panel is shown while fetchMainTask waits and hidden in both of its callbacks.
     */
    private SliderView imageSlider;
    private LinearLayout loadingPanel;
    //---------------------

    private long lastClickTime = 0;

    /**
     * Builds and shows a new update popup with a transparent window and the shared dialog
     * animation. Its three buttons are found through the dialog rather than the activity because
     * they live in the popup's own layout.
     */
    private void showUpdateDialog() {
        updateDialog = new Dialog(MainActivity.this);
        updateDialog.setContentView(R.layout.popup_bt_new_update);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        updateDialog.show();
        Button updateFromGoogle = updateDialog.findViewById(R.id.btn_update_from_google);
        updateFromGoogle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both download buttons check connectivity first, so a tap while offline gives a
                // toast instead of launching a view intent for the link.
                NetworkChecker chk = new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens updateUrl, the store link from the last reply, in whatever app handles
                // ACTION_VIEW for it; the popup stays open behind it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                startActivity(i);

            }
        });
        Button updateFromSite = updateDialog.findViewById(R.id.btn_update_from_site);
        updateFromSite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetworkChecker chk = new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens the council site root instead of the store link, with the same offline
                // guard.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://council-app.example"));
                startActivity(i);
            }
        });
        // Declining only dismisses; the popup appears again on the next reply whose last_version
        // is higher than the installed code.
        Button no = updateDialog.findViewById(R.id.btn_update_no);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateDialog.dismiss();

            }
        });
    }
    /**
     * Reveals the button grid that bindViews hid and slides it in, while a separate decorative
     * shape plays its own animation and is removed from layout when that animation ends.
     */
    private void playIntroAnimation() {
        buttonsLayout.setVisibility(View.VISIBLE);

        Animation RightSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_activity_effect_1);
        buttonsLayout.setAnimation(RightSwipe);

        final ImageView shape_v = (ImageView) findViewById(R.id.shape_in__main_activity);
        Animation start_animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_activity_effect_2);
        shape_v.setAnimation(start_animation);
        start_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the shape stops taking space once its one-off
                // animation has finished.
                shape_v.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Parses the home-screen reply in two stages. An inner try reads the flag fields and updates
     * the unit header, live button, challenge banner and update prompt; the outer part builds the
     * slider and reveals the grid only when success is 1. Every number is read with getString and
     * parsed with Integer.parseInt, so a missing key or non-numeric text stops the inner block at
     * that field. For example, a reply lacking vahed_id keeps success and querySuccess but skips
     * everything from the unit header down to the version check.
     */
    private void handleServerResponse(String result) {

        // A null or empty reply shows a toast and returns before any parsing, leaving the grid
        // hidden.
        if (result == null || result.isEmpty()) {
            Toast.makeText(this, R.string.get_incorrect_request_answer, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject parentObject = new JSONObject(result);

            // Both start at 0, so if the very first parse in the inner try fails, the outer check
            // falls through to the error toast instead of the slider.
            int success = 0;
            int querySuccess = 0;

            try {
                success = Integer.parseInt(parentObject.getString("success"));
                querySuccess = Integer.parseInt(parentObject.getString("query_sucsees"));

                unitId = Integer.parseInt(parentObject.getString("vahed_id"));
                Integer.parseInt(parentObject.getString("vahed_type"));
                // Toggled both ways on every reply, so a later reply with vahed_id 0 hides the
                // unit views again.
                if (unitId > 0) {
                    unitReportsButton.setVisibility(View.VISIBLE);
                    unitHeaderLayout.setVisibility(View.VISIBLE);
                } else {
                    unitReportsButton.setVisibility(View.GONE);
                    unitHeaderLayout.setVisibility(View.GONE);
                }
                // is_masol and insta_is_live must parse as integers; a failure here also skips the
                // live button, the challenge fields and the version check that follow.
                isResponsible = Integer.parseInt(parentObject.getString("is_masol"));
                instagramLive = Integer.parseInt(parentObject.getString("insta_is_live"));
                instagramLink = parentObject.getString("insta_link");
                // Runs only after instagramLive and instagramLink are assigned, since it tests the
                // flag and its click handler reads the link field.
                startLiveAnimation();

                // chalesh_id must parse as an integer; loadChallengeBanner treats any value above
                // 0 as an active challenge.
                challengeId = Integer.parseInt(parentObject.getString("chalesh_id"));
                challengeSubject = parentObject.getString("chalesh_subject");
                challengeBannerAddress = parentObject.getString("chalesh_banner_address");
                challengeSendDescription = parentObject.getString("chalesh_desc_for_ersal");
                challengeShowDescription = parentObject.getString("chalesh_desc_for_show");
                // Called after all challenge fields are set, because the banner URL and the popup
                // extras come from them.
                loadChallengeBanner();

                // The version step reads three keys; any of them missing throws before the
                // comparison, so no update popup appears for that reply.
                lastVersionCode = Integer.parseInt(parentObject.getString("last_version"));
                parentObject.getString("last_description");
                updateUrl = parentObject.getString("update_play_store_url");

                // currentVersionCode is assigned at the end of checkLoginAndVersion, in the same
                // call that starts the request; the comparison expects it to be set by the time
                // the reply is handled. Example: installed 14, server 15 shows the popup; equal
                // codes show nothing.
                if (currentVersionCode < lastVersionCode) {
                    showUpdateDialog();
                }
            } catch (Exception e) {
                // The exception message is shown and the remaining flags are skipped, but the
                // slider stage below still runs with whatever success values were read.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }


            // Only success 1 leads to the grid; any other value, including the 0 left by a failed
            // parse, ends in the generic error toast.
            if (success == 1) {
                if (querySuccess == 1) {
                    // An absent main_slider_list key throws to the outer catch, which shows the
                    // message and skips playIntroAnimation.
                    JSONArray parentArray = parentObject.getJSONArray("main_slider_list");
                    int len = parentArray.length();
                    // i runs from 0 to len - 1, so an empty array skips the loop. Every item must
                    // carry all four keys, or getString throws to the outer catch with the lists
                    // partly filled and the grid still hidden.
                    for (int i = 0; i <= len - 1; i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);
                        sliderSubjects.add(finalObject.getString("subject"));
                        sliderDescriptions.add(finalObject.getString("desc"));
                        sliderImages.add(finalObject.getString("image_address"));
                        sliderIds.add(finalObject.getString("id"));
                    }

                    // An empty slider array hides the slider view; the adapter below is then not
                    // attached because the lists are still empty.
                    if (len==0) {
                        imageSlider.setVisibility(View.GONE);
                    }

                    // The lists were cleared just before the request, so their size here equals
                    // len; a new adapter is attached for each successful reply.
                    if (sliderSubjects.size() > 0) {
                        NewsSliderAdapter adapter = new NewsSliderAdapter(this, sliderSubjects, sliderDescriptions, sliderImages, sliderIds);
                        imageSlider.setSliderAdapter(adapter);
                        //------------
                        imageSlider.setIndicatorAnimation(com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType.WORM);
                        imageSlider.setSliderTransformAnimation(com.smarteist.autoimageslider.SliderAnimations.SIMPLETRANSFORMATION);
                        imageSlider.setSliderTransformAnimation(com.smarteist.autoimageslider.SliderAnimations.CUBEINROTATIONTRANSFORMATION);
                        imageSlider.setAutoCycleDirection(2);
                        imageSlider.setIndicatorSelectedColor(Color.WHITE);
                        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
                        imageSlider.startAutoCycle();
                    }
                } else {
                    // Codes 230 and 233 only hide the slider; any other code is shown as a bare
                    // number in a toast. In every one of these cases the grid is still revealed
                    // below.
                    if (querySuccess == 230) {
                        imageSlider.setVisibility(View.GONE);
                    } else if (querySuccess == 233) {
                        imageSlider.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, "" + querySuccess, Toast.LENGTH_LONG).show();
                    }
                }
                // Reached for every reply whose success is 1, whatever the query code, so the grid
                // appears even when the slider does not.
                playIntroAnimation();
            } else {
                Toast.makeText(this, R.string.dont_get_correct_answer, Toast.LENGTH_LONG).show();


            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or a slider item missing a key, lands here; since
            // playIntroAnimation is skipped, the grid stays hidden.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties the four parallel slider lists together so their indexes stay aligned;
     * checkLoginAndVersion calls it just before each fetch so a repeated request, such as after a
     * retry, does not append the same items twice.
     */
    private void clearSliderLists() {
        sliderSubjects.clear();
        sliderDescriptions.clear();
        sliderImages.clear();
        sliderIds.clear();
    }
    /**
     * Registers the default notification channel on Android 8.0 and later, where notifications
     * need a channel; older versions skip it. Registering an id that already exists does not
     * create a second channel, so calling this on each onCreate leaves a single channel with that
     * id.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = getString(R.string.default_notification_channel_id);
            CharSequence name = "کانال پیشفرض";
            String description = "دریافت اعلان های عمومی برنامه";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channel_id, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Checks that Google Play services can be used before requesting a messaging token. A
     * user-resolvable problem triggers the platform's prompt and the code still goes on to request
     * the token; an unresolvable one shows a toast and returns without requesting it.
     */
    private void setupPushMessaging() {

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(MainActivity.this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(result)) {
                googleApi.makeGooglePlayServicesAvailable(this);
            } else {
                Toast.makeText(this, "متاسفانه دستگاه شما از سرویس پوش نوتیفیکیشن پشتیبانی نمیکند", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The token request completes asynchronously; a failed task returns quietly, and a
        // successful result is held only in a local variable inside the listener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
            }
        });
    }

    /**
     * Decides what the home screen may show and whether to fetch it. user_type "cuncil" shows the
     * four council-only buttons and the council header; anything else, including the empty
     * default, hides them. Offline, it shows a toast and, for a stored user_type longer than 2
     * characters, the blocking no-internet dialog. Online, it clears the slider lists, shows the
     * loading panel and starts fetchMainTask, but only when the stored login key is longer than 35
     * characters. The retry buttons of both error dialogs call back into this method.
     */
    private void checkLoginAndVersion() {
        loginPrefs = getSharedPreferences("member_logined", 0);
        String userType = loginPrefs.getString("user_type", "");
        // Exact, case-sensitive match on the stored text; the default "" never matches, so a user
        // with nothing stored sees the non-council layout.
        if (userType.equals("cuncil")) {
            reportsListButton.setVisibility(View.VISIBLE);
            chartButton.setVisibility(View.VISIBLE);
            dispersionMapButton.setVisibility(View.VISIBLE);
            messagesButton.setVisibility(View.VISIBLE);
            shoraHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            reportsListButton.setVisibility(View.GONE);
            chartButton.setVisibility(View.GONE);
            dispersionMapButton.setVisibility(View.GONE);
            messagesButton.setVisibility(View.GONE);
            shoraHeaderLayout.setVisibility(View.GONE);
        }

        NetworkChecker chk = new NetworkChecker(MainActivity.this);
        if (!chk.isNetworkAvailable()) {
            Toast.makeText(this, R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
            // With no user_type stored the length is 0, so a user who never logged in gets only
            // the toast, not the dialog; "cuncil", at 6 characters, gets both.
            if (userType.length() > 2) {
                showNoInternetDialog();
            }

        } else {
            String loginKey = loginPrefs.getString("member_logined_key", "");
            // The default "" fails this test, so without a stored key no request is sent and the
            // grid stays hidden; a key of 36 or more characters passes.
            if (loginKey.length() > 35) {
                clearSliderLists();
                loadingPanel.setVisibility(View.VISIBLE);
                fetchMainTask();
            }
        }
        // The installed version code is read on every call, after the request has been started;
        // handleServerResponse compares it with the server's last_version.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the challenge banner from baseUrl plus the relative address when challengeId is above
     * 0, showing a loading drawable meanwhile and a fallback icon if loading fails. It never hides
     * the banner, so with challengeId 0 the banner keeps the visibility it already had, and the
     * click listener opening showChallengeDialog is attached in both cases.
     */
    private void loadChallengeBanner() {
        if (challengeId>0) {
            challengeBanner.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this)
                    .load(baseUrl+challengeBannerAddress)
                    .fitCenter()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.camera_icon_22)
                    .into(challengeBanner);
        }
        challengeBanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showChallengeDialog();
            }
        });
    }
    /**
     * When instagramLive is 1, shows the live button and starts an endless pulse: the scale grows
     * to 1.05 over 1500 ms, then shrinks back over the same time because of REVERSE mode, giving a
     * 3-second cycle. Any other value changes nothing, so the button keeps its prior visibility
     * and listener.
     */
    private void startLiveAnimation() {
        if (instagramLive == 1) {
            liveButton.setVisibility(View.VISIBLE);
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(liveButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1.05f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.05f));
            scaleDown.setDuration(1500);
            scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
            scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
            scaleDown.start();

            // Reads instagramLink from the static field at tap time, so a later reply that changes
            // the link takes effect without re-attaching the listener.
            liveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NetworkChecker chk = new NetworkChecker(MainActivity.this);
                    if (!chk.isNetworkAvailable()) {
                        Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramLink));
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Wires every home-screen button. Most list buttons check connectivity, then start a screen
     * with a slide-down transition; several share List_NewsActivity and differ only in the
     * type_of_list extra. The jobs, report, recruitment, elites, booths and taxes buttons instead
     * open popups guarded by the shared lastClickTime debounce, and the connectivity check moves
     * into the popup's own buttons. Must run after bindViews, since it dereferences every button
     * field.
     */
    private void setupClickListeners() {

        newsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    // type_of_list selects which list List_NewsActivity loads; the buttons below
                    // reuse it with "etelaeeyeha", "shahrdary", "farhang", "jalasat", "mosavabat"
                    // and "commissions".
                    i.putExtra("type_of_list", "news");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
        //----------------
        informationButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "etelaeeyeha");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        municipalityButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "shahrdary");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
		//----------------
        cultureButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "farhang");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        sessionsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "jalasat");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        agreementsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "mosavabat");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        commissionsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    Intent i=new Intent(MainActivity.this,List_NewsActivity.class);
                    i.putExtra("type_of_list", "commissions");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        councilMembersButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Starts List_of_periodsActivity, passing the same type_of_list value that the
                    // commissions button sends to the news list.
                    Intent i = new Intent(MainActivity.this, List_of_periodsActivity.class);
                    i.putExtra("type_of_list", "commissions");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        placesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else{
                    Intent i = new Intent(MainActivity.this, List_cat_job_place_parentActivity.class);
                    // Opens the category screen with is_public "1"; the jobs popup's list button
                    // opens the same activity with "0".
                    i.putExtra("is_public", "1");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        jobsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                // lastClickTime is shared by the jobs, report, recruitment, elites, booths and
                // taxes buttons. A tap on any of them within 1500 ms of an accepted tap on another
                // is ignored, not just a double tap on the same one. elapsedRealtime counts from
                // boot and ignores wall-clock changes, so the initial 0 never blocks the first
                // tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showJobDialog();
            }
        });
//----------------
        reportButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The popup opens without a connectivity check; its own buttons check before
                // starting a screen.
                showReportDialog();
            }
        });
//----------------
        recruitmentButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showRecruitmentDialog();
            }
        });
//----------------
        galleryButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    Intent i=new Intent(MainActivity.this,List_gallery_catActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        martyrsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    Intent i=new Intent(MainActivity.this,List_ShohadaActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        elitesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showEliteDialog();
            }
        });
        //----------------
        dispersionMapButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else{
                    Intent i = new Intent(MainActivity.this, List_cat_job_for_mapActivity.class);
                    // show_public_place "0" is the same extra value sent by the reports-list and
                    // unit-reports buttons.
                    i.putExtra("show_public_place", "0");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        reportsListButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else{
                    Intent i = new Intent(MainActivity.this, List_ProblemsActivity.class);
                    i.putExtra("show_public_place", "0");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        chartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                NetworkChecker chk = new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Intent i = new Intent(MainActivity.this, Report_User_Problem_PdfActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        messagesButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                }else{
                    Intent i=new Intent(MainActivity.this,List_PayamhaActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        pollButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                // Opens polls directly, with no connectivity check and no custom transition,
                // unlike the list buttons.
                startActivity(new Intent(MainActivity.this, PollsActivity.class));
            }
        });
//----------------
        settingsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                // Settings also skips the connectivity check; loadFontSettings is the code that
                // turns the saved choices into the static font fields.
                Intent i=new Intent(MainActivity.this,SettingActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });
//----------------
        unitReportsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else{
                    Intent i = new Intent(MainActivity.this, List_Problem_Of_VahedActivity.class);
                    i.putExtra("show_public_place", "0");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
//----------------
        billButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), "عدم اتصال اینترنت", Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    // Opens an external bill-payment page through ACTION_VIEW after the offline
                    // check; the offline toast here uses a literal string rather than the string
                    // resource the list buttons use.
                    Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("https://asanpardakht.ir/online-bill-payment"));startActivity(i);
                }
            }
        });
//----------------
        boothsButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
               if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                   return;
               }
                lastClickTime = SystemClock.elapsedRealtime();
                showBoothDialog();
            }
        });
//----------------
        taxesButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showTaxDialog();
            }
        });
//----------------
        shareButton.setOnClickListener(new View.OnClickListener()
        {

            // Builds a plain-text share message with a store link and a direct-download link and
            // lets the user pick a target app through a chooser; any exception while starting it
            // is swallowed, so a failure shows nothing.
            public void onClick(final View v)
            {
                try
                {
                    Intent msgShareIntent = new Intent(Intent.ACTION_SEND);
                    msgShareIntent.setType("text/plain");
                    msgShareIntent.putExtra(Intent.EXTRA_SUBJECT, "باقرشهر من");
                    String msgShareText = "\n" +
                            "اپلیکیشن باقرشهر من رو نصب کن و از آخرین اخبار شهر مطلع شو و با مسئولین شهر در ارتباط باش :" + "\n";
                    msgShareText += "دریافت از پلی استور : " + "\n";
                    msgShareText = msgShareText + "https://play.google.com/store/apps/details?id=com.example.cityapp" + "\n\n";
                    msgShareText += "دریافت مستقیم : " + "\n";
                    msgShareText += "https://council-app.example/app.apk" + "\n\n";
                    msgShareIntent.putExtra(Intent.EXTRA_TEXT, msgShareText);
                    startActivity(Intent.createChooser(msgShareIntent, "share"));
                } catch (Exception ignore) {

                }
            }
        });
//----------------
        sendRequestButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    // The request screen opens without the slide transition the list screens use.
                    Intent i=new Intent(MainActivity.this,send_darkhastActivity.class);
                    startActivity(i);
                }
            }
        });
    }
    /**
     * Looks up every view once after setContentView; these fields must be set before
     * setupClickListeners, checkLoginAndVersion or handleServerResponse touch them, or those calls
     * would dereference null.
     */
    private void bindViews() {
        newsButton = findViewById(R.id.bt_list_akhbar);
        informationButton = findViewById(R.id.bt_list_etelaeeye);
        sessionsButton = findViewById(R.id.bt_list_jalasat);
        agreementsButton = findViewById(R.id.bt_list_mosavabat);
        commissionsButton = findViewById(R.id.bt_list_comision);
        councilMembersButton = findViewById(R.id.bt_list_azaye_shora);
        reportButton = findViewById(R.id.bt_sabt_gozaresh);
        pollButton = findViewById(R.id.bt_nazarsangi);
        placesButton = findViewById(R.id.bt_amaken);
        jobsButton = findViewById(R.id.bt_mashaghel);
        settingsButton = findViewById(R.id.bt_tanzimat);
        recruitmentButton = findViewById(R.id.bt_estekhdami);
        galleryButton = findViewById(R.id.bt_images_gallery);
        martyrsButton = findViewById(R.id.bt_list_shohada);
        reportsListButton = findViewById(R.id.bt_list_gozareshat);
        chartButton = findViewById(R.id.bt_chart_gozareshat);
        dispersionMapButton = findViewById(R.id.bt_naghshe_parakandegi);
        messagesButton = findViewById(R.id.bt_list_payamha);
        elitesButton = findViewById(R.id.bt_elites);
        unitReportsButton = findViewById(R.id.bt_list_gozareshat_vahed);
        municipalityButton = findViewById(R.id.bt_list_shahrdary);
        billButton = findViewById(R.id.bt_ghabz);
        boothsButton = findViewById(R.id.bt_darbare_ma);
        cultureButton = findViewById(R.id.bt_farhang);
        taxesButton = findViewById(R.id.bt_avarez_shahrdary);
        shareButton = findViewById(R.id.bt_share_app);
        sendRequestButton = findViewById(R.id.btn_send_darkhast);
        liveButton = findViewById(R.id.bt_live);
        challengeBanner = findViewById(R.id.bt_chalesh_banner);
        shoraHeaderLayout = findViewById(R.id.ln_shora_header);
        unitHeaderLayout = findViewById(R.id.ln_vahed_header);
        buttonsLayout = findViewById(R.id.ln_buttons);
        // Hidden until a successful reply reaches playIntroAnimation, so no grid button can be
        // tapped before the server has answered with success 1.
        buttonsLayout.setVisibility(View.GONE);
        loadingPanel = findViewById(R.id.loadingPanel);
        imageSlider = findViewById(R.id.imageSlider);
    }
    /**
     * Posts the session code from SessionManager to the main-task endpoint under baseUrl and hands
     * the reply to handleServerResponse. On error it hides the loading panel, toasts the error
     * text and shows the blocking server-error dialog, whose retry runs checkLoginAndVersion and
     * so this request again.
     */
    private void fetchMainTask() {
        SessionManager sessionManager = new SessionManager(MainActivity.this);
        sessionCode = sessionManager.getLoginKey();
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(baseUrl + "app_files/registered_route/get_main_task.php");
        request.addBodyParameter("user_login_session_code", sessionCode);
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showServerErrorDialog();
            }
            @Override
            public void onResponse(JSONObject response) {
                loadingPanel.setVisibility(View.GONE);
                // The parsed JSONObject is turned back into text because handleServerResponse
                // takes a string and parses it itself; the loading panel is hidden first so it
                // clears even if parsing then fails.
                handleServerResponse(response.toString());
            }
        });
    }
    /**
     * Fills the static font fields from the "setting" prefs, defaulting to vazir, size 15 and
     * spacing 5. It runs on every onCreate and after the settings are saved.
     */
    static void loadFontSettings(android.content.Context context) {
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences("setting", 0);
            String fontNameValue = prefs.getString("font", "vazir");
            // The "system" choice clears the typeface and stores the text "null" as the font name
            // instead of an asset name.
            if (fontNameValue.equals("system")) {
                fontTypeface = null;
                fontNameValue = "null";
            } else {
                // Any other name is loaded from assets/font/<name>.ttf; a name with no matching
                // file throws into the catch below, which toasts and leaves fontName, fontSize,
                // fontSpace and lineSpacing as they were before this call.
                fontTypeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontNameValue + ".ttf");
            }
            fontName = fontNameValue;
            fontSize = prefs.getInt("size", 15);
            fontSpace = prefs.getInt("space", 5);
            // Maps the space setting to a percentage: 0 to 2 gives 110%, 3 to 4 gives 120%, 5
            // gives 145%, 6 to 7 gives 160%, and 8 or more, as well as any negative value, gives
            // 200%. The default of 5 therefore yields 145%.
            if (fontSpace >= 0 && fontSpace < 3) lineSpacing = "110%";
            else if (fontSpace >= 3 && fontSpace < 5) lineSpacing = "120%";
            else if (fontSpace >= 5 && fontSpace < 6) lineSpacing = "145%";
            else if (fontSpace >= 6 && fontSpace < 8) lineSpacing = "160%";
            else lineSpacing = "200%";
        } catch (Exception e) {
            // Shown through the passed context, so the same toast path serves this activity's
            // onCreate and any other caller.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows a non-cancelable offline dialog, so the user must pick a button. The positive button
     * opens Wi-Fi settings and closes the dialog without retrying, and this class does not
     * re-check when the user comes back. The negative button reruns checkLoginAndVersion, which
     * shows this dialog again if the device is still offline and the stored user_type is long
     * enough.
     */
    private void showNoInternetDialog() {
        final AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this);
        db.setMessage("لطفا برای استفاده از این برنامه اتصال اینترنت خود را روشن نمایید");
        db.setCancelable(false);
        db.setTitle("عدم اتصال به اینترنت");
        db.setIcon(R.drawable.ic_action_internet_error);
        db.setPositiveButton("تنظیمات وای فای", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i=new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }

        });
        db.setNegativeButton("تلاش مجدد" , new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                checkLoginAndVersion();

            }
        });
        Dialog d=db.create();
        d.show();
    }

    /**
     * Shown when the home request fails; non-cancelable, so the only ways out are retrying through
     * checkLoginAndVersion or exiting.
     */
    private void showServerErrorDialog() {
        final AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this);
        db.setMessage("متاسفانه ارتباط با سرور برقرار نشد . لطفا اتصال اینترنت خود را مجددا چک نمایید یا دقایقی دیگر تلاش کنید .");
        db.setCancelable(false);
        db.setTitle("مشکل در اتصال به سرور");
        db.setIcon(R.drawable.ic_action_internet_error);
        db.setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkLoginAndVersion();
            }

        });
        db.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                // finish alone would only close this activity; System.exit(0) then ends the whole
                // process.
                System.exit(0);
            }
        });
        Dialog d = db.create();
        d.show();
    }
    /**
     * The tax popup is shown with only the shared transparent background and animation; no buttons
     * are wired here.
     */
    private void showTaxDialog() {
        taxDialog = new Dialog(MainActivity.this);
        taxDialog.setContentView(R.layout.popup_bt_avarez);
        taxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        taxDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        taxDialog.show();
    }
    /**
     * Opens the challenge popup, whose two buttons first check connectivity, then dismiss it and
     * start either the submission screen or the list of entries. Both pass the current static
     * challenge fields as string extras, so they reflect the most recent reply.
     */
    private void showChallengeDialog() {
        challengeDialog = new Dialog(MainActivity.this);
        challengeDialog.setContentView(R.layout.popup_bt_chalesh);
        challengeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        challengeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        challengeDialog.show();

        Button newChalesh = challengeDialog.findViewById(R.id.btn_new_chalesh);
        newChalesh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    challengeDialog.dismiss();
                    Intent i = new Intent(MainActivity.this, Sabt_ChaleshActivity.class);
                    // Concatenating with "" turns each value into text: challengeId 12 becomes
                    // "12", and a subject that was never assigned becomes "null".
                    i.putExtra("id", "" + challengeId);
                    i.putExtra("chalesh_subject", ""+challengeSubject);
                    i.putExtra("chalesh_desc_for_ersal", ""+challengeSendDescription);
                    startActivity(i);
                }
            }
        });
        Button showChalesh = challengeDialog.findViewById(R.id.btn_show_chalesh);
        showChalesh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    challengeDialog.dismiss();
                    Intent i = new Intent(MainActivity.this, List_Chalesh_AsarActivity.class);
                    i.putExtra("id", "" + challengeId);
                    i.putExtra("chalesh_subject", ""+challengeSubject);
                    i.putExtra("chalesh_desc_for_show", ""+challengeShowDescription);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }
    /**
     * The elite, recruitment, booth, job and report popups share one pattern: new Dialog,
     * transparent window, shared animation, then a "new" button leading to a form screen and a
     * "show" button leading to a list. Each button checks connectivity and dismisses the popup
     * before starting its screen, and only the list screens get the slide transition.
     */
    private void showEliteDialog() {
        eliteDialog = new Dialog(MainActivity.this);
        eliteDialog.setContentView(R.layout.popup_bt_sabt_elite);
        eliteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        eliteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        eliteDialog.show();

        Button newElite = eliteDialog.findViewById(R.id.btn_new_elite);
        newElite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    eliteDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,Send_Elite_RequestActivity.class);
                    startActivity(i);
                }
            }
        });
        Button showElite = eliteDialog.findViewById(R.id.btn_show_elite);
        showElite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    eliteDialog.dismiss();
                    Intent i = new Intent(MainActivity.this, List_ElitesActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }
    private void showRecruitmentDialog() {
        recruitmentDialog = new Dialog(MainActivity.this);
        recruitmentDialog.setContentView(R.layout.popup_bt_sabt_estekhdam);
        recruitmentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        recruitmentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        recruitmentDialog.show();

        Button newRecruitment = recruitmentDialog.findViewById(R.id.btn_new_estekhdam);
        newRecruitment.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    recruitmentDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,Send_Recruitment_ReqActivity.class);
                    startActivity(i);
                }
            }
        });
        Button showRecruitment = recruitmentDialog.findViewById(R.id.btn_show_estekhdam);
        showRecruitment.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    recruitmentDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,List_RecruitmentActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });

    }


    private void showBoothDialog() {
        boothDialog = new Dialog(MainActivity.this);
        boothDialog.setContentView(R.layout.popup_bt_sabt_ghorfe);
        boothDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boothDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        boothDialog.show();

        Button newGhorfe = boothDialog.findViewById(R.id.btn_new_ghorfe);
        newGhorfe.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    boothDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,Send_Gorfepr_RequestActivity.class);
                    startActivity(i);
                }
            }

        });

        // Looked up as a TextView; findViewById with that target accepts either a TextView or a
        // Button, since Button extends TextView.
        TextView showGhorfe = boothDialog.findViewById(R.id.btn_show_ghorfe);
        showGhorfe.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    boothDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,List_Ghorfe_PrActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });

    }
    private void showJobDialog() {
        jobDialog = new Dialog(MainActivity.this);
        jobDialog.setContentView(R.layout.popup_bt_sabt_mashaghel);
        jobDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        jobDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        jobDialog.show();

        Button newJob = jobDialog.findViewById(R.id.btn_new_mashaghel);
        newJob.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    jobDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,Send_Job_Info_ReqActivity.class);
                    startActivity(i);
                }
            }

        });

        Button showJob = jobDialog.findViewById(R.id.btn_show_mashaghel);
        showJob.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    jobDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,List_cat_job_place_parentActivity.class);
                    // is_public "0" opens the same category screen that the places button opens
                    // with "1".
                    i.putExtra("is_public","0");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });
    }
    private void showReportDialog() {
        reportDialog = new Dialog(MainActivity.this);
        reportDialog.setContentView(R.layout.popup_bt_sabt_gozaresh);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        reportDialog.show();

        Button newReport = reportDialog.findViewById(R.id.btn_new_gozaresh);
        newReport.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date , Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    reportDialog.dismiss();
                    Intent i=new Intent(MainActivity.this,Sabt_GozareshActivity.class);
                    startActivity(i);
                }
            }

        });

        Button showReports = reportDialog.findViewById(R.id.btn_show_gozaresh);
        showReports.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NetworkChecker chk=new NetworkChecker(MainActivity.this);
                if (!chk.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    reportDialog.dismiss();
                    Intent i = new Intent(MainActivity.this, User_Problem_ListActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }
        });

    }


    /**
     * Replaces the default back behaviour with a non-cancelable confirmation; super is not called,
     * so back alone never closes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder db=new AlertDialog.Builder(this);
        db.setMessage("آیا میخواهید از برنامه خارج شوید؟");
        db.setIcon(R.drawable.ic_exit_to_app_black);
        db.setTitle("خروج");
        db.setCancelable(false);
        // A null listener still closes the dialog when this button is pressed, leaving the app as
        // it was.
        db.setNegativeButton("خیر",null);
        db.setPositiveButton("بله",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Same exit path as the server-error dialog: finish this activity, then end the
                // process.
                MainActivity.this.finish();
                System.exit(0);
            }
        });

        Dialog d=db.create();
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.show();
    }

    /**
     * Setup order matters: views are bound first because every later step uses them, networking is
     * initialised and baseUrl adjusted before checkLoginAndVersion can send a request, and fonts
     * are loaded into the static fields here. The final checkLoginAndVersion call relies on the
     * views, listeners and notification channel already being in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        //---------------------
        AndroidNetworking.initialize(getApplicationContext());
        // On API 19 and below baseUrl becomes the plain-http address; since the field is static,
        // the change also holds for later requests and image loads.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            baseUrl = "http://council-app.example/";
        }
        // Needs only the context, so it can run before the toolbar and listeners are set; its
        // token request completes later on its own.
        setupPushMessaging();
        new ShoraDatabase(MainActivity.this);
        loadFontSettings(this);
        //***************************** Toolbar *********************************************
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" باقرشهر من ");
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; syncState sets the icon to
        // match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null)
        {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem)
                {
                    // Flips the checked state of the tapped item and closes the drawer before
                    // DrawerNavigator acts on the item id, with "MainActivity" passed as the
                    // caller's tag.
                    if (menuItem.isChecked()) menuItem.setChecked(false);
                    else menuItem.setChecked(true);
                    drawerLayout.closeDrawers();
                    // call navigator class to handle drawer actions
                    DrawerNavigator drawerNavigator = new DrawerNavigator(MainActivity.this, "MainActivity");
                    // Returning true marks the selection as handled.
                    drawerNavigator.navigate(menuItem.getItemId());
                    return true;
                }
            });
        }
        //---------------------
        setupClickListeners();
        // Channel creation comes before checkLoginAndVersion, which runs last because it may start
        // the request or show dialogs that need the fully wired screen.
        createNotificationChannel();
        checkLoginAndVersion();
    }
}

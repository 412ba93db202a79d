package com.syveza.shora_baghershahr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.syveza.shora_baghershahr.adapter.NetworkChecker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//! Display the detailed information for each council.
/*! Display the detailed information for each council. Each council has a title, a description and a cover image. A contact image is shown that is clickable. If clicked, it opens a dialog to submit a new message or view the list of previously sent messages.
	In Drawer:
	This activity not shows anything in drawer its only allow to navigate.
*/
public class Council_InfoActivity extends AppCompatActivity {

    //! A layout shown while the request is in progress.
    private android.widget.LinearLayout loadingPanel;
    //! A button which allows the user to send the request again.
    private android.widget.Button reloadButton;
    /**
     * Shows the static HTML notices inside messageLayout.
     */
    private WebView messageWebView;
	//! A dialog which asks the user to select their message type.
    private Dialog popupDialog;
	//! A container for showing some static messages from the server and ask the user to try again.
    private LinearLayout messageLayout;
    /**
     * Renders the council members text and the description as HTML.
     */
    private WebView descriptionWebView;

    //Fields
	//! A static hashmap for storing the council details received from the server. It is declared to be global in order for the other activities to reuse it.
	public static HashMap<String, String> councilDetails = new HashMap<String, String>();
    /**
     * This is the session key read in onCreate, and it is sent with every details request.
     */
    private String loginSessionCode;
    //! A collapsing toolbar Layout that wraps a Toolbar and implements the 'Scroll to Collapse' pattern.
    private CollapsingToolbarLayout collapsingToolbar;
    private android.widget.TextView titleText;
    private android.widget.ImageView coverImage;

	//! The council or Board of members id.
    private int councilId;
	//! A string variable to hold the council name.
    private String subject;
    /**
     * Tapping it opens the dialog for a new message or the previous messages.
     */
    private ImageView contactImage;
	//! A container for the app to navigate to different windows.
    private DrawerLayout drawer;

    /*!
	Parse the server response containing the details of a council. On success the details are stored and shown to the user.
	If login is required, the login screen is opened. If the response is empty or malformed, an error message is shown with a reload button.
	
	@param response The response string from the server containing data associated with a specific council. Consist of several key-->value pairs in JSON format
	*/
    private void handleCouncilResponse(String response) {
        // Null, empty and malformed replies all end on the same HTML error page with a reload
        // button.
        if (response != null && !response.isEmpty()) {
            try {
				//Parse response message from server with JSONObject and then parse its items.
                JSONObject jsonObj = new JSONObject(response);
                // Both codes start at 0, which matches no handled code. Unparsable status fields
                // therefore never lead to the details being shown: like any code not handled
                // below, they end on the error page with its reload button.
                int detailsSuccess = 0;
                int query_sucsees = 0;
                try {
                    detailsSuccess = Integer.parseInt(jsonObj.getString("success"));
                    query_sucsees = Integer.parseInt(jsonObj.getString("query_sucsees"));

                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (detailsSuccess == 1) {
					//Operation has been successfully done.
                    if (query_sucsees == 1) {
						//Successful database operation. Obtain the council details and store them in the global council variable.
                        JSONArray jsonArray = jsonObj.getJSONArray("council_details");
                        // Only the first entry is used. An empty array throws JSONException, which
                        // shows the error page.
                        JSONObject jItem = jsonArray.getJSONObject(0);
                        // Each successful reply fills all five entries. The map is static, so
                        // onCreate empties it: until then it holds no other council's values.
                        councilDetails.put("id", jItem.getString("id"));
                        councilDetails.put("council_name", jItem.getString("council_name"));
                        councilDetails.put("description", jItem.getString("description"));
                        councilDetails.put("images_address", jItem.getString("full_image_address"));
                        councilDetails.put("commissions_ozv", jItem.getString("commissions_ozv"));
                        showCouncilDetails();
                        return;

                    } else if (query_sucsees == 403) {
                        // 403 means the request had no valid login. The user is sent to the login
                        // screen and this screen closes.
                        loadingPanel.setVisibility(View.GONE);
						//The access to the desired information was denied by the server (The user is not logged).
						//Introduce the login screen to the user.
                        Toast.makeText(this, "نیاز به ورود به سیستم برای انجام این درخواست میباشد", Toast.LENGTH_LONG).show();
                        Toast.makeText(this, "لطفا ابتدا به برنامه وارد شوید", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
						//terminate the current activity.
                        finish();
                        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                        return;
                    }

                }
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                return;
            } catch (JSONException e) {
                //the received response does not contain key-->value pairs in JSON format.
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
                loadingPanel.setVisibility(View.GONE);
                Toast.makeText(this, "مشکلی روی داده است", Toast.LENGTH_LONG).show();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return;

            }
        } else {
			//No response at all!
            showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >خطا در دریافت اطلاعات </p><p align='center' > لطفا بعدا مجددا امتحان نمایید </p><p align='center' >اتصال به اینترنت خود را نیز چک نمایید </p></body></html>", true);
            loadingPanel.setVisibility(View.GONE);
            Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
            return;

        }
    }

    /*!
	Show the council name, its cover image, its members and its description to the user.
	*/
    private void showCouncilDetails() {
        titleText.setText(councilDetails.get("council_name"));

        // Addresses of 10 characters or fewer count as no image and show the placeholder. The
        // cover click handler uses the same threshold, so change both together.
        if (councilDetails.get("images_address").length() > 10) {
            Glide.with(this)
                    .load(MainActivity.baseUrl + councilDetails.get("images_address")).centerCrop().placeholder(R.drawable.loading).error(R.drawable.camera_icon_22).into(coverImage);
        } else {
            Glide.with(this)
                    .load(R.drawable.noimage).into(coverImage);
        }

        //show description
        if (councilDetails.get("description").length() > -1) {
            String mimeType = "text/html";
            String encoding = "utf-8";
            // The members text is placed before the description. The script calls ok.performClick
            // with the tapped image's src, and "ok" must match the interface name registered
            // below.
            String htmlText = "<style> body,p {direction: rtl;}img{ max-width: 100%;  width: auto;   height: auto;}img {display: inline-block; border: 1px solid #ddd;border-radius: 4px; padding: 5px; transition: 0.3s;}</style></style></head><body>"
                    + councilDetails.get("commissions_ozv") + councilDetails.get("description")
                    + "<script language='javascript'    type='text/javascript'>jQuery (document).ready(function($){$('img').click(function(){ok.performClick(this.src);});});</script></body></html>";

            WebSettings settings = descriptionWebView.getSettings();
            // JavaScript must be on for the image-click script to run.
            settings.setJavaScriptEnabled(true);

            // Below API 17 the bridge object is not registered at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, only methods marked @JavascriptInterface are reachable from page
                // script.
                descriptionWebView.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void performClick(String s) {
                        URLUtil.isValidUrl(s);
                    }
                }, "ok");
            }

            // The server base URL lets relative image and script paths in the description resolve
            // against the server.
            descriptionWebView.loadDataWithBaseURL(MainActivity.baseUrl, htmlText,
                    mimeType, encoding, null);
        }

    }

    /*!
	Render various visual elements and design items. Simply initializes the component variables of the activity.
	*/
    private void initViews() {
        contactImage = (ImageView) findViewById(R.id.img_ertebat);

        titleText = (android.widget.TextView) findViewById(R.id.show_elite_txt_title);
        coverImage = (android.widget.ImageView) findViewById(R.id.show_elite_imageView);
        descriptionWebView = (WebView) findViewById(R.id.show_elite_webView_des);

        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        messageLayout = (LinearLayout) findViewById(R.id.pm_linear_layout);
        reloadButton = (Button) findViewById(R.id.pm_btn_reload);
        messageWebView = (WebView) findViewById(R.id.pm_webView1);

        titleText.setText(subject);
        collapsingToolbar.setTitle(subject);

    }

    /*!	Perform http post request to the server to get detailed information. If an error occurs when connecting to the server, a message is shown to the user. */
    private void requestCouncilDetails() throws JSONException {
        // Sends the session key and the council id as text. The JSONObject callback parses the
        // reply, and the error callback hides the panel and shows the error page with its reload
        // button and a toast.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(MainActivity.baseUrl + "app_files/registered_route/get_council_details.php");
        request.addBodyParameter("user_login_session_code", loginSessionCode);
        request.addBodyParameter("council_id", String.valueOf(councilId));
        request.setPriority(Priority.MEDIUM);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Hide any earlier error page before parsing. The handler shows it again if this
                // reply is bad too.
                messageLayout.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                handleCouncilResponse(response.toString());
            }

            @Override
            public void onError(ANError anError) {
                loadingPanel.setVisibility(View.GONE);
                showHtmlMessage("<html><head> </head> <body dir='rtl' style='background-color:#EEEEEE'><p align='center'> <img  src='images/alamat_tajob1.png'  width='64' height='64'  /> </p><p align='center' >  مشکل در اتصال با سرور </p><p align='center' > لطفا اندک زمانی دیگر تلاش نمایید و اتصال خود به اینترنت را بررسی نمایید </p></body></html>", true);
                Toast.makeText(Council_InfoActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*!	A method which shows some static html messages to the user! Things like the connection problme, error in received data and so on... */
    private void showHtmlMessage(String HtmlText, Boolean showReloadButton) {
        messageLayout.setVisibility(View.VISIBLE);
        // The asset base URL makes images/alamat_tajob1.png load from the app's assets folder.
        messageWebView.loadDataWithBaseURL("file:///android_asset/", HtmlText, "text/html", "utf-8", null);
        // Single-column layout fits the notice to the screen width.
        messageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (showReloadButton) {
            reloadButton.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.GONE);
        }
    }

    /*!	A popup dailog which asks the user if he wants to submit a new message or he wants to view the previous messages which he has sent. */
    private void showNewMessageDialog() {

        // A new dialog is built on each tap of the contact image.
        popupDialog = new Dialog(this);
        popupDialog.setContentView(R.layout.popup_bt_payam_ozv_shora);
        // A transparent window background means only the layout's own shape is drawn.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        popupDialog.show();

        // The buttons are looked up on the dialog, after setContentView has given it its layout.
        final Button btn_new_payam_ozv_shora = (Button) popupDialog.findViewById(R.id.btn_new_payam_ozv);
        btn_new_payam_ozv_shora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(Council_InfoActivity.this);
                if (networkChecker.isNetworkAvailable()) {
                    // Dismiss before leaving, so the dialog is not left open behind the next
                    // screen.
                    popupDialog.dismiss();
                    Intent intent_new_payam_ozv_shora = new Intent(Council_InfoActivity.this, User_Submit_Ozv_ShoraActivity.class);
                    // The id and names travel as strings. If the details have not arrived yet, ""
                    // + null passes the text "null".
                    intent_new_payam_ozv_shora.putExtra("id", "" + councilId);
                    intent_new_payam_ozv_shora.putExtra("subject", "" + councilDetails.get("council_name"));
                    intent_new_payam_ozv_shora.putExtra("image_address", "" + councilDetails.get("images_address"));
                    startActivity(intent_new_payam_ozv_shora);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                } else {
                    Toast.makeText(Council_InfoActivity.this, R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
            }
        });
        final Button btn_show_payam_ozv_shora = (Button) popupDialog.findViewById(R.id.btn_show_payam);
        btn_show_payam_ozv_shora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(Council_InfoActivity.this);
                if (networkChecker.isNetworkAvailable()) {
                    popupDialog.dismiss();
                    Intent intent_User_payam_ozv_shora_list = new Intent(Council_InfoActivity.this, User_Prayam_ListActivity.class);
                    intent_User_payam_ozv_shora_list.putExtra("id", "" + councilId);
                    intent_User_payam_ozv_shora_list.putExtra("subject", "" + councilDetails.get("council_name"));
                    intent_User_payam_ozv_shora_list.putExtra("image_address", "" + councilDetails.get("images_address"));
                    startActivity(intent_User_payam_ozv_shora_list);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                } else {
                    Toast.makeText(Council_InfoActivity.this, R.string.lease_check_your_wifi_and_mobile_date, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_council__info);
        // collapsingToolbar must be assigned before initViews runs, because initViews sets its
        // title.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		//! Retrive Intent Bundle Items .
		//!(subject, id) are passed from previous activity.
        try {
            Bundle extras = getIntent().getExtras();

			//! The council id and the council name, retrieved from the previous activity.
            councilId = Integer.parseInt(extras.getString("id", "1"));
            subject = extras.getString("subject", "1");
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
        //Initilize all the necessary variables and objects.
        initViews();
        // Session class instance
        loginSessionCode = new com.syveza.shora_baghershahr.SessionManager(this).getLoginKey();

        // The details of the council shown last are not this council's.
        councilDetails.clear();
        //send http post request to the server to get council details
        try {
            // This runs after initViews and after the session key is read, since the request sends
            // that key and its callbacks touch the views.
            requestCouncilDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //set listener to the button which allow the user to reload the page(In case of incorrect server response or connection error!)
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the error page before asking the server again.
                messageLayout.setVisibility(View.GONE);
                try {
                    requestCouncilDetails();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //set listener to the cover image of the council so that if the user clicks there, the application will open the full picture screen.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same 10-character threshold as the cover loading: a short address,
                // or none before the details have arrived, has no full image to open.
                if (councilDetails.containsKey("images_address") && councilDetails.get("images_address").length() > 10) {
                    Intent intent = new Intent(Council_InfoActivity.this, Full_size_image_showActivity.class);
                    intent.putExtra("title_article", "" + subject);
                    intent.putExtra("full_pic_address", MainActivity.baseUrl + councilDetails.get("images_address"));
                    startActivity(intent);
                }
            }
        });

        //set listener to the contact image so that if the user clicks there, the application shows a dialog asking him to select a new message or previous message.
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMessageDialog();
            }
        });

        //manage side drawer menu
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

		//! Set the drawer toggle as the DrawerListener.
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // manage navigation drawer items!
        NavigationView navigationView1 = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView1 != null) {
            navigationView1.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Toggles the tapped item's checked state.
                            if (menuItem.isChecked()) menuItem.setChecked(false);
                            else menuItem.setChecked(true);
							//! Closing drawer on item click.
                            drawer.closeDrawers();
							//! Navigate based on the selected item.
                            DrawerNavigator navigator = new DrawerNavigator(Council_InfoActivity.this, "Council_InfoActivity");
                            navigator.navigate(menuItem.getItemId());
                            return true;
                        }
                    });
        }

    }
	//end void onCreate.
	
	/*!
	Fill the options menu. Add items to the action bar if present.
	
	@param menu The options menu in which we place items.
	@return You must return true for the menu to be displayed; if you return false it will not be shown.
	*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_back, menu);
        return true;
    }

	/*!
	
	@param item The menu item that was selected.
	@return
	  - true: the back item was handled
	  - otherwise: the result of the default handling
	*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// The back item in the menu behaves like the Back key.
		int id = item.getItemId();
		if (id == R.id.action_back) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

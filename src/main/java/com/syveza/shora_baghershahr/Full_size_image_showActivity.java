/*
 * Shows one image full screen in a zoomable PhotoView, using an address taken from the intent
 * extras. Glide loads it with a loading placeholder and an error icon. If the address is too short
 * to use, the noimage drawable is shown instead.
 */
package com.syveza.shora_baghershahr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class Full_size_image_showActivity extends AppCompatActivity {

    private String full_pic_address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_size_image_show);

        // A missing bundle, or non-numeric id_article or tmp_helper_is_webview values, throws
        // here. That opens MainActivity and finishes, while the rest of onCreate still runs.
        try {
            Bundle bd = getIntent().getExtras();
            int id_article = Integer.parseInt(bd.getString("id_article", "1"));
            String title_article = bd.getString("title_article", "1");
            full_pic_address = bd.getString("full_pic_address", "1");
            byte tmp_helper_is_webview = Byte.parseByte(bd.getString("tmp_helper_is_webview", "0"));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        //Load Pic
        PhotoView photoView = findViewById(R.id.full_image_size);
        // Images
        if (full_pic_address.length() > 20) {
            Glide.with(this)
                    .load(full_pic_address)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.camera_icon_22)
                    .into(photoView);
        } else {
            Glide.with(this)
                    .load(R.drawable.noimage)
                    .into(photoView);
        }
    }
}

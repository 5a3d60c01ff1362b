/*
 * Sets up the profile-editing screen: it inflates the layout, looks up the rows, photo and value
 * labels, and registers this activity as their click listener. The first time the window gains
 * focus, the detail scroll view is moved to its top, and a flag stops that from happening again.
 */
package com.transsion.tudcthird.ui.activity.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.transsion.tudcthird.ui.customview.ShapeImageView;
import com.transsion.tudcui.R;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout headLayout;
    private RelativeLayout birthLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout birthRowLayout;
    private ImageView backButton;
    private TextView sexKeyText;
    private TextView birthKeyText;
    private RelativeLayout nameLayout;
    private RelativeLayout whatsUpLayout;
    private TextView nameKeyText;
    private TextView whatsUpKeyText;
    private RelativeLayout regionLayout;
    private TextView regionKeyText;
    private ShapeImageView photoImage;
    private TextView nameText;
    private TextView sexValueText;
    private View phoneLayout;
    private TextView phoneValueText;
    private TextView birthValueText;
    private TextView nameValueText;
    private TextView whatsUpValueText;
    private TextView regionValueText;
    private ScrollView detailScroll;
    private int unusedCount = 3;

    private final int pickerRequestCode = 205;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        headLayout = (RelativeLayout) findViewById(R.id.profile_head);
        headLayout.setOnClickListener(this);
        birthLayout = (RelativeLayout) findViewById(R.id.profile_brith_layout);
        birthLayout.setOnClickListener(this);
        sexLayout = (RelativeLayout) findViewById(R.id.profile_sex_layout);
        sexLayout.setOnClickListener(this);
        birthRowLayout = (RelativeLayout) findViewById(R.id.profile_brith_layout);
        birthRowLayout.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.profile_back_button);
        backButton.setOnClickListener(this);
        sexKeyText = (TextView) findViewById(R.id.profile_sex_key);
        birthKeyText = (TextView) findViewById(R.id.profile_brith_key);

        nameLayout = (RelativeLayout) findViewById(R.id.profile_name_layout);
        nameLayout.setOnClickListener(this);
        whatsUpLayout = (RelativeLayout) findViewById(R.id.profile_whatsup_layout);
        whatsUpLayout.setOnClickListener(this);
        nameKeyText = (TextView) findViewById(R.id.profile_name_key);
        whatsUpKeyText = (TextView) findViewById(R.id.profile_whatsup_key);

        regionLayout = (RelativeLayout) findViewById(R.id.profile_region_layout);
        regionLayout.setOnClickListener(this);

        regionKeyText = (TextView) findViewById(R.id.profile_region_key);
        photoImage = (ShapeImageView) findViewById(R.id.profile_img_photo);
        nameText = (TextView) findViewById(R.id.profile_text_name);
        nameText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        sexValueText = (TextView) findViewById(R.id.profile_sex_value);
        phoneLayout = findViewById(R.id.profile_phone_layout);
        phoneLayout.setOnClickListener(this);
        phoneValueText = (TextView) findViewById(R.id.profile_phone_value);
        birthValueText = (TextView) findViewById(R.id.profile_brith_value);
        nameValueText = (TextView) findViewById(R.id.profile_name_value);
        whatsUpValueText = (TextView) findViewById(R.id.profile_whatsup_value);
        regionValueText = (TextView) findViewById(R.id.profile_region_value);

        detailScroll = (ScrollView) findViewById(R.id.edit_detail);
    }

    /**
     * Set on the first focus gain so the scroll to the top runs once per activity instance. Later
     * focus changes, such as returning from a dialog, keep the user's scroll position. The flag is
     * not saved, so a recreated activity scrolls to the top again.
     */
    private boolean hasScrolled = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus arrives after the views are laid out, so scrollTo(0, 0) here acts on the
        // measured content and leaves the list at its top edge.
        if (hasFocus) {
            if (!hasScrolled) {
                hasScrolled = true;
                detailScroll.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

}

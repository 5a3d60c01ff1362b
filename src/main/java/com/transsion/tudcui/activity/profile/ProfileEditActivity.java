/*
 * Lets the signed-in user edit gender, birthday, country and region, starting from the profile
 * cached by TudcInternal.getProfile2(). Gender is picked in a bottom dialog and kept in
 * genderIndex. Birthday and country come back from AgeActivity (request 1) and
 * PinnedSectionListActivity (request 2) through onActivityResult, which also records countryCode.
 * Saving first stores any picked country code in the "data" preferences, then, if some network is
 * connected, sends an edited copy of the profile to TudcInternal.updateProfile2. Only on success
 * is the cached profile updated, the copy persisted under "PROFILE", and the screen closed.
 */
package com.transsion.tudcui.activity.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.ProfileUpdateListener;
import com.transsion.tudcui.utils.TudUtils;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {
    private Context                       context = this;
    private RippleView                    backButton;
    private RippleView                    saveButton;
    private LinearLayout                  genderLayout;
    private TextView                      genderText;
    private LinearLayout                  birthdayLayout;
    private TextView                      birthdayText;
    private TextView                      titleText;
    private LinearLayout                  countryLayout;
    private TextView                      countryText;
    /**
     * Created anew on each save; the update callbacks dismiss whichever dialog the latest save
     * assigned.
     */
    Dialog                                progressDialog;
    private LinearLayout                  regionLayout;
    private EditText                      regionEdit;
    /**
     * Null until a country is picked on this screen; while it is null, save leaves both the stored
     * phone code and the profile's cc as they were.
     */
    private String                        countryCode;
    private android.view.View             divider;
    /**
     * 0 means male and 1 female. It is set in onCreate from the shown text, changed by the gender
     * dialog, and turned into "M" or "F" on save.
     */
    private int                           genderIndex;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_activity_profile_edit);
        backButton = (RippleView) findViewById(R.id.edit_personal_info_back);
        saveButton = (RippleView) findViewById(R.id.edit_personal_info_save);
        genderText = (TextView) findViewById(R.id.edit_personal_info_gender);
        genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
        birthdayText = (TextView) findViewById(R.id.edit_personal_info_birthday);
        birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
        countryText = (TextView) findViewById(R.id.edit_personal_info_country);
        countryLayout = (LinearLayout) findViewById(R.id.layout_country);
        titleText = (TextView) findViewById(R.id.edit_personal_info_fr_title);
        regionEdit = (EditText) findViewById(R.id.edit_personal_info_region);
        regionLayout = (LinearLayout) findViewById(R.id.layout_region);
        divider = findViewById(R.id.divider_view);
        
        backButton.setOnRippleCompleteListener(this);
        saveButton.setOnRippleCompleteListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        // Values sit on the side away from the labels: right-aligned for left-to-right languages,
        // left-aligned when TudUtils reports a right-to-left one.
        int gravity = Gravity.RIGHT;
        if (TudUtils.isRtlLanguage(this)) {
            gravity = Gravity.LEFT;
        }
        regionEdit.setGravity(gravity | Gravity.CENTER_VERTICAL);
        countryText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        birthdayText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        genderText.setGravity(gravity | Gravity.CENTER_VERTICAL);
        // A field is only overwritten when the cached profile has a value for it, so a missing
        // field keeps the layout's default text.
        Profile profile = TudcInternal.getProfile2();
        if (profile != null) {
            if (profile.getSex() != null) {
                // Only "F" maps to female; any other non-null sex, such as "M" or "", shows male.
                genderText.setText(profile.getSex().equals("F") ? R.string.female : R.string.male);
            }
            if (profile.getCountry() != null) {
                
                countryText.setText(profile.getCountry());
            }
            if (profile.getState() != null) {
                regionEdit.setText(profile.getState());
            }
            if (profile.getBirthdate() != null) {
                birthdayText.setText(profile.getBirthdate());
            }
        }
        // Puts the cursor after the loaded region text so typing appends to it.
        regionEdit.setSelection(regionEdit.getText().length());
        // The index is recovered from the displayed text. It is 0 only when that text equals the
        // localized male string, so a profile without a sex gets 1 unless the layout's default
        // text is that string.
        if (genderText.getText().toString().equals(getString(R.string.male))) {
            genderIndex = 0;
        } else {
            genderIndex = 1;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers that return any other result code leave the fields as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String birthday = data.getStringExtra("birthdate");
                    if (birthday != null) {
                        birthdayText.setText(birthday);
                    }
                    break;
                case 2:
                    String country = data.getStringExtra("country");
                    // The code is taken even when no country name came back, and it is what save
                    // later writes to preferences and to the profile.
                    countryCode = data.getStringExtra("countryCode");
                    if (country != null) {
                        countryText.setText(country);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_gender) {
            TudUtils.hideKeyboard(this);
            // Order matches genderIndex: index 0 is male, 1 is female.
            final String options[] = new String[] { getString(R.string.male), getString(R.string.female) };
            // show gender dialog
            LayoutInflater inflater = LayoutInflater.from(context);
            View title = inflater.inflate(R.layout.tudc_dialog_title_view, null);
            TextView titleText = (TextView) title.findViewById(R.id.dialog_title_view);
            titleText.setText(getString(R.string.choose_gender));
            View genderView = inflater.inflate(R.layout.choice_gender, null);
            RadioGroup radioGroup = (RadioGroup) genderView.findViewById(R.id.rg_selector_gender);
            final RadioButton rb_male = (RadioButton) genderView.findViewById(R.id.rb_male);
            final RadioButton rb_female = (RadioButton) genderView.findViewById(R.id.rb_female);
            // The preselection happens before the change listener is attached, so it does not
            // trigger the listener and close the dialog straight away.
            if(genderIndex == 0){
                rb_male.setChecked(true);
            }else{
                rb_female.setChecked(true);
            }
            final Dialog genderDialog = new AlertDialog.Builder(context, R.style.quick_option_dialog_normal)
                    .setCustomTitle(title).setView(genderView).create();
            genderDialog.show();
            // full-width dialog anchored to the bottom of the screen
            android.view.Window dialogWindow = genderDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Zero decor padding lets the MATCH_PARENT width reach the screen edges.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A new choice updates the index and the label together, then closes the
                    // dialog; nothing is sent until the save button is used.
                    if (checkedId == rb_male.getId()) {
                        rb_male.setChecked(true);
                        genderIndex = 0;
                        genderText.setText(options[0]);
                    } else {
                        rb_female.setChecked(true);
                        genderIndex = 1;
                        genderText.setText(options[1]);
                    }
                    genderDialog.cancel();
                }
            });
        }
        if (id == R.id.layout_birthday) {
            Intent intent = new Intent();
            intent.setClass(context, AgeActivity.class);
            // Passes the current text so AgeActivity can start from it; the chosen date comes back
            // in onActivityResult under the same key.
            intent.putExtra("birthdate", birthdayText.getText().toString());
            startActivityForResult(intent, 1);
        }
        if (id == R.id.layout_country) {
            Intent intent = new Intent();
            intent.setClass(context, PinnedSectionListActivity.class);
            startActivityForResult(intent, 2);
        }
        
    }
    
    @Override
    public final void onComplete(RippleView rippleview) {
        int id = rippleview.getId();
        if (id == R.id.edit_personal_info_back) {
            TudUtils.hideKeyboard(this);
            this.finish();
        }
        if (R.id.edit_personal_info_save == id) {
            // Written before the network check, so the picked code is stored even when the save is
            // then refused for lack of a connection.
            if (countryCode != null) {
                final SharedPreferences Preferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = Preferences.edit();
                editor.putString("phoneCountryCode", countryCode);
                editor.commit();// 提交数据
            }
            // Counts as online if any entry from getAllNetworkInfo is CONNECTED; a null manager or
            // a null list means offline.
            boolean isNetOK = false;
            ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conManager) {
                NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
                if (null != networkInfos) {
                    for (int j = 0; j < networkInfos.length; j++) {
                        if (networkInfos[j].getState() == NetworkInfo.State.CONNECTED) {
                            isNetOK = true;
                            break;
                        }
                    }
                }
            }
            if (isNetOK) {
                progressDialog = TudUtils.createLoadingDialog(context, getString(R.string.save_progress));
                progressDialog.show();
                
                // The setters below act on a new Profile built from the cached one; the cached
                // profile is only touched in onSuccess.
                final Profile profile = new Profile(TudcInternal.getProfile2());
                // E.g. genderIndex 1 gives "F". The other fields are saved as their displayed
                // text, including an unchanged or empty birthday and region.
                profile.setSex(genderIndex == 0 ? "M" : "F");
                profile.setBirthdate(birthdayText.getText().toString());
                profile.setCountry(countryText.getText().toString());
                // Keeps the copied code when no country was picked in this session.
                if (countryCode != null) {
                    profile.setCc(countryCode);
                }
                profile.setState(regionEdit.getText().toString());
                TudcInternal.updateProfile2(profile, new ProfileUpdateListener() {
                    
                    @Override
                    public void onSuccess() {
                        // The cached instance is given the saved profile through its clone method,
                        // and the saved profile is then stored under "PROFILE" in the "TUDC"
                        // preferences.
                        TudcInternal.getProfile2().clone(profile);
                        SharedPreferencesUtil sharedPreference = SharedPreferencesUtil.getInstance("TUDC");
                        sharedPreference.putObject("PROFILE", profile);
                        ProfileEditActivity.this.finish();
                        progressDialog.dismiss();
                    }
                    
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // On failure the screen stays open with the edits in place, so the user
                        // can save again.
                        ToastUtil.showToast(errMsg);
                        progressDialog.dismiss();
                    }
                });
            } else {
                ToastUtil.showToast(getString(R.string.network_error));
            }
        }
        
    }
    
}

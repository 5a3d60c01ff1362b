/*
 * Abstract base activity that fills a country name and country code pair of views and lets the
 * user pick another country. A subclass must call initViews after setContentView. If
 * TudUtils.isCountryChanged is true, initViews shows the stored country; otherwise it derives the
 * country from the SIM's IMSI through an asset lookup table. Tapping the country row opens
 * PinnedSectionListActivity with request code 2. onActivityResult then stores the chosen values
 * through TudUtils, refreshes the views, clears the password field and calls the subclass hook
 * onCountryChanged. When READ_PHONE_STATE is granted, detection runs again unless
 * TudUtils.isCountryChanged is true.
 */
package com.transsion.tudcui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.utils.TudUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把关于国家和国家码的处理抽象出来
 */
public abstract class CountryActivity extends BaseActivity {

    /**
     * Both views are assigned only in initViews, so detectCountry and onActivityResult must not
     * run before it.
     */
    private TextView countryNameView;
    private TextView countryCodeView;
    /**
     * Rebuilt on each detectCountry call, mapping an MCC string to a value of the form
     * "country|code".
     */
    private HashMap<String, String> mccToCountry;
    private RelativeLayout countryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before any subclass calls setContentView after super.onCreate, so
        // inflated views pick it up.
        setTheme(R.style.tecnoAppTheme);
    }

    @Override
    protected void onDestroy() { super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 须在setContentView之后调用，初始化国家和国家码控件
     */
    protected final void initViews() {
        countryLayout = findViewById(R.id.country_and_contryCode);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PinnedSectionListActivity.class);
                // Request code 2 is the only case handled in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
        countryNameView = findViewById(R.id.login_country);
        countryCodeView = findViewById(R.id.login_countryCode);
        // A stored country takes priority over detection from the SIM.
        if (TudUtils.isCountryChanged(this)) {
            countryNameView.setText(TudUtils.getPhoneCountry(this));
            countryCodeView.setText(TudUtils.getPhoneCountryCode(this));
        } else {
            detectCountry();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, and the grant is read from the system rather than from
        // grantResults, so any permission result triggers a recheck.
        if(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.READ_PHONE_STATE)) {
            if (!TudUtils.isCountryChanged(this))
               detectCountry();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case 2:
                    String country = data.getStringExtra("country");
                    String countryCode = data.getStringExtra("countryCode");
                    // For example, if the stored code is "86" and the picker returns "86" with the
                    // same country, nothing changes; if it returns "91", the new values are stored
                    // and shown.
                    String oldCountryCode = TudUtils.getPhoneCountryCode(getApplicationContext());
                    // Nothing happens unless the country code or the country differs from the
                    // stored one.
                    if(!oldCountryCode.equals(countryCode) || (country != null && !country.equals(TudUtils.getPhoneCountry(getApplicationContext())))) {
                        // Both values are stored even when country is null, but the views and the
                        // hook update only for a non-null country.
                        TudUtils.setPhoneCountry(getApplicationContext(), country);
                        TudUtils.setPhoneCountryCode(getApplicationContext(), countryCode);
                        if(country!=null){
                            countryNameView.setText(country);
                            countryCodeView.setText(countryCode);
                            EditText password = findViewById(R.id.et_password);
                            if(password!=null)  password.setText("");   //切换国家后,清空密码框内容
                            onCountryChanged();
                        }
                    }
                    break;
            }
        }
    }

    protected abstract void onCountryChanged();//更改国家代码的处理

    /**
     * Looks up the IMSI's MCC in the asset table and shows and stores the match; with no IMSI it
     * falls back to the stored values.
     */
    private void detectCountry() {
        String phoneIMSI = DeviceInfo.getIMSI();
        if (phoneIMSI!= null && phoneIMSI.length()>0) {
            // The mobile country code is the first three IMSI digits.
            String mcc = phoneIMSI.substring(0,3);
            AssetManager assetManager = getAssets();
            InputStream lInputJson = null;
            try {
                lInputJson = assetManager.open("mcc2mnc.txt");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] lByteJson = new byte[4096];
                int numRead =0;
                // Copies the asset in 4096-byte chunks until read returns zero or less.
                while ((numRead = lInputJson.read(lByteJson, 0, 4096)) > 0) {
                    bos.write(lByteJson, 0, numRead);
                }
                // Decodes with the platform default charset.
                String jsonStr = new String(bos.toByteArray());

                mccToCountry = new HashMap<>();
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String country = jsonObject.optString("cn","");
                    String countryCode = jsonObject.optString("pcc","");
                    String newMcc = jsonObject.optString("mcc","");
                    // A later entry with the same mcc overwrites an earlier one.
                    mccToCountry.put(newMcc, country + "|" + countryCode);
                }
            } catch (Exception e) {
                // Parse errors are only printed; entries added before the failure stay in the map.
                e.printStackTrace();
            } finally {
                if (lInputJson != null) {
                    try {
                        lInputJson.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Scans every entry for the MCC; since map keys are unique, at most one entry matches.
            for (Map.Entry<String, String> entry : mccToCountry.entrySet()) {
                String key = entry.getKey().toString();
                if(mcc.equals(key)) {
                    String gotData = entry.getValue().toString();
                    // Splits at the first "|", so "Kenya|254" gives country "Kenya" and code
                    // "254".
                    int i = gotData.indexOf("|");
                    String country = gotData.substring(0,i);
                    String countryCode = gotData.substring(i+1);
                    countryNameView.setText(country);
                    countryCodeView.setText(countryCode);

                    // Detected values are persisted, so they are what the stored-country paths
                    // later read.
                    TudUtils.setPhoneCountry(this, country);
                    TudUtils.setPhoneCountryCode(this, countryCode);
                }
            }
        } else {
            // With no readable IMSI, the previously stored country and code are shown.
            countryNameView.setText(TudUtils.getPhoneCountry(this));
            countryCodeView.setText(TudUtils.getPhoneCountryCode(this));
        }
    }

}

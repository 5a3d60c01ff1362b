/*
 * Shows the phone number handed over for a third-party sign-in and lets the user go back or switch
 * to another number. onCreate reads the registration type, the third-party parameter and the phone
 * number from the launching intent's extras and keeps them in fields. onClick passes the parameter
 * and the type on to RegisterPhoneActivity when the user switches number.
 */
package com.transsion.tudcthird.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.transsion.tudcui.R;

/**
 * for 三方登录流程，确认账户信息
 */

public class ThirdLoginConfirmDemo extends AppCompatActivity implements View.OnClickListener {

    private TextView phoneText;
    private ImageView backButton;
    private Button switchNumberButton;
    private Button loginButton;
    private String phoneNumber;
    private int regType;
    private ThirdPartParam thirdParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login_confirm_demo);

        phoneText = (TextView) findViewById(R.id.confirm_phone_number_demo);
        backButton = (ImageView) findViewById(R.id.reg_back_demo);
        backButton.setOnClickListener(ThirdLoginConfirmDemo.this);
        switchNumberButton = (Button) findViewById(R.id.switch_number_btn_demo);
        switchNumberButton.setOnClickListener(ThirdLoginConfirmDemo.this);
        loginButton = (Button) findViewById(R.id.login_btn_demo);
        loginButton.setOnClickListener(ThirdLoginConfirmDemo.this);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt gives 0 when the launching intent has no "reg_type" extra.
                regType = bundle.getInt("reg_type");
                // Null when the extra is absent, which makes the switch-number button just close
                // this screen.
                thirdParam = (ThirdPartParam) bundle.getSerializable("third_param");
                phoneNumber = bundle.getString("phone_number");
                // The number is only displayed; onClick never sends it on.
                phoneText.setText(phoneNumber);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_number_btn_demo) {
            // Switching number needs the third-party parameter; without it the screen is closed
            // instead of opening registration.
            if (thirdParam != null) {
                Intent intent = new Intent(ThirdLoginConfirmDemo.this, RegisterPhoneActivity.class);
                Bundle bundle = new Bundle();
                // Reuses the extra keys that onCreate reads, so the next screen gets the same
                // parameter and type this one was given.
                bundle.putSerializable("third_param", thirdParam);
                bundle.putInt("reg_type", regType);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (id != R.id.login_btn_demo && id == R.id.reg_back_demo) {
            finish();
        }
    }
}

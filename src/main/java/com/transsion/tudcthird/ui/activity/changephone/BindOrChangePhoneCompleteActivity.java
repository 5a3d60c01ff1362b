/*
 * Shows the final screen after a phone number is bound or changed, filling the title and tip from
 * the phone_number and operateType extras. The confirm button shows a toast, returns to MeActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.transsion.tudcthird.ui.activity.changephone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.tudcsdk.utils.ToastUtil;
import com.transsion.tudcthird.ui.activity.profile.MeActivity;
import com.transsion.tudcui.R;

/**
 * 绑定/更换手机号完成页面
 *
 */
public class BindOrChangePhoneCompleteActivity extends Activity implements View.OnClickListener {

    private TextView phoneSuccessText;
    private TextView phoneTipsText;
    private Button confirmButton;
    private String phoneNumber;
    /**
     * Defaults to 0, so a missing intent or extra shows the bind texts.
     */
    private int operateType;// 0：绑定手机号，其他：更换手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_or_change_phone_complete);

        phoneSuccessText = (TextView) findViewById(R.id.phone_successfully);
        phoneTipsText = (TextView) findViewById(R.id.phone_successfully_tips);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phone_number");
            operateType = intent.getIntExtra("operateType", 0);
        }

        if (operateType == 0) {

            phoneSuccessText.setText(R.string.linked_phone_successfully);
            // The {$target} placeholder in the tip string is replaced with the number.
            // String.replace throws on a null replacement, so callers must supply the phone_number
            // extra.
            phoneTipsText.setText(getResources().getString(R.string.linked_phone_successfully_tips).replace("{$target}", phoneNumber));
        } else {
            phoneSuccessText.setText(getResources().getString(R.string.change_phone_successfully));
            phoneTipsText.setText(getResources().getString(R.string.change_phone_successfully_tips).replace("{$target}", phoneNumber));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            ToastUtil.showToast(BindOrChangePhoneCompleteActivity.this, "绑定手机号成功");
            Intent intent = new Intent();
            intent.setClass(BindOrChangePhoneCompleteActivity.this, MeActivity.class);
            // If MeActivity is already in the task, the screens above it are closed rather than a
            // new copy being stacked. finish then removes this screen as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}

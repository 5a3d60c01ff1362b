/*
 * Shows a consent page before LoginMainActivity. If Utils.needShowGDPR reports that no consent is
 * needed, it forwards to login at once. Otherwise, disagreeing just closes the page, and agreeing
 * records the consent through Utils.agreeGDPR and then opens login.
 */
package com.velsatec.xcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class GDRPActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gdpr_page);
        if (!Utils.needShowGDPR(this)) {
            finishPage(true);
        } else {
            findViewById(R.id.gdpr_disagree_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishPage(false);
                }
            });
            findViewById(R.id.gdpr_agree_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.agreeGDPR(GDRPActivity.this);
                    finishPage(true);
                }
            });
            TextView gdprMsg = (TextView) findViewById(R.id.gdpr_msg);
            // Lets a long message scroll inside its TextView.
            gdprMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * Login opens only when the consent is accepted or not needed, and the page finishes in every
     * case so it is not left behind on the back stack.
     */
    private void finishPage(boolean isAgree) {
        if (isAgree) {
            startActivity(new Intent(this, LoginMainActivity.class));
        }
        finish();
    }
}

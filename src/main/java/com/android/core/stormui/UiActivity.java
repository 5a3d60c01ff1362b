/*
 * Invisible trampoline that routes its launch to UiService and then closes. An intent carrying a
 * data Uri becomes a new service intent built from the Uri's query parameters. Any other intent is
 * re-targeted to UiService with all its extras.
 */
package com.android.core.stormui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.core.stormui.log.CS;
import com.transsion.core.CoreUtil;

public class UiActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        
        final Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if(uri != null){
                uri.getHost();
                CS.Log().d("DeepLink","Uri "+uri.toString());

                // Missing query parameters come back null and are passed on as null extras;
                // styleType is forwarded as a string here.
                String slotId = intent.getData().getQueryParameter("slotid");
                String styleType = intent.getData().getQueryParameter("adtype");
                String custom = intent.getData().getQueryParameter("custom");

                Intent service = new Intent(this, UiService.class);
                service.putExtra("slotId",slotId);
                service.putExtra("styleType",styleType);
                // adFlag 1 is set only on the Uri path; forwarded intents keep whatever extras
                // they already had.
                service.putExtra("adFlag",1);
                service.putExtra("custom",custom);
                startService(service);
            } else {
                intent.setClass(this, UiService.class);
                // Debug logging is toggled only on this path; a Uri launch leaves it unchanged.
                CS.setDebug(intent.getBooleanExtra("log", false));
                startService(intent);
            }
        }
        // Finishes in every case, including when there is no intent.
        finish();
    }
}

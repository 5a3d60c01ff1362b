package com.telnovel.tudcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** Third-party sign-in through the Google, Facebook and Twitter stand-ins, and phone binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirdPartyAndBindTest extends AccountTestSupport {
    private final TUDCSdkInnerManager sdk = TUDCSdkInnerManager.getManager();
    private final TUDCSdk3rdInnerManager third = TUDCSdk3rdInnerManager.getManager();

    private String sendCode(int purpose, String phone) {
        final AtomicReference<String> out = new AtomicReference<>();
        TudcInnerListener.GetTudcSMSCodeListener listener = new TudcInnerListener.GetTudcSMSCodeListener() {
            public void onGetTudcSMSCodeSuccess() {
                out.set("sent");
            }

            public void onGetTudcSMSCodeError(int code, String msg) {
                out.set("error " + code);
            }
        };
        if (purpose == 1) {
            sdk.getSmscodeForRegister(phone, "86", listener);
        } else if (purpose == 2) {
            sdk.getSmscodeForLogin(phone, "86", listener);
        } else {
            sdk.getSmscodeForBind(phone, "86", listener);
        }
        assertEquals("sent", await(out));
        return server.code(purpose, phone);
    }

    private String registerWith(ThirdPartParam param, String phone) {
        final AtomicReference<String> out = new AtomicReference<>();
        sdk.registerByThirdPard(phone, "86", "secret1", sendCode(1, phone), "test123", param, new TudcInnerListener.TudcRegisterListener() {
            public void onTudcRegisterSuccess(String st, String name, String avatar) {
                out.set("ok");
            }

            public void onTudcRegisterCodeError(int code, String msg) {
                out.set("error " + code);
            }
        });
        return await(out);
    }

    /** The activity result the sign-in screen hands back, forwarded as LoginThirdActivity does. */
    private void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        third.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void googleLoginRegistersFirstThenSignsIn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicReference<String> out = new AtomicReference<>();
        Tudc3rdInnerListener.GoogleLoginListener listener = new Tudc3rdInnerListener.GoogleLoginListener() {
            public void onConnectionFailed(ConnectionResult result) {
                out.set("connection failed");
            }

            public void googleAuthSuccess(String gmail, String token, String id) {
            }

            public void googleAuthFail() {
                out.set("auth failed");
            }

            public void googleLoginTudcSuccess(String st, String name, String id) {
                out.set("ok");
            }

            public void googleLoginTudcError(int code, String msg) {
                out.set("error " + code);
            }
        };
        Intent signedIn = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, new GoogleSignInAccount("g-42", "ann@gmail.com", "id-token"));
        third.loginByGoogle(activity, listener);
        answer(activity, signedIn);
        assertEquals("error 110002", await(out));

        ThirdPartParam param = new ThirdPartParam();
        param.type = TUDCLoginParam.GOOGLE_TYPE;
        param.gmail = "ann@gmail.com";
        param.open_id = "g-42";
        param.token = "id-token";
        assertEquals("ok", registerWith(param, "13800138001"));

        out.set(null);
        third.loginByGoogle(activity, listener);
        answer(activity, signedIn);
        assertEquals("ok", await(out));

        out.set(null);
        third.loginByGoogle(activity, listener);
        answer(activity, new Intent());
        assertEquals("auth failed", out.get());
    }

    @Test
    public void facebookLoginAfterThePhoneVerifiedTheAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> out = new AtomicReference<>();
        Tudc3rdInnerListener.FaceBookLoginListener listener = new Tudc3rdInnerListener.FaceBookLoginListener() {
            public void facebookAuthSuccess(String id, String token) {
            }

            public void facebookLoginTudcSuccess(String st, String name, String id) {
                out.set("ok");
            }

            public void facebookLoginTudcError(int code, String msg) {
                out.set("error " + code);
            }

            public void facebookLoginFail(int code, String msg) {
                out.set("fail");
            }

            public void facebookLoginCancel() {
                out.set("cancel");
            }
        };
        Intent token = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-7");
        third.loginByFaceBook(activity, listener);
        answer(activity, token);
        assertEquals("error 110002", await(out));

        // An existing phone account proves itself by SMS code; the Facebook account is then bound.
        server.addAccount(null, "86", "13800138002", null, "secret1");
        TUDCLoginParam param = new TUDCLoginParam(5, "13800138002", null, sendCode(2, "13800138002"), "fb-token", null, "fb-7", null, null, "86");
        param.third_loginType = TUDCLoginParam.FACEBOOK_TYPE;
        param.open_id = "fb-7";
        param.token = "fb-token";
        final AtomicReference<String> verified = new AtomicReference<>();
        sdk.ThirdPardloginVerifyPhoneBySmscode(param, new TudcInnerListener.TudcLoginListener() {
            public void onTudcLoginSuccess(String st, String name, String avatar) {
                verified.set("ok");
            }

            public void onTudcLoginError(int code, String msg) {
                verified.set("error " + code);
            }
        });
        assertEquals("ok", await(verified));

        out.set(null);
        third.loginByFaceBook(activity, listener);
        answer(activity, token);
        assertEquals("ok", await(out));
    }

    @Test
    public void twitterLoginSignsInTheRegisteredAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartParam param = new ThirdPartParam();
        param.type = TUDCLoginParam.TWITTER_TYPE;
        param.open_id = "99";
        param.token = "tw-token";
        param.token_secret = "tw-secret";
        assertEquals("ok", registerWith(param, "13800138003"));

        final AtomicReference<String> out = new AtomicReference<>();
        third.loginByTwitter(activity, new Tudc3rdInnerListener.TwitterLoginListner() {
            public void twitterAuthSuccess(String secret, String token, String userId) {
                assertEquals("tw-secret", secret);
                assertEquals("tw-token", token);
            }

            public void TwitterLoginSuccess(String st, String name, String userId) {
                out.set("ok");
            }

            public void TwitterLoginFail(int code, String msg) {
                out.set("error " + code);
            }
        });
        answer(activity, new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token")
                .putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "tw-secret").putExtra(TwitterAuthClient.EXTRA_USER_ID, 99L));
        assertEquals("ok", await(out));
    }

    @Test
    public void signedInAccountBindsAPhoneAfterThePasswordCheck() {
        server.addAccount(null, null, null, "ann@example.com", "secret1");
        final AtomicReference<String> out = new AtomicReference<>();
        sdk.loginByEmailAndPassword("ann@example.com", "secret1", new TudcInnerListener.TudcLoginListener() {
            public void onTudcLoginSuccess(String st, String name, String avatar) {
                out.set("ok");
            }

            public void onTudcLoginError(int code, String msg) {
                out.set("error " + code);
            }
        });
        assertEquals("ok", await(out));

        final AtomicReference<String> validated = new AtomicReference<>();
        TudcInnerListener.ChangeOrBindForValidateListener validate = new TudcInnerListener.ChangeOrBindForValidateListener() {
            public void onChangeOrBindForValidateSuccess(String cc, String phone) {
                validated.set("ok " + cc + phone);
            }

            public void onChangeOrBindForValidateError(int code, String msg) {
                validated.set("error " + code);
            }
        };
        sdk.bindPhonePwValidate("wrong", validate);
        assertEquals("error 110003", await(validated));
        validated.set(null);
        sdk.bindPhonePwValidate("secret1", validate);
        assertEquals("ok ", await(validated));

        final AtomicReference<String> bound = new AtomicReference<>();
        sdk.bindPhoneToTudc("13800138004", sendCode(4, "13800138004"), "86", "secret1", new TudcInnerListener.ChangeOrBindPhoneListener() {
            public void onChangeOrBindPhoneSuccess() {
                bound.set("ok");
            }

            public void onChangeOrBindPhoneError(int code, String msg) {
                bound.set("error " + code);
            }
        });
        assertEquals("ok", await(bound));

        final AtomicReference<String> check = new AtomicReference<>();
        sdk.checkThirdAccountIsBindPhone(new TudcInnerListener.ThirdPartyRelatedPhoneNumberListener() {
            public void onThirdPartyRelatedPhoneNumberCompleled(boolean related, String phone, String cc) {
                check.set(related + " " + cc + " " + phone);
            }

            public void onThirdPartyRelatedPhoneNumberError(int code, String msg) {
                check.set("error " + code);
            }
        });
        assertEquals("true 86 13800138004", await(check));

        // A third-party account binds the next phone through the SMS screen's bind call.
        final AtomicReference<String> thirdBound = new AtomicReference<>();
        sdk.thirdAccountbindPhoneToTUDC(new TudcBindParam("13800138005", sendCode(4, "13800138005"), "86", 1001),
                new TudcInnerListener.OnThirdAccountBindToPhoneListener() {
                    public void onThirdAccountBindToPhoneSuccess(String st, String openId, String nickname) {
                        thirdBound.set(st);
                    }

                    public void onThirdAccountBindToPhoneError(int code, String msg) {
                        thirdBound.set("error " + code);
                    }
                });
        assertTrue(await(thirdBound).startsWith("ST-"));
    }
}

/*
 * Single entry point for the SDK's account operations: password and SMS login, SMS and email
 * codes, registration, password reset and change, logout, phone binding, profile read and update,
 * and avatar upload. Each public method builds its inputs from plain strings, lazily creates the
 * model object for that operation, and hands the work to it together with the caller's listener;
 * results arrive only through those listeners. Model instances are kept in fields of the shared
 * singleton, so later calls reuse the same object. Two methods chain calls: the password check
 * continues into a bind-info lookup, and a successful bind continues into a profile fetch.
 */
package com.telnovel.tudcsdk.login;

import android.content.Intent;
import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.internal.bean.BindInfo;
import com.telnovel.tudcsdk.internal.bean.LoginProfile;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.login.model.BindPhoneToUidModel;
import com.telnovel.tudcsdk.login.model.ChangePhoneModel;
import com.telnovel.tudcsdk.login.model.CheckAccountIsExistModel;
import com.telnovel.tudcsdk.login.model.CheckVerifyCodeModel;
import com.telnovel.tudcsdk.login.model.EditprofileModel;
import com.telnovel.tudcsdk.login.model.FileUpLoadModel;
import com.telnovel.tudcsdk.login.model.FindPwModel;
import com.telnovel.tudcsdk.login.model.GetBindInfoModel;
import com.telnovel.tudcsdk.login.model.GetVerifyCodeModel;
import com.telnovel.tudcsdk.login.model.IChangePhoneModel;
import com.telnovel.tudcsdk.login.model.ICheckAccountIsExistModel;
import com.telnovel.tudcsdk.login.model.ICheckVerifyCodeModel;
import com.telnovel.tudcsdk.login.model.IFindPwModel;
import com.telnovel.tudcsdk.login.model.IGetBindInfoModel;
import com.telnovel.tudcsdk.login.model.IGetVerifyCodeModel;
import com.telnovel.tudcsdk.login.model.ILoginModel;
import com.telnovel.tudcsdk.login.model.IPasswordVerifyModel;
import com.telnovel.tudcsdk.login.model.IRegisterModel;
import com.telnovel.tudcsdk.login.model.IUserSt;
import com.telnovel.tudcsdk.login.model.LoginModel;
import com.telnovel.tudcsdk.login.model.LogoutModel;
import com.telnovel.tudcsdk.login.model.PasswordVerifyModel;
import com.telnovel.tudcsdk.login.model.ProfileModel;
import com.telnovel.tudcsdk.login.model.RegisterModel;
import com.telnovel.tudcsdk.login.model.ThirdPartLoginModel;
import com.telnovel.tudcsdk.login.model.UserSt;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;
import com.telnovel.tudcsdk.utils.ValidateUtil;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.token.TokenStore;

/**
 * Holds one lazily created model per operation; a field stays null until the first method that
 * needs it runs, and several methods share one model (for example mFindPwModel serves both reset
 * methods, password verification and password change).
 */
public class TUDCSdkInnerManager {

    private final String TAG = TUDCSdkInnerManager.class.getSimpleName();

    public static final int SWITCHACCOUNT_CANCELCODE = 1001;

    /**
     * Volatile so the double-checked locking in getManager cannot hand another thread a reference
     * to a partly constructed manager.
     */
    private static volatile TUDCSdkInnerManager instance;
    private LogoutModel logoutModel;
    private ILoginModel mLoginModel;
    private IGetVerifyCodeModel mGetVerifyCodeModel;
    private ICheckAccountIsExistModel mCheckAccountIsExistModel;
    private ICheckVerifyCodeModel mCheckVerifyCodeModel;
    private IRegisterModel mRegisterModel;
    private IFindPwModel mFindPwModel;
    private IPasswordVerifyModel mPasswordVerifyModel;
    private BindPhoneToUidModel bindPhoneToUidModel;
    private IChangePhoneModel changePhoneModel;
    private ProfileModel profileModel;
    private EditprofileModel editprofileModel;
    private FileUpLoadModel fileUpLoadModel;
    IGetBindInfoModel mBindInfoModel;
    private IUserSt mUserSt;
    private ThirdPartLoginModel thirdPartLoginModel;
    private TudcInnerListener.OnLoginBySharedTgtListener mOnLoginBySharedTgtListener;


    /**
     * third Party appId
     */
    public static final String THIRDAPPID = "third_appid";

    /**
     * Package-private rather than private, so code in this package can still construct its own
     * instance beside the singleton.
     */
    TUDCSdkInnerManager() {
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the class lock on every
     * call, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static TUDCSdkInnerManager getManager() {
        if (instance == null) {
            synchronized (TUDCSdkInnerManager.class) {
                if (instance == null) {
                    instance = new TUDCSdkInnerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 手机号密码登录
     */
    public void loginByPhoneAndPassword(final String phone, String pass, final String cc, TudcInnerListener.TudcLoginListener listener) {

        // The SDK-initialization check runs before any model is created, so a call made too early
        // does no model work.
        ValidateUtil.sdkInitialized();

        // The same LoginModel instance serves all four login methods here and the third-party
        // verification below.
        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        // The same six-argument constructor receives its strings in different orders per call:
        // here the password is last, in username login it is second, and in SMS login the country
        // code is last, so the order must match the first int argument (3 here).
        TUDCLoginParam loginParam = new TUDCLoginParam(3, phone, cc, null,null,pass);
        mLoginModel.login(loginParam, LoginModel.NORMAL_LOGIN, null, listener);
    }

    /**
     * 邮箱密码登录
     */
    public void loginByEmailAndPassword(final String email, String pass, TudcInnerListener.TudcLoginListener listener) {

        ValidateUtil.sdkInitialized();

        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        // Email login uses a nine-argument overload with the email third and the password fourth,
        // unlike the other logins.
        TUDCLoginParam loginParam = new TUDCLoginParam(2, null,email,pass,null,null,null,null,null);
        mLoginModel.login(loginParam,LoginModel.NORMAL_LOGIN, null, listener);
    }

    /**
     * 用户名密码登录
     **/
    public void loginByUsernameAndPassword(final String username, String pass,TudcInnerListener.TudcLoginListener listener) {
        ValidateUtil.sdkInitialized();
        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        // Type 1 with the password in second position and the last three slots null.
        TUDCLoginParam loginParam = new TUDCLoginParam(1, username,pass,null, null, null);
        mLoginModel.login(loginParam, LoginModel.NORMAL_LOGIN, null, listener);
    }

    /**
     * 手机号验证码登录
     */
    public void loginByPhoneAndSmscode(final String phone, final String cc, final String smsCode, TudcInnerListener.TudcLoginListener listener) {

        ValidateUtil.sdkInitialized();

        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        // Type 5 carries the SMS code second and the country code last.
        TUDCLoginParam loginParam = new TUDCLoginParam(5, phone, smsCode,null, null,cc);
        mLoginModel.login(loginParam, LoginModel.NORMAL_LOGIN, null, listener);
    }

    /**
     * 第三方登录手机号验证登陆
     **/
    public void ThirdPardloginVerifyPhoneBySmscode(TUDCLoginParam loginParam,TudcInnerListener.TudcLoginListener listener) {
        ValidateUtil.sdkInitialized();
        if (mLoginModel == null) {
            mLoginModel = new LoginModel();
        }
        // Unlike the other logins, the caller supplies a prebuilt param and the mode is
        // VERIFY_IDENTIDY instead of NORMAL_LOGIN.
        mLoginModel.login(loginParam, LoginModel.VERIFY_IDENTIDY, null, listener);
    }

    /**
     * 检查手机号是否已注册TUDC
     **/
    public void checkPhoneNumberIsRegisted(final String phonenumber, final String countryCode, final TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckAccountIsExistModel == null) {
            mCheckAccountIsExistModel = new CheckAccountIsExistModel();
        }
        // Shares mCheckAccountIsExistModel with checkEmailIsRegisted; the phone variant also
        // passes the country code.
        mCheckAccountIsExistModel.tudcCheckPhoneNumberIsRegisted(phonenumber, countryCode, null, listener);
    }




    /**
     * 绑定手机时获取验证码
     **/
    public void getSmscodeForBind(String phonenumber, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {

        ValidateUtil.sdkInitialized();

        if (mGetVerifyCodeModel == null) {
            mGetVerifyCodeModel = new GetVerifyCodeModel();
        }
        // The four SMS-code methods differ only in the integer passed here: 4 for binding, 2 for
        // login, 1 for registration, 3 for forgotten password.
        mGetVerifyCodeModel.getSmsCode(phonenumber, cc, 4, null, listener);
    }

    /**
     * 登录手机号时获取验证码
     **/
    public void getSmscodeForLogin(String phonenumber, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mGetVerifyCodeModel == null) {
            mGetVerifyCodeModel = new GetVerifyCodeModel();
        }
        mGetVerifyCodeModel.getSmsCode(phonenumber, cc, 2, null, listener);
    }

    /**
     * 注册时获取手机验证码
     **/
    public void getSmscodeForRegister(String phonenumber, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mGetVerifyCodeModel == null) {
            mGetVerifyCodeModel = new GetVerifyCodeModel();
        }
        mGetVerifyCodeModel.getSmsCode(phonenumber, cc, 1, null, listener);
    }



    /**
     * 验证用户注册手机验证码是否有效
     **/
    public void checkSmscodeForRegisterIsLegal(final String phonenumber, String cc, String captcha, TudcInnerListener.TudcCheckVerifyCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckVerifyCodeModel == null) {
            mCheckVerifyCodeModel = new CheckVerifyCodeModel();
        }
        // The check must use the same integer as the request that sent the code: 1 here matches
        // getSmscodeForRegister.
        mCheckVerifyCodeModel.checkVerifySmsCode(phonenumber, cc, captcha, 1, null, listener);
    }

    /**
     * 验证用户登录手机验证码是否有效
     **/
    public void checkSmscodeForLoinIsLegal(final String phonenumber, String cc, String smsCode, TudcInnerListener.TudcCheckVerifyCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckVerifyCodeModel == null) {
            mCheckVerifyCodeModel = new CheckVerifyCodeModel();
        }
        // Passes 2, the same value getSmscodeForLogin uses when the code is requested.
        mCheckVerifyCodeModel.checkVerifySmsCode(phonenumber, cc, smsCode, 2, null, listener);
    }

    /**
     * 验证用户找回密码手机验证码是否有效
     **/
    public void checkSmscodeForForgotPassword(String phonenumber, String cc, String smsCode, TudcInnerListener.TudcCheckVerifyCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckVerifyCodeModel == null) {
            mCheckVerifyCodeModel = new CheckVerifyCodeModel();
        }
        // Passes 3, matching getSmscodeforForgotPassword.
        mCheckVerifyCodeModel.checkVerifySmsCode(phonenumber, cc, smsCode, 3, null, listener);
    }


    /**
     * 使用手机号注册
     **/
    public void registerByPhone(final String phonenumber, String cc, String pass, final String nickname, String vcode, TudcInnerListener.TudcRegisterListener listener) {

        ValidateUtil.sdkInitialized();

        if (mRegisterModel == null) {
            mRegisterModel = new RegisterModel();
        }
        // The first argument 0 marks a plain phone registration; registerByThirdPard passes 1 and
        // a ThirdPartParam through the same method.
        mRegisterModel.tudcRegisterByPhone(0, phonenumber, pass, nickname, null,
                null, cc, vcode, null, null, listener);
    }


    /**
     * 第三方注册产生的数据
     **/
    public void registerByThirdPard(final String phonenumber, String cc, String pass,
                                    final String nickname, String vcode, ThirdPartParam thirdPartParam, TudcInnerListener.TudcRegisterListener listener) {

        ValidateUtil.sdkInitialized();

        if (mRegisterModel == null) {
            mRegisterModel = new RegisterModel();
        }
        mRegisterModel.tudcRegisterByPhone(1, phonenumber, pass, nickname, null, null, cc, vcode, thirdPartParam, null, listener);
    }


    /**
     * 查询邮箱是否已经被注册
     **/
    public void checkEmailIsRegisted(String email, TudcInnerListener.TudcCheckEmailIsRegistedListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckAccountIsExistModel == null) {
            mCheckAccountIsExistModel = new CheckAccountIsExistModel();
        }
        mCheckAccountIsExistModel.tudcCheckEmailIsRegisted(email, null, listener);
    }

    /**
     * 未登录情况下，获取邮箱验证码,找回密码
     **/
    public void getEmailcodeForForgotPassword(final String email, TudcInnerListener.GetTudcEmaiCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        // The email code for password recovery goes through FindPwModel with 3, while SMS codes
        // use GetVerifyCodeModel.
        mFindPwModel.getEmailCode(email, null, 3, null, null, listener);
    }

    /**
     * 获取手机验证码（用于找回密码，设置新密码）
     **/
    public void getSmscodeforForgotPassword(String phoneNumber, String cc, TudcInnerListener.GetTudcSMSCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mGetVerifyCodeModel == null) {
            mGetVerifyCodeModel = new GetVerifyCodeModel();
        }
        mGetVerifyCodeModel.getSmsCode(phoneNumber, cc, 3, null, listener);
    }

    /**
     * 使用邮箱验证码验证用户找回密码邮箱验证码是否有效
     **/
    public void checkEmailcodeForForgotPassword(String email, String emailCode, TudcInnerListener.TudcCheckVerifyCodeListener listener) {
        ValidateUtil.sdkInitialized();
        if (mCheckVerifyCodeModel == null) {
            mCheckVerifyCodeModel = new CheckVerifyCodeModel();
        }
        // Passes 3, the same value getEmailcodeForForgotPassword uses.
        mCheckVerifyCodeModel.checkVerifyEmailCode(email, emailCode, 3, null, listener);
    }

    /**
     * 找回密码，手机设置新密码
     **/
    public void resetPassWordByPhone(String phoneNumber, String cc, String smsCode, String newPassword, TudcInnerListener.TudcPasswordResetListener listener) {
        ValidateUtil.sdkInitialized();
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        // Both reset methods call onSetupPassword with four strings; the phone path passes 3 and
        // the email path 2, and the meaning of each string slot follows that value.
        mFindPwModel.onSetupPassword(phoneNumber, cc, smsCode, newPassword, 3, null, null, listener);
    }

    /**
     * 找回密码，邮箱设置新密码
     **/
    public void resetPassWordByEmail(String email, String emailCode, String password, String newPassword, TudcInnerListener.TudcPasswordResetListener listener) {
        ValidateUtil.sdkInitialized();
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        mFindPwModel.onSetupPassword(email, emailCode, password, newPassword, 2, null, null, listener);
    }


    /**
     * 找回密码，旧密码验证
     **/
    public void passwordVerifyForResetPassword(final String oldPass, TudcInnerListener.TudcPasswordVerifyListener listener) {
        ValidateUtil.sdkInitialized();
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        // Runs on the shared FindPwModel, not on mPasswordVerifyModel, which bindPhonePwValidate
        // uses.
        mFindPwModel.onPasswordVerify(oldPass, null, null, listener);
    }

    /**
     * 个人中心，修改密码
     **/
    public void modifyPassword(String oldPassword, String newPassword, TudcInnerListener.TudcPasswordModifyListener listener) {
        ValidateUtil.sdkInitialized();
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        mFindPwModel.onPasswordModify(oldPassword, newPassword, null, null, listener);
    }

    /**
     * 退出登陆
     **/
    public void logOut(TudcInnerListener.OnLogoutTudcListener listener) {
        ValidateUtil.sdkInitialized();
        if (logoutModel == null) {
            logoutModel = new LogoutModel();
        }
        // Reuses one LogoutModel across calls once it has been created.
        logoutModel.logout(listener);
    }


    /**
     * 三方登录账户用绑定手机号
     */
    public void thirdAccountbindPhoneToTUDC(TudcBindParam tudcBindParam, TudcInnerListener.OnThirdAccountBindToPhoneListener listener) {
        ValidateUtil.sdkInitialized();
        if (bindPhoneToUidModel == null) {
            bindPhoneToUidModel = new BindPhoneToUidModel();
        }
        // Copies bindType, phone, captcha and cc from the bind param into a four-argument login
        // param; other TudcBindParam fields are not passed on.
        TUDCLoginParam tudcLoginParam = new TUDCLoginParam(tudcBindParam.bindType, tudcBindParam.phone, tudcBindParam.captcha, tudcBindParam.cc);
        bindPhoneToUidModel.TUDCBindPhoneToUid(tudcLoginParam, null, listener);
    }

    /**
     * 个人信息中心，获取个人信息
     */
    public void getProfile(String tgt, TudcInnerListener.GetProfileListener listener) {
        ValidateUtil.sdkInitialized();
        if (profileModel == null) {
            profileModel = new ProfileModel();
        }
        // The caller supplies the tgt; the two nulls fill optional arguments of
        // ProfileModel.getProfile.
        profileModel.getProfile(tgt, null, null, listener);
    }

    /**
     * 个人信息中心，上传个人信息
     */
    public void updateProfile(final String tgt, String profileJson, final TudcInnerListener.UpdateProfileListener listener) {
        ValidateUtil.sdkInitialized();
        if (editprofileModel == null) {
            editprofileModel = new EditprofileModel();
        }
        // The profile is sent as a JSON string chosen by the caller; no parsing happens here.
        editprofileModel.updateProfile(tgt, profileJson, null, null, listener);
    }

    /**
     * 上传用户头像（图库路径）
     **/
    public void upLoadProfilePicture(String tgt, String imagepath, int imgwidth, int imgheight, TudcInnerListener.OnFileUpLoadListener listener) {
        ValidateUtil.sdkInitialized();
        if (fileUpLoadModel == null) {
            fileUpLoadModel = new FileUpLoadModel();
        }
        // Passes 0 and 0 and null ahead of the image size, so only the path and the width and
        // height come from the caller.
        fileUpLoadModel.upLoadFile(tgt, imagepath, 0, 0, null, imgwidth, imgheight, listener);
    }


    /**
     * 获取loginprofile
     */
    public LoginProfile getLocalProfile() {
        // Starts from an empty profile, so an empty LoginProfile is returned when the core
        // instance is missing or nothing is stored under PROFILE.
        LoginProfile loginProfile = new LoginProfile();
        if (MidCoreWrapper.getTUDCInstance() != null) {
            SharedPreferencesUtil util = SharedPreferencesUtil.getInstance("TUDC");
            // Reads the "TUDC" preferences file, the same one bindPhoneToTudc reads UID from.
            String profileStr = util.getString("PROFILE");
            if (!TextUtils.isEmpty(profileStr)) {
                loginProfile = Tson.fromJson(profileStr, LoginProfile.class);
                // The stored JSON holds no ticket of its own here: the tgt is taken from the
                // separate TGT key and overwrites whatever the parsed profile held.
                loginProfile.setTgt(util.getString("TGT"));
            }
        }
        return loginProfile;
    }





    /**
     * 绑定手机/修改绑定，检验旧密码
     */
    public void bindPhonePwValidate(String password, final TudcInnerListener.ChangeOrBindForValidateListener listener) {

        // Unlike most methods this one, and the others below it, do not call
        // ValidateUtil.sdkInitialized first.
        if (mPasswordVerifyModel == null) {
            mPasswordVerifyModel = new PasswordVerifyModel();
        }
        // With a null listener nothing happens at all, not even the password check, since nobody
        // could receive the result.
        if (listener != null) {
            // Step one of two: only a verified password leads on to the bind-info lookup, and the
            // listener hears of success only after both steps.
            mPasswordVerifyModel.passwordVerify(password, null, new TudcInnerListener.TudcPasswordVerifyListener() {
                @Override
                public void onPasswordVerifySuccess() {
                    // The account's bound phone is handed on as (cc, phone) for the next screen.
                    if (mBindInfoModel == null) {
                        mBindInfoModel = new GetBindInfoModel();
                    }
                    mBindInfoModel.getBindInfo(null, new TudcInnerListener.GetTudcBindInfoListener() {
                        @Override
                        public void onGetTudcBindInfoCompleled(BindInfo bindInfo) {
                            // On success bindInfo is read directly, so the cc and phone passed on
                            // are those stored for the account at lookup time.
                            listener.onChangeOrBindForValidateSuccess(bindInfo.getCc(), bindInfo.getPhone());
                        }

                        @Override
                        public void onGetTudcBindInfoError(int i, String s) {
                            // An error from the lookup reaches the same error callback as a
                            // password failure, so the caller cannot tell the two steps apart
                            // except by code and message.
                            listener.onChangeOrBindForValidateError(i, s);
                        }
                    });
                }

                @Override
                public void onPasswordVerifyError(int i, String msg) {
                    listener.onChangeOrBindForValidateError(i, msg);
                }
            });
        }
    }

    /**
     * 绑定/换绑手机，提交新手机号，验证码
     */
    public void bindPhoneToTudc(final String phone, final String captcha, final String cc, final String accessToken, final TudcInnerListener.ChangeOrBindPhoneListener listener) {
        if (changePhoneModel == null) {
            changePhoneModel = new ChangePhoneModel();
        }
        // Built with the no-argument constructor and filled field by field, unlike the other bind
        // path, which uses the four-argument constructor.
        TUDCLoginParam tudcLoginParam = new TUDCLoginParam();
        tudcLoginParam.cc = cc;
        tudcLoginParam.phone = phone;
        tudcLoginParam.captcha = captcha;
        // The access token travels in the password field of the param.
        tudcLoginParam.password = accessToken;
        // Type 1001 and isChangeBind set together mark this request as a change or new bind on an
        // account already signed in.
        tudcLoginParam.type = 1001;
        tudcLoginParam.isChangeBind = true;
        // The caller's listener is wrapped so that success is delayed until the profile refresh
        // below has finished.
        changePhoneModel.TUDCBindPhoneToUid(tudcLoginParam, null, new TudcInnerListener.ChangeOrBindPhoneListener() {
            @Override
            public void onChangeOrBindPhoneSuccess() {
                // The account's phone is new: its profile is fetched again (ProfileGetCallback
                // stores it for getLocalProfile) before the listener hears of the bind.
                getProfile(String.valueOf(SharedPreferencesUtil.getInstance("TUDC").getInt("UID")),
                        new TudcInnerListener.GetProfileListener() {
                            @Override
                            public void onGetProfileSuccess(TUDCUserProfiles profiles) {
                                listener.onChangeOrBindPhoneSuccess();
                            }

                            @Override
                            public void onGetProfileError(int i, String msg) {
                                // A failed profile refresh still reports the bind as successful,
                                // since the bind itself already succeeded; only the refresh is
                                // skipped.
                                listener.onChangeOrBindPhoneSuccess();
                            }
                        });
            }

            @Override
            public void onChangeOrBindPhoneError(int i, String s) {
                // Bind errors go straight to the caller without a profile fetch.
                listener.onChangeOrBindPhoneError(i, s);
            }
        });
    }


    /**
     * TUDC page is exist token
     *
     * @return true:exist  false:not exist
     */
    public boolean isExistTgt() {
        // A new TokenStore is created on each call; the answer comes from hasToken, not from any
        // field of this manager.
        TokenStore tokenStore = new TokenStore();
        return tokenStore.hasToken();
    }


    /**
     * Get ServiceToken by TUDCTgt
     */
    public void getStByTgt(final TudcInnerListener.TudcGetUserStListener listener) {
        // The UserSt instance is created once and reused for later service-token requests.
        if (mUserSt == null) {
            mUserSt = new UserSt();
        }
        mUserSt.getUserSt("", listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Get thirdParty Account relate TUDC Phone
     */
    public void checkThirdAccountIsBindPhone(final TudcInnerListener.ThirdPartyRelatedPhoneNumberListener listener) {
        // Delegates the bind-phone check for the third-party account to a lazily created
        // ThirdPartLoginModel, which reports only through the listener.
        if (thirdPartLoginModel == null) {
            thirdPartLoginModel = new ThirdPartLoginModel();
        }
        thirdPartLoginModel.TUDCCheckIsBindPhone(listener);
    }



}

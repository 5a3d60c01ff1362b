package com.transsion.tudcui.activity.register;

import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;

/**
 * The register screen the login screen opens: phone registration, started without a reg_type,
 * so a plain (not third-party) registration.
 */
public class RegisterActivity extends RegisterPhoneActivity {
}

/*
 * View callbacks for the set-password screen: show a message or return to login.
 */
package com.transsion.tudcthird.register;

import com.transsion.tudcthird.base.ContextProvider;

final class RegisterPasswordContract {

    interface PasswordView extends ContextProvider<Object> {
        void showToast(String message);
        void gotoLogin();
    }

}

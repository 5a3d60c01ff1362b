/*
 * Declares signing out, with the outcome reported to an OnLogoutTudcListener.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for signing out.
 */
public interface ILogoutModel {
    void logout(TudcInnerListener.OnLogoutTudcListener listener);
}

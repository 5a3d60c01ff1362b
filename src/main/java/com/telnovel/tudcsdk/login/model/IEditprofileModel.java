package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;

/**
 * Model for saving the profile, given as an object or as its JSON.
 */
public interface IEditprofileModel {
    void updateProfile(String st, TUDCUserProfiles tUDCUserProfiles, String extraString, Object userData, TudcInnerListener.UpdateProfileListener listener);

    void updateProfile(String st, String tUDCUserProfiles, String extraString, Object userData, TudcInnerListener.UpdateProfileListener listener);
}

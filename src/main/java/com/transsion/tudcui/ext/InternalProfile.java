package com.transsion.tudcui.ext;

import com.transsion.tudcui.bean.Profile;

/**
 * The copy of the profile the service hands to the TUDC facade, which turns it back into a Profile.
 */
public class InternalProfile extends Profile {
    private static final long serialVersionUID = 1L;

    public InternalProfile(Profile profile) {
        super(profile);
    }
}

/*
 * Maps the service's action codes to TUDC listener events: 1 and 2 are login success and failure,
 * 3 and 4 logout, 5 and 6 profile sync. Any other code is ignored.
 */
package com.transsion.tudcui;

import com.transsion.tudcui.ext.ITaskCallback;

final class TudcTaskCallback extends ITaskCallback.Stub{
    @Override
    public final void actionPerformed(int action){
        if(action == 1){
            // The open id and token are fetched back from the service to fill in the success
            // event.
            TUDC.listeners.loginSuccess(TUDC.getOpenId(), TUDC.getToken());
        }
        if(action == 2){
            // Failure events carry code -1 and an empty message, because the callback receives
            // only the action code.
            TUDC.listeners.loginFail(-1, "");
        }
        if(action == 3){
            TUDC.listeners.logoutSuccess();
        }
        if(action == 4){
            TUDC.listeners.logoutFail(-1, "");
        }
        if(action == 5){
            TUDC.listeners.profileSyncSuccess();
        }
        if(action == 6){
            TUDC.listeners.profileSyncFail(-1, "");
        }
    }
}

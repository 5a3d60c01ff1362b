package com.telnovel.tudcsdk.midcore.listener;

/**
 * Receives system messages of the mid core.
 */
public interface TUDCHttpSysListener {
    boolean TUDCHttpSysMsgProc(int msg, Object wparam, int lParam);
}

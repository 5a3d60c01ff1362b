/*
 * A single no-argument notification that transfer progress has changed; implementors read the new
 * state themselves.
 */
package com.velsatec.xcloud.model;

public interface TransferProcessListener {

	void onTransferProcessUpdate();

}

/*
 * Handler that refreshes the given TransferExpandableAdapter on a message whose what is 1; it uses
 * the looper of the thread that constructs it, so the refresh runs there.
 */
package com.velsatec.xcloud.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsatec.xcloud.adapter.TransferExpandableAdapter;

public class MyHandler extends Handler{
	private Context mContext;
	private TransferExpandableAdapter mTransferExpandableAdapter;
	public MyHandler(Context context , TransferExpandableAdapter transferExpandableAdapter){
		mTransferExpandableAdapter = transferExpandableAdapter;
		mContext = context;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mTransferExpandableAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
}

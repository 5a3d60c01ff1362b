/*
 * An empty Activity that adds no behaviour of its own.
 */
package com.velsatec.xcloud.defaultmessage;

import android.app.Activity;

public class XsyncComposeSmsActivity extends Activity{
	
}

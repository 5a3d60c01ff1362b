/*
 * Receives a TidConfigBean from AppConfig.checkConfig; AthenaLogGroup passes one in to decide
 * whether to submit.
 */
package com.transsion.athena.data.logobj;

import com.transsion.athena.entry.config.TidConfigBean;

public abstract class AppConfigCallBack {

    public abstract void call(TidConfigBean tidConfigBean);
}

package com.zero.iad.core.constants;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks values serialized before the rename.
 */
public enum AdSource implements Serializable {
    AD_SELF,//自身广告
    AD_FAN,//FAN广告
    AD_ADMOB,//ADMOB广告
    AD_ADMOB_APP_INSTALL,//ADMOB原生广告
    AD_ADMOB_CONTENT,//ADMOB原生广告
    AD_START_APP//StartApp广告
}

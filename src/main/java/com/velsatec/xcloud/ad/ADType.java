/*
 * Ad sources, each carrying an int priority; the pool queue hands out lower values first.
 */
package com.velsatec.xcloud.ad;

public enum ADType {
    FB_AD(1000),
    SELF_AD(-1),
    AD_MOB_AD(0);

    int priority;

    ADType(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}

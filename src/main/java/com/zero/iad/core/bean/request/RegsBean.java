/*
 * Carries the single coppa flag as an int; it stays 0 unless setCoppa sets another value.
 */
package com.zero.iad.core.bean.request;

/**
 * Privacy flags of the request.
 */
public class RegsBean {
    private int coppa;

    public int getCoppa() {
        return coppa;
    }

    public void setCoppa(int coppa) {
        this.coppa = coppa;
    }

    @Override
    public String toString() {
        return "RegsBean{" +
                "coppa=" + coppa +
                '}';
    }
}

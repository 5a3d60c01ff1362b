/*
 * Holds a static test flag and a test value; only the value has a getter.
 */
package com.transsion.testing;

public final class TestConfig {
    private static boolean testEnabled = true;
    private static String testValue = "test123";
    
    public static String getTestValue() {
        return testValue;
    }
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.velsatec.xcloud.ad;

public class AdManager {
}

// Stand-in for the date picker library's wheel change listener.
package com.byl.datepicker;

/**
 * Told each time the current item of a wheel it was added to changes.
 */
public interface b {
    void a();
}

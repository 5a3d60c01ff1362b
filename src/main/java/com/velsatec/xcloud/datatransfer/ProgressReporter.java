/*
 * Receives transfer progress events: a Composer starting, ending, or finishing one unit with a
 * boolean result, and any IOException.
 */
package com.velsatec.xcloud.datatransfer;

import com.velsatec.xcloud.datatransfer.modules.Composer;

import java.io.IOException;

public interface ProgressReporter {
    public void onStart(Composer composer);
    public void onEnd(Composer composer, boolean result);
    public void onErr(IOException ioe);
    public void onOneFinished(Composer composer, boolean result);
}

/*
 * Loads a native library shipped as an app asset. The asset named libName is copied once into the
 * app's libs directory and then loaded by absolute path with System.load, and a failure in either
 * step gives false instead of throwing.
 */
package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeLibraryLoader {
    public NativeLibraryLoader() {
    }

    public static boolean loadLibrary(Context context, String dirName, String libName) {
        File filesDir = context.getDir("libs", 0);
        AssetManager manager = context.getAssets();
        String libPath = filesDir.getPath() + "/" + libName;
        boolean result = false;

        try {
            File libFile = new File(libPath);
            // copy the library out of the assets on first use
            if (!libFile.exists() && !copyLibrary(libFile, manager.open(libName))) {
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        try {
            System.load(libPath);
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyLibrary(File outFile, InputStream input) {
        FileOutputStream output = null;

        boolean result;
        try {
            output = new FileOutputStream(outFile);
            byte[] buffer = new byte[2048];

            while(true) {
                int len = input.read(buffer);
                if(len == -1) {
                    output.flush();
                    // Returning from inside try still runs the finally block, so both streams are
                    // closed on success too.
                    return true;
                }

                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial copy is deleted so that the next loadLibrary call copies again instead
            // of loading a truncated file.
            outFile.delete();
            result = false;
        } finally {
            if(output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if(input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        return result;
    }
}

/*
 * Writes one debug log line when a module API call is entered and one when it exits, with the same
 * fields in both.
 */
package com.bytedance.ttgame.module.apimonitor;

import android.util.Log;

import java.util.Arrays;

/**
 * Logs each entry into and exit from a module API.
 */
public class ModuleApiMonitor {
    private static final String TAG = "ModuleApiMonitor";

    public void onApiEnter(String module, String interfaceName, String implName, String method,
                           String[] parameterTypes, String returnType) {
        // A line reads, for example, "enter m I Impl#run[int, String]: void". A null
        // parameterTypes array prints as "null".
        Log.d(TAG, "enter " + module + " " + interfaceName + " " + implName + "#" + method
                + Arrays.toString(parameterTypes) + ": " + returnType);
    }

    public void onApiExit(String module, String interfaceName, String implName, String method,
                          String[] parameterTypes, String returnType) {
        Log.d(TAG, "exit " + module + " " + interfaceName + " " + implName + "#" + method
                + Arrays.toString(parameterTypes) + ": " + returnType);
    }
}

/*
 * Starts DownloadService with an intent; if that throws, it marks the service alive in-process by
 * applying the same state change as onStartCommandOnMainThread.
 */
package com.bytedance.hades.downloader.impl.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class DefaultDownloadServiceHandler extends AbsDownloadServiceHandler {
    private static final String TAG = DefaultDownloadServiceHandler.class.getSimpleName();

    @Override
    public void startService(Context context, ServiceConnection conn) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            startFakeService();
        }
    }

    private void startFakeService() {
        //继续执行一些初始化的代码
        onStartCommandOnMainThread();
    }

    @Override
    public void onStartCommandOnMainThread() {
        // Unlike onStartCommand, this also clears isInvokeStartService, a field inherited from
        // AbsDownloadServiceHandler.
        isServiceAlive = true;
        isInvokeStartService = false;
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        isServiceAlive = true;
    }
}

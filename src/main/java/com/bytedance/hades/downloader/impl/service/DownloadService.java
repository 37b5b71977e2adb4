/*
 * Forwards every start command to the handler that DownloadComponentManager returns, first with
 * the start arguments and then through its main-thread hook, and returns the default start mode.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;

/**
 * The service that DefaultDownloadServiceHandler starts; it hands each start to the handler.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IDownloadServiceHandler handler = DownloadComponentManager.getDownloadServiceHandler();
        handler.onStartCommand(intent, flags, startId);
        // onStartCommand runs on the main thread.
        handler.onStartCommandOnMainThread();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind, so the service is driven by start commands.
        return null;
    }
}

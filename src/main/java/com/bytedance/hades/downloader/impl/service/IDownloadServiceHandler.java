/*
 * Contract between the download service and its handler: starting the service, receiving each
 * start command, and a follow-up call on the main thread.
 */
package com.bytedance.hades.downloader.impl.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface IDownloadServiceHandler {
    void startService(Context context, ServiceConnection conn);

    void onStartCommand(Intent intent, int flags, int startId);

    void onStartCommandOnMainThread();
}

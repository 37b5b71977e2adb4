/*
 * Checks how the download service handler starts DownloadService and when it marks the service
 * alive: only once the service gets a start command, or at once if starting the service throws.
 */
package com.bytedance.hades.downloader.impl.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startServiceStartsDownloadServiceWhichMarksHandlerAlive() {
        AbsDownloadServiceHandler handler = (AbsDownloadServiceHandler) DownloadComponentManager.getDownloadServiceHandler();
        handler.startService(app, null);
        // Robolectric only records the started intent, so the service has not run yet and the
        // handler is not alive.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertFalse(handler.isServiceAlive);
        // Creating the service from that intent and delivering onStartCommand is what sets
        // isServiceAlive.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        assertTrue(handler.isServiceAlive);
    }

    @Test
    public void failedStartFallsBackToAlive() {
        DefaultDownloadServiceHandler handler = new DefaultDownloadServiceHandler();
        // A context whose startService throws IllegalStateException, as Android may do when an app
        // in the background starts a service.
        handler.startService(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("not allowed");
            }
        }, null);
        assertTrue(handler.isServiceAlive);
    }
}

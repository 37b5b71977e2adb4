package com.bytedance.hades.downloader.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void startServiceStartsDownloadServiceWhichMarksHandlerAlive() {
        Application app = RuntimeEnvironment.getApplication();
        AbsDownloadServiceHandler handler = (AbsDownloadServiceHandler) DownloadComponentManager.getDownloadServiceHandler();
        handler.startService(app, null);
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, DownloadService.class), started.getComponent());
        assertFalse(handler.isServiceAlive);

        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        assertTrue(handler.isServiceAlive);
    }

    @Test
    public void failedStartFallsBackToAlive() {
        DefaultDownloadServiceHandler handler = new DefaultDownloadServiceHandler();
        handler.isInvokeStartService = true;
        handler.startService(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("not allowed to start service");
            }
        }, null);
        assertTrue(handler.isServiceAlive);
        assertFalse(handler.isInvokeStartService);
    }
}

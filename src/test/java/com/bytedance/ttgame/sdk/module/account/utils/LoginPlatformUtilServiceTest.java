/*
 * Checks that LoginPlatformUtilService gives the same names as the platform lookup, and logs an
 * enter line and an exit line under ModuleApiMonitor for each call.
 */
package com.bytedance.ttgame.sdk.module.account.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginPlatformUtilServiceTest {

    @Test
    public void platformNameWithMonitoredEntryAndExit() {
        LoginPlatformUtilService service = new LoginPlatformUtilService();
        assertEquals("facebook", service.getPlatformNameByUserType(4));
        assertEquals("", service.getPlatformNameByUserType(42));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ModuleApiMonitor");
        // Two calls, each with one enter and one exit line, make four entries.
        assertEquals(4, logs.size());
        assertTrue(logs.get(0).msg.startsWith("enter account:impl:toutiao"));
        assertTrue(logs.get(1).msg.contains("exit") && logs.get(1).msg.contains("getPlatformNameByUserType"));
    }
}

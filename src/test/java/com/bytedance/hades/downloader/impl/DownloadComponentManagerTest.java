/*
 * Checks that the CPU and IO executors of DownloadComponentManager run work on daemon threads with
 * their own name prefixes.
 */
package com.bytedance.hades.downloader.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadComponentManagerTest {

    @Test
    public void poolsRunTasksOnNamedDaemonThreads() throws Exception {
        // The task returns the thread that ran it, and get() waits until it has.
        Thread cpu = DownloadComponentManager.getCPUThreadExecutor().submit(Thread::currentThread).get();
        assertTrue(cpu.getName().startsWith("HADES-CPU-J") && cpu.isDaemon());
        Thread io = DownloadComponentManager.getIOThreadExecutor().submit(Thread::currentThread).get();
        assertTrue(io.getName().startsWith("Hades-IO-J") && io.isDaemon());
    }
}

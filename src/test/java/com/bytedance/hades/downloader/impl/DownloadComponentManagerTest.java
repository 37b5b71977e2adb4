package com.bytedance.hades.downloader.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadComponentManagerTest {

    private static Thread runOn(java.util.concurrent.ExecutorService executor) throws Exception {
        return executor.submit(Thread::currentThread).get();
    }

    @Test
    public void poolsRunTasksOnNamedDaemonThreads() throws Exception {
        Thread cpu = runOn(DownloadComponentManager.getCPUThreadExecutor());
        assertTrue(cpu.getName(), cpu.getName().startsWith("HADES-CPU-J"));
        assertTrue(cpu.isDaemon());
        Thread io = runOn(DownloadComponentManager.getIOThreadExecutor());
        assertTrue(io.getName(), io.getName().startsWith("Hades-IO-J"));
        assertTrue(io.isDaemon());
    }
}

/*
 * Creates executor threads, each with a numbered name and the daemon flag fixed at construction.
 */
package com.bytedance.ttgame.downloader.impl.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread from the pool name and a running number, daemon or not as asked.
 */
public class DefaultThreadFactory implements ThreadFactory {
    private final String name;
    private final boolean daemon;
    private final AtomicInteger threadNumber = new AtomicInteger();

    public DefaultThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1 and is atomic, so concurrent calls get distinct numbers. A
        // factory named "dl" yields "dl-1", then "dl-2".
        Thread thread = new Thread(r, name + "-" + threadNumber.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}

/*
 * Base for service handlers, holding two volatile flags that start false and are visible across
 * threads.
 */
package com.bytedance.hades.downloader.impl.service;

public abstract class AbsDownloadServiceHandler implements IDownloadServiceHandler {
    protected volatile boolean isServiceAlive = false;
    protected volatile boolean isInvokeStartService = false;
}

/*
 * String keys for download settings: a bytes threshold for display, notification display, and
 * service and foreground-service switches.
 */
package com.bytedance.hades.downloader.impl.settings;

public interface DownloadSettingKeys {

    String SHOW_BYTES_THRESHOLD = "show_bytes_threshold";
    String SHOW_NOTIFICATION = "show_notification";
    // 是否使用Service
    String DOWNLOAD_SERVICE = "download_service";
    // 是否将下载使用的Service升级为前台服务
    String DOWNLOAD_SERVICE_FOREGROUND = "download_service_foreground";
}

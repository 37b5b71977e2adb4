/*
 * Looks up a platform name for an integer user type.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api;

public interface ILoginPlatformUtil {
    String getPlatformNameByUserType(int userType);
}

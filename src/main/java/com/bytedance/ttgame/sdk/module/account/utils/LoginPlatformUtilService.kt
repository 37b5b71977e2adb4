/*
 * Answers which platform name belongs to a login user type by passing the call to
 * LoginPlatformUtil, with a ModuleApiMonitor enter notice before the lookup and an exit notice
 * after it. Both notices carry the same module tag, interface, class, method name, parameter types
 * and return type.
 */
package com.bytedance.ttgame.sdk.module.account.utils

import com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor

import gsdk.impl.account.toutiao.LoginPlatformUtil

class LoginPlatformUtilService : ILoginPlatformUtil {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun getPlatformNameByUserType(userType: Int): String {
        moduleApiMonitor.onApiEnter("account:impl:toutiao",
                "com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil",
                "com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService", "getPlatformNameByUserType",
                arrayOf("int"), "java.lang.String")
        // The result is held so that onApiExit runs before returning. If the lookup throws, no exit
        // call is made.
        val platformName: String = LoginPlatformUtil.getPlatformNameByUserType(userType)
        // These arguments repeat the onApiEnter call exactly, so both notices describe the same
        // method.
        moduleApiMonitor.onApiExit("account:impl:toutiao",
                "com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil",
                "com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService", "getPlatformNameByUserType",
                arrayOf("int"), "java.lang.String")
        return platformName
    }
}

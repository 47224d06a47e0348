package com.rensania.callclient.utils

/**
 * 通话记录：设备 androidId 与 用户名
 */
data class DeviceBean(val androidId: String, val userName: String?)

/*
 * Car binding record; only carNickname can change, and deviceId defaults to null.
 */
package com.valtelio.rcc.smartcontrol.bean

data class BindCar(
    var carNickname:String?,
    val carBrand:String?,
    val deviceName:String?,
    val deviceMac:String?,
    val deviceId:String?=null)

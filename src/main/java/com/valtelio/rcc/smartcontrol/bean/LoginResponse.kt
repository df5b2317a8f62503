/*
 * Login reply holding the message, randomCode and integer status, all read-only.
 */
package com.valtelio.rcc.smartcontrol.bean

data class LoginResponse(
    val msg: String?,
    val randomCode:String?,
    val status: Int
)

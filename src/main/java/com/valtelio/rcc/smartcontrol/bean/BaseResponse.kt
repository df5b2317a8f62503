/*
 * Wraps a reply's status and message; isOk is true only when status is 1.
 */
package com.valtelio.rcc.smartcontrol.bean

data class BaseResponse(val status:Int, val msg:String?){
    val isOk : Boolean
        get() = status==1;

}

package ble.listener

import java.util.Stack

import k1.BaseManager

import m1.BleException

import h3.Logger

import ble.frame.Frame

import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
class ConnectionManager : BaseManager() {

    var listeners: Stack<Listener> = Stack()

    override fun onNotifyFailure(exception: BleException?) {
        // Failures are only logged here and are not passed on to listeners.
        Logger.d("onNotifyFailure。。。。。%s", exception.toString())
    }

    // Listener
    interface Listener {
        fun onFrame(frame: Frame)
    }

    enum class State {

        FIRST_HEAD,
        SECOND_HEAD,
        CMD_STATE,
        DATA_STATE,
        CHECK_SUM

    }
    /**
     * Starts at FIRST_HEAD, the first of the five states in declaration order.
     */
    private var state = State.FIRST_HEAD

    companion object {
        /**
         * SYNCHRONIZED lets only one thread run the initializer, so every caller gets the same
         * object.
         */
        val instance: ConnectionManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ConnectionManager()
        }
    }

}

/*
 * Runnable that, when run, sends a one-value packet holding 0x01 through the shared
 * BleCommandSender.
 */
package car.control.presenter

import app.bluetooth.BleCommandSender

class SendQueryTask : Runnable {

    override fun run() {
        BleCommandSender.getInstance()
            .sendPacket(1, shortArrayOf(0x01))
    }

    companion object {

        @JvmField
        val instance = SendQueryTask()

    }

}

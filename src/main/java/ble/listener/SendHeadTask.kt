/*
 * Runnable that, when run, calls sendPacket on the shared BleCommandSender with 1 and the single
 * value 2.
 */
package ble.listener

import app.bluetooth.BleCommandSender

class SendHeadTask : Runnable {

    override fun run() {
        val sender = BleCommandSender.getInstance()
        sender.sendPacket(1, shortArrayOf(2))
    }

    companion object {

        @JvmField
        val instance = SendHeadTask()

    }

}

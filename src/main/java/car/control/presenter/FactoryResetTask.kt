/*
 * Runnable sending a fixed two-value packet, 0x05 then 0x01, through the shared BleCommandSender.
 */
package car.control.presenter

import app.bluetooth.BleCommandSender

class FactoryResetTask : Runnable {

    override fun run() {
        BleCommandSender.getInstance()
            .sendPacket(2, shortArrayOf(0x05, 0x01))
    }

    companion object {

        @JvmField
        val instance = FactoryResetTask()

    }

}

/*
 * Holds the command and data bytes of one received frame.
 */
package ble.frame

class Frame (cmd: Short, payload: ByteArray, checksum: Byte) {

    var command: Short = 0

    var data: ByteArray = ByteArray(0)

    init {
        command = cmd
        data = payload
    }

}

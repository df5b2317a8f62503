/*
 * Builds fixed 12-byte command packets and writes them to a connected BLE device through the
 * FastBle library. Every registered callback is told the result of each write. The single instance
 * is created lazily under a lock, and callers set device and push callbacks before sending.
 * sendPacket lays out the header, the packet id, eight data bytes padded with 0xFF and a folded
 * checksum. It then writes the packet in one go, or as a queue of chunks when the packet exceeds
 * the split size. setLocked, setAllFunctionsEnabled and sendData only choose the data values, and
 * all of them use packet id 2.
 */
package app.bluetooth

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.exception.OtherException
import com.clj.fastble.utils.BleLog
import com.clj.fastble.utils.HexUtil
import com.clj.fastble.write.SplitWriter
import com.clj.fastble.write.Writer
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp

import app.log.Logger

import app.util.ToastUtil

import java.util.LinkedList
import java.util.Stack

@ExperimentalUnsignedTypes
class BleCommandSender private constructor() {
    /**
     * Nothing here removes entries, so each pushed callback hears every later result until its
     * owner takes it off.
     */
    var callbacks = Stack<SendCallback>()

    /**
     * While this is null, sendPacket builds the packet but sends nothing and calls no callback.
     */
    var device: BleDevice? = null

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BleCommandSender() }

        fun getInstance() = lazyInstance.value
    }

    interface SendCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun sendPacket(pid: Short, data: ShortArray) {
        // Without app initialization, every callback fails at once and no packet is built.
        if (!RccSmartControlApp.isInitialized) {
            ToastUtil.showToast("请先连接设备！")
            for (c in callbacks) c.onFailure()
            return
        }

        //构建数据包对象
        val commandBytes = ByteArray(12)
        // Data slots that are not filled stay 0xFF. A data array longer than eight values throws
        // an index exception in the copy below.
        val dataBytes = shortArrayOf(0xFF, 0xFF, 0xFF, 0xFF,
                0xFF, 0xFF, 0xFF, 0xFF)
        commandBytes[0] = 0x55.toByte()
        commandBytes[1] = 0xAA.toByte()
        // Only the low byte of pid is kept.
        commandBytes[2] = pid.toByte()
        data.forEachIndexed { i, s -> dataBytes[i] = s }
        // Each short is cut to its low byte, so a value such as 0x1FF is sent as 0xFF.
        for (i in dataBytes.indices) commandBytes[i + 3] = dataBytes[i].toByte()
        // 校验和：前11个字节按无符号相加，再把高字节加回低字节两次，存入最后一个字节
        val t = commandBytes.size - 1
        var sum = 0x00
        // toUByte makes negative bytes count as unsigned, so 0xAA adds 170 rather than -86.
        for (i in 0..10) sum += commandBytes[i].toUByte().toShort()
        // For example, setLocked(true) sums to 0x6FD, which folds to 0xFD+0x06=0x103 and then to
        // 0x03+0x01=0x04.
        sum = (sum and 0xFF) + (sum shr 8 and 0xFF).toByte()
        // Eleven bytes sum to at most 11*255 = 0xAF5, so the high part stays small and two folds
        // always leave one byte.
        commandBytes[t] = ((sum and 0xFF) + (sum shr 8 and 0xFF).toByte()).toByte()

        //发送数据
        val bluetoothDevice = device
        if (bluetoothDevice != null) {
            val connection = BleManager.getInstance().connections.connectionFor(bluetoothDevice)
            val bleWriteCallback = object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    for (c in callbacks) c.onSuccess()
                    justWrite?.let {
                        Logger.info("指令发送成功 data: ".plus(HexUtil.formatHexString(it, true)))
                    }
                }

                override fun onWriteFailure(exception: BleException?) {
                    Logger.error("指令发送失败。。。。。".plus(exception.toString()))
                    for (c in callbacks) c.onFailure()
                }
            }
            // A device with no open connection is reported as a write failure through the same
            // callbacks.
            if (connection == null) bleWriteCallback.onWriteFailure(OtherException("This device not connect!"))
            else {
                val bleManager = BleManager.getInstance()
                // With a 12-byte packet, this branch runs only when the split size is below 12.
                if (commandBytes.size > bleManager.splitWriteNum) {
                    val bleWriteRequest = SplitWriter()
                    bleWriteRequest.connection = connection
                    bleWriteRequest.serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb"
                    bleWriteRequest.characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb"
                    bleWriteRequest.data = commandBytes
                    // Each chunk waits for the previous chunk to succeed, with no extra delay
                    // between them.
                    bleWriteRequest.sendNextWhenLastSuccess = true
                    bleWriteRequest.interval = 0L
                    bleWriteRequest.count = BleManager.getInstance().splitWriteNum
                    val splitWriteNum = bleWriteRequest.count
                    bleWriteRequest.callback = bleWriteCallback
                    // This check runs before the chunking, so a count below 1 throws before the
                    // modulo below would divide by zero.
                    if (splitWriteNum < 1) throw IllegalArgumentException("split count should higher than 0!")
                    if (splitWriteNum > 20) BleLog.w("Be careful: split count beyond 20! Ensure MTU higher than 23!")
                    val split = commandBytes
                    val queue = LinkedList<ByteArray?>()
                    var total = 0
                    val remainder = split.size % splitWriteNum
                    // For example, a split count of 5 gives 3 chunks of 5, 5 and 2 bytes.
                    total = if (remainder == 0) split.size / splitWriteNum else split.size / splitWriteNum + 1
                    // total is at least 1 here, because the count is positive and the packet has
                    // 12 bytes.
                    if (total > 0) for (i in 0 until total) {
                        var bytes: ByteArray?
                        if (total == 1) {
                            // only one package
                            bytes = ByteArray(split.size)
                            System.arraycopy(split, 0, bytes, 0, split.size)
                        } else if (i == total - 1) {
                            // last package
                            val count = if (remainder == 0) splitWriteNum else remainder
                            bytes = ByteArray(count)
                            System.arraycopy(split, i * splitWriteNum, bytes, 0, count)
                        } else {
                            // normal package
                            bytes = ByteArray(splitWriteNum)
                            System.arraycopy(split, i * splitWriteNum, bytes, 0, splitWriteNum)
                        }
                        queue.offer(bytes)
                    }
                    bleWriteRequest.queue = queue
                    // total is read from the queue so it matches the number of chunks built above.
                    bleWriteRequest.total = queue.size
                    bleWriteRequest.start()
                } else {
                    // Packets that fit the split size go out in one write to the same service and
                    // characteristic.
                    val bleWriter = Writer(connection)
                    bleWriter.withUuids("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb")
                    bleWriter.write(commandBytes, bleWriteCallback,"0000ffe1-0000-1000-8000-00805f9b34fb")
                }
            }
        }
    }

    fun setLocked(locked: Boolean) {
        // The first value picks the setting: 1 then 1 or 2 to lock or unlock, 6 then 1 or 0 for all
        // functions.
        sendPacket(2, if (locked) shortArrayOf(1, 1) else shortArrayOf(1, 2))
    }

    fun setAllFunctionsEnabled(enabled: Boolean) {
        sendPacket(2, if (enabled) shortArrayOf(6, 1) else shortArrayOf(6, 0))
    }

    /**
     * 以类型3发送数据：第1个值固定为3，后面最多7个数据，未填的位置为0xFF
     */
    fun sendData(data: ShortArray) {
        // Slot 0 is always 3 and the array always has eight values, so sendPacket never gets more
        // than it can hold.
        val bytes = shortArrayOf(3, 0xFF, 0xFF, 0xFF, 0xFF,
                0xFF, 0xFF, 0xFF)
        // Values past the seventh don't fit the 8-slot array and are left out.
        for (i in 0 until minOf(data.size, 7)) bytes[i + 1] = data[i]
        sendPacket(2, bytes)
    }
}

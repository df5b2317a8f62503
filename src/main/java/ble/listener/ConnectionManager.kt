/*
 * Reassembles frames from BLE notification bytes with a per-byte state machine and passes each
 * frame whose checksum matches to the registered listeners as a Frame. The state, running sum and
 * payload buffer live in the shared instance and carry over between notifications, so a frame
 * split across several calls still completes. onNotifySuccess starts the exchange through
 * SendHeadTask.
 */
package ble.listener

import java.util.Stack

import com.clj.fastble.callback.BleNotifyCallback

import com.clj.fastble.exception.BleException

import app.log.Logger

import ble.frame.Frame

import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
class ConnectionManager : BleNotifyCallback() {

    /**
     * Dispatch iterates a toList copy, so a listener may push or remove listeners from inside
     * onFrame.
     */
    var listeners: Stack<Listener> = Stack()

    override fun onNotifyFailure(exception: BleException?) {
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
    private var state = State.FIRST_HEAD

    private var command: Short = 0
    /**
     * Reused for every frame; the copyOf before dispatch keeps delivered data from being
     * overwritten by the next frame.
     */
    private val payload = ByteArray(8)
    private var received = 0
    private var sum = 0

    // 通知开启后发送握手查询（车型及密码状态）
    override fun onNotifySuccess() {
        SendHeadTask.instance.run()
    }

    // 帧格式：0x55 0xAA、命令、8个数据字节、校验和；一帧可能分多次通知到达
    override fun onCharacteristicChanged(data: ByteArray?) {
        data?.forEach { parse(it) }
    }

    private fun parse(byte: Byte) {
        // Byte is signed, so without the mask 0xAA would read as -86 and never match.
        val value = byte.toInt() and 0xFF
        when (state) {
            State.FIRST_HEAD -> if (value == 0x55) {
                sum = value
                state = State.SECOND_HEAD
            }
            State.SECOND_HEAD -> if (value == 0xAA) {
                sum += value
                state = State.CMD_STATE
            } else if (value != 0x55) {
                state = State.FIRST_HEAD
            }
            State.CMD_STATE -> {
                command = value.toShort()
                sum += value
                received = 0
                state = State.DATA_STATE
            }
            State.DATA_STATE -> {
                payload[received++] = byte
                sum += value
                if (received == payload.size) state = State.CHECK_SUM
            }
            State.CHECK_SUM -> {
                // Reset first so the next 0x55 starts a new frame even when this checksum fails.
                state = State.FIRST_HEAD
                // 校验和与 BleCommandSender 相同：高字节加回低字节两次
                var folded = (sum and 0xFF) + (sum shr 8 and 0xFF)
                folded = (folded and 0xFF) + (folded shr 8 and 0xFF)
                if ((folded and 0xFF) != value) {
                    Logger.d("校验和错误，丢弃 cmd: %d", command)
                    return
                }
                val frame = Frame(command, payload.copyOf(), byte)
                for (l in listeners.toList()) l.onFrame(frame)
            }
        }
    }

    companion object {
        val instance: ConnectionManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ConnectionManager()
        }
    }

}

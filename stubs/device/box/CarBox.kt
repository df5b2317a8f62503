/*
 * Stand-in for the car-controller box (a device): it plays the box over Robolectric's Bluetooth shadows.
 * Service 0000ffe0, characteristic 0000ffe1 (write + notify); 12-byte frames both ways; every reply is
 * computed from the frame that was written and the box's own state.
 */
package box

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import java.util.UUID
import org.robolectric.Shadows.shadowOf

class CarBox(val mac: String = "20:19:06:18:00:01", val name: String = "RCC-BOX", var brand: Int = 2) {
    var password: String? = null
    /** Each setting item's row: 7 values, as the app writes them. */
    val settings = HashMap<Int, IntArray>()
    var voltage = 1250
    var flags = 0
    /** Every whole frame the box received: command, then its 8 data bytes. */
    val received = mutableListOf<IntArray>()

    private val buffer = ArrayList<Int>()
    private val accepted = HashSet<BluetoothGatt>()
    private var link: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null

    val device: BluetoothDevice
        get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)

    /** Powers the box: every GATT the app opens to it gets the box's table. */
    fun powerOn(): CarBox {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val characteristic = BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE)
            characteristic.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(characteristic)
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(characteristic)
        }
        return this
    }

    /** Advertises once: the next scan finds the box (the adapter must be on). */
    fun advertise() {
        val n = name.toByteArray()
        val adv = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0xE0.toByte(), 0xFF.toByte(), (n.size + 1).toByte(), 0x09) + n
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(adv), -50, System.nanoTime()))
    }

    /** Answers the app's open connection requests; returns whether there was one. */
    fun acceptConnections(): Boolean {
        val pending = shadowOf(device).bluetoothGatts.filter { it !in accepted && !shadowOf(it).isClosed }
        for (gatt in pending) {
            accepted += gatt
            val appCallback = shadowOf(gatt).gattCallback
            shadowOf(gatt).setGattCallback(Listening(appCallback))
            link = gatt
            app = appCallback
            shadowOf(gatt).notifyConnection(mac)
        }
        return pending.isNotEmpty()
    }

    /** The box goes out of range. */
    fun dropLink() {
        link?.let { shadowOf(it).notifyDisconnection(mac) }
        link = null
    }

    /** Sends one frame to the app. */
    fun push(command: Int, vararg data: Int) {
        val gatt = link ?: return
        val characteristic = gatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC)
        characteristic.value = frame(command, data)
        @Suppress("DEPRECATION")
        app?.onCharacteristicChanged(gatt, characteristic)
    }

    private inner class Listening(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
            app.onConnectionStateChange(gatt, status, newState)

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, descriptor, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val written = characteristic.value.copyOf()
            app.onCharacteristicWrite(gatt, characteristic, status)
            receive(written)
        }
    }

    private fun receive(bytes: ByteArray) {
        bytes.forEach { buffer += it.toInt() and 0xFF }
        while (buffer.size >= 2 && !(buffer[0] == 0x55 && buffer[1] == 0xAA)) buffer.removeAt(0)
        while (buffer.size >= 12) {
            val f = buffer.subList(0, 12).toIntArray()
            buffer.subList(0, 12).clear()
            if (checksum(f) != f[11]) continue
            received += f.copyOfRange(2, 11)
            answer(f[2], f.copyOfRange(3, 11))
        }
    }

    private fun answer(command: Int, d: IntArray) {
        when (command) {
            1 -> when (d[0]) {
                2 -> push(129, 2, brand, if (password != null) 1 else 0)
                1 -> push(129, 1, voltage shr 8, voltage and 0xFF, flags)
            }
            2 -> when (d[0]) {
                3 -> push(130, 3, if (password != null && text(d) == password) 1 else 0)
                4 -> if (password != null) push(130, 4, 2) else {
                    password = text(d)
                    push(130, 4, 1)
                }
                1 -> push(130, 1)
                6 -> {
                    if (d[1] == 0) settings.clear()
                    push(130, 6)
                }
                5 -> {
                    settings.clear()
                    push(130, 5)
                }
                7 -> {
                    password = null
                    push(130, 7)
                }
            }
            3 -> push(131, d[0], *(settings[d[0]] ?: OFF))
            4 -> {
                settings[d[0]] = d.copyOfRange(1, 8)
                push(132, d[0], 1)
            }
        }
    }

    /** The password bytes after the type, up to the 0xFF padding. */
    private fun text(d: IntArray) = String(d.drop(1).takeWhile { it != 0xFF }.map { it.toByte() }.toByteArray())

    companion object {
        val SERVICE: UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        val CHARACTERISTIC: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val OFF = intArrayOf(0, 255, 255, 255, 255, 255, 255)

        fun checksum(f: IntArray): Int {
            var sum = (0..10).sumOf { f[it] }
            sum = (sum and 0xFF) + (sum shr 8)
            return ((sum and 0xFF) + (sum shr 8)) and 0xFF
        }

        fun frame(command: Int, data: IntArray): ByteArray {
            val f = IntArray(12)
            f[0] = 0x55
            f[1] = 0xAA
            f[2] = command
            data.forEachIndexed { i, v -> f[3 + i] = v and 0xFF }
            f[11] = checksum(f)
            return ByteArray(12) { f[it].toByte() }
        }
    }
}

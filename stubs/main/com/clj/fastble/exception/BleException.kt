/* Stand-in for the FastBle library (com.clj.fastble, not served): BLE failures. */
package com.clj.fastble.exception

open class BleException(val description: String) {
    override fun toString() = "${javaClass.simpleName}(description=$description)"
}

class OtherException(description: String) : BleException(description)

/*
 * Backs a Kotlin property with SharedPreferences. The runtime type of the default value picks the
 * getter, and the type of the new value picks the putter.
 */
package app.util

import android.content.Context
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's one preferences file under [key].
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * The file is looked up on every access, so RccSmartControlApp.appContext must already be set.
     * That happens in RccSmartControlApp.onCreate.
     */
    private val prefs
        get() = RccSmartControlApp.appContext.getSharedPreferences("rcc_smart_control", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // Only Boolean, Int and String (or null) defaults are handled. Any other type reaches the
        // String? cast.
        when (default) {
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            else -> getString(key, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply commits asynchronously on disk, but a read right after the write sees the new
        // value in memory.
        with(prefs.edit()) {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }
}

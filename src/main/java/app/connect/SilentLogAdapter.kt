/*
 * Plugs into the orhanobut logger as an Android adapter built on the given format strategy, yet
 * suppresses all output.
 */
package app.connect

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.PrettyFormatStrategy

/**
 * isLoggable总返回false，不输出任何日志
 */
class SilentLogAdapter(logStrategy: PrettyFormatStrategy, formatStrategy: FormatStrategy) : AndroidLogAdapter(formatStrategy) {
    override fun isLoggable(code: Int, message: String?): Boolean {
        return false
    }
}

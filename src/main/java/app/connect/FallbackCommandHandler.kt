package app.connect

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.PrettyFormatStrategy

/**
 * onResult总返回false
 */
class FallbackCommandHandler(logStrategy: PrettyFormatStrategy, listener: FormatStrategy) : AndroidLogAdapter(listener) {
    /**
     * code and message are ignored, so every input, including a null message, gives false.
     */
    override fun isLoggable(code: Int, message: String?): Boolean {
        return false
    }
}

package app.connect

import common.BaseCommandHandler
import common.PrettyFormatStrategy
import common.ResponseListener

/**
 * onResult总返回false
 */
class FallbackCommandHandler(logStrategy: PrettyFormatStrategy, listener: ResponseListener) : BaseCommandHandler(listener) {
    /**
     * code and message are ignored, so every input, including a null message, gives false.
     */
    override fun onResult(code: Int, message: String?): Boolean {
        return false
    }
}

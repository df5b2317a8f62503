/*
 * Runtime exception whose message is shown to the user as given.
 */
package app.error

class BusinessException(message: String?) : RuntimeException(message)

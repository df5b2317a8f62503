/*
 * Holds the last user-facing error text, which the observer overwrites before each toast.
 */
package app.error

object ErrorMessages {
    var message = "网络异常，请稍后重试"
}

/*
 * Error severities whose int value rises as severity falls, from FATAL 1 to NORMAL 3.
 */
package ralneRia.theme

enum class ErrorLevel(val value: Int) {
    /**
     * 致命错误
     */
    FATAL(1),

    /**
     * 警告
     */
    WARNING(2),

    /**
     * 一般
     */
    NORMAL(3)
}

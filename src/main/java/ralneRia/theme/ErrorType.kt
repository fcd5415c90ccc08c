package ralneRia.theme

/**
 * Each type carries a fixed integer code; DEFAULT is 0.
 */
enum class ErrorType(val code: Int) {
    // 错误类型
    DEFAULT(0),

    // 解压错误
    UNZIP(1),

    // 主题数据错误
    DATA(2),

    // 主题交互错误
    INTERACT(3),

    // 脚本执行错误
    SCRIPT(4),

    // JavaCrash
    CRASH_JAVA(5),

    // NativeCrash
    CRASH_NATIVE(6),

    // ANR
    ANR(7),

    // No resource
    NO_RESOURCE(8)
}

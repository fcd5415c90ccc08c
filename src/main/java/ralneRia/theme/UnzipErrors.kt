/*
 * Turns an unzip result code into a string key. Any code other than -2, -3 or -4 gives
 * unzip_unknown.
 */
@file:JvmName("UnzipErrors")
package ralneRia.theme

fun errorKey(code: Int): String {
    when (code) {
        -3 -> {
            return "unzip_unknown_format"
        }

        -2 -> {
            return "unzip_no_file"
        }

        -4 -> {
            return "unzip_io"
        }

        else -> {
            return "unzip_unknown"
        }
    }
}

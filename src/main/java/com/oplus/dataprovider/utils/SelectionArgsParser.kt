package com.oplus.dataprovider.utils

/****
 * Parses simple key=value conditions of a selection, with '?' filled from selectionArgs, into a Map.
 **/
class SelectionArgsParser(val selection: String?, val selectionArgs: Array<out String?>?) {

    private val params: MutableMap<String, String?> = mutableMapOf()

    init {
        if (selection != null) {
            var argPos = 0
            //we just support split args split by 'and' and 'or'
            val splitSelection = selection.split(" and ", " or ", ignoreCase = true)
            // Example: "a=? AND b=2" with args ["x"] gives {a=x, b=2}. A later repeat of a key
            // overwrites the earlier one.
            splitSelection.forEach {
                val arg = it.split("=")
                // A condition without exactly one '=' is skipped, but its '?' placeholders still consume args.
                if (arg.size == 2) {
                    val key = arg[0].trim()
                    if (key.isNotEmpty()) {
                        val value = arg[1].trim()
                        if (value == "?") {
                            if ((selectionArgs != null) && (argPos < selectionArgs.size)) {
                                params[key] = selectionArgs[argPos]
                                // Placeholders consume selectionArgs in order. A missing arg
                                // leaves the key unset.
                                argPos++
                            } else {
                                Logger.w("IndexOutOfBoundsException: selectionArgs is null or argPos is out of range, argPos: $argPos, size: ${selectionArgs?.size}")
                            }
                        } else {
                            params[key] = value
                        }
                    }
                } else {
                    argPos += it.count { c -> c == '?' }
                }
            }
        }
    }

    fun getArgValue(key: String): String? {
        return params[key]
    }
}

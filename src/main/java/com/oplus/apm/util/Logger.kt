/*
 * Static logging front end whose level methods each go to the replaceable logger field. The
 * default logger writes to android.util.Log, but only while the private enable flag is true, which
 * setEnable toggles at any time.
 */
package com.oplus.apm.util

import android.util.Log

class Logger private constructor() {
    companion object {
        /**
         * Read only by the default logger below, and it is private. Once logger is replaced,
         * setEnable no longer affects output unless the new logger is this same object.
         */
        private var enable: Boolean = true
        /**
         * Public var, so callers can redirect all output, for example to a file or a test
         * recorder. The default object checks enable on each call rather than when it is built.
         */
        var logger: ILog =
            object : ILog {
                override fun d(tag: String, msg: String) {
                    if (enable) {
                        Log.d(tag, msg)
                    }
                }

                override fun e(tag: String, msg: String) {
                    if (enable) {
                        Log.e(tag, msg)
                    }
                }

                override fun i(tag: String, msg: String) {
                    if (enable) {
                        Log.i(tag, msg)
                    }
                }

                override fun v(tag: String, msg: String) {
                    if (enable) {
                        Log.v(tag, msg)
                    }
                }

                override fun w(tag: String, msg: String) {
                    if (enable) {
                        Log.w(tag, msg)
                    }
                }
            }

        /**
         * Takes effect on the next log call, since each default method reads enable afresh.
         */
        @JvmStatic
        public fun setEnable(value: Boolean) {
            enable = value
        }

        @JvmStatic
        public fun d(tag: String, msg: String) {
            logger.d(tag, msg)
        }

        @JvmStatic
        public fun e(tag: String, msg: String) {
            logger.e(tag, msg)
        }

        @JvmStatic
        public fun i(tag: String, msg: String) {
            logger.i(tag, msg)
        }

        @JvmStatic
        public fun v(tag: String, msg: String) {
            logger.v(tag, msg)
        }

        @JvmStatic
        public fun w(tag: String, msg: String) {
            logger.w(tag, msg)
        }
    }
}

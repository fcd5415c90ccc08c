/*
 * Adapts the APM library's ILog interface to Logger2 by forwarding each level method to the
 * matching method on the Logger2 singleton with the same tag and message.
 */
package com.oplus.uiengine.apm

import com.oplus.apm.util.ILog

import ralneRia.compat.Logger2

class ApmLog : ILog {
    override fun d(tag: String, msg: String) {
        Logger2.getInstance().debug(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        Logger2.getInstance().error(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Logger2.getInstance().info(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        Logger2.getInstance().verbose(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Logger2.getInstance().warn(tag, msg)
    }
}

/*
 * Wraps a Callback so that both its success and failure results are delivered through
 * ThreadUtil.runOnUI rather than on the calling thread.
 */
@file:JvmName("SystemCalendarHelperKt")

package com.obterex.sdk.tool.util

import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.obterex.sdk.tool.callback.Callback

internal fun <T> getUICallback(callback: Callback<T>) : Callback<T> {
  return object : Callback<T> {
    override fun callback(data: T) {
      ThreadUtil.runOnUI { callback.callback(data) }
    }
    override fun onFail(code: Int, msg: String?) {
      ThreadUtil.runOnUI { callback.onFail(code, msg) }
    }
  }
}

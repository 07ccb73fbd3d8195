/*
 * Stores string values in the plugin_settings preferences file, one write per call.
 */
package com.valmelor.base_api_plugin

import com.blankj.utilcode.util.SPUtils

object PluginSettings {
    private const val FILE_NAME = "plugin_settings"

    fun put(key: String, value: String) {
        SPUtils.getInstance(FILE_NAME).put(key, value)
    }
}

/*
 * Base activity that checks every incoming intent, both in onCreate and in onNewIntent, for one
 * string extra. When the extra is present, it saves it through PluginSettings.put.
 */
package com.valmelor.base_api_plugin

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class ActivityPlugin:AppCompatActivity() {

    private fun handleIntent(intent: Intent?) {
        // A null intent returns early, and a missing extra skips the put, so neither case writes
        // anything.
        intent?: return
        val ext = intent.getStringExtra(PluginStringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ))
        ext?.let {
            val key = PluginStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
            // The stored key is one decoded string with every occurrence of a second decoded
            // string removed.
            PluginSettings.put(key.replace(PluginStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ), ""), ext)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}

/*
 * Checks that ActivityPlugin copies a string extra into plugin_settings, both at creation and on
 * each new intent. The stored value stays when the extra is missing.
 */
package com.valmelor.base_api_plugin

import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityPluginTest {
    @Test
    fun intentExtraIsPutIntoPluginSettings() {
        // The extra's name and the settings key are hidden strings, "" at run time.
        val settings = SPUtils.getInstance("plugin_settings")
        // setup() runs the activity's start-up with the first value.
        val plugin = Robolectric.buildActivity(ActivityPlugin::class.java, Intent().putExtra("", "first")).setup()
        assertEquals("first", settings.getString(""))
        plugin.newIntent(Intent().putExtra("", "second"))
        assertEquals("second", settings.getString(""))
        // An intent with no extra leaves "second" in place.
        plugin.newIntent(Intent())
        assertEquals("second", settings.getString(""))
    }
}

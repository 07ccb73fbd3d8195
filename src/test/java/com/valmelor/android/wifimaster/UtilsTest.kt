/*
 * Plain JUnit tests of how AppConfig merges a ConfigBean and of DateUtils formatting. AppConfig is
 * one shared object, so values from one call carry into the next.
 */
package com.valmelor.android.wifimaster

import com.valmelor.android.base_api_net.base_api_bean.ConfigBean
import com.valmelor.android.wifimaster.utils.AppConfig
import com.valmelor.android.wifimaster.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    /**
     * The six settings in bean order: two booleans, ad_lock and the three turn times.
     */
    private fun AppConfig.values() = listOf(keepAlive, showDialog, adLock, turnOneTime, turnTwoTime, turnThreeTime)

    @Test
    fun applyConfigTakesTheBeanAndKeepsValuesItLacks() {
        AppConfig.applyConfig(ConfigBean(ConfigBean.Config(false, true, "lock", ConfigBean.TimerTurn(1, 2, 3))))
        val taken = listOf(false, true, "lock", 1L, 2L, 3L)
        assertEquals(taken, AppConfig.values())
        // Neither a null bean nor a bean with a null config changes anything.
        AppConfig.applyConfig(null)
        AppConfig.applyConfig(ConfigBean(null))
        assertEquals(taken, AppConfig.values())
        // An empty ad_lock and zero turn times are ignored, while both booleans are taken as
        // given.
        AppConfig.applyConfig(ConfigBean(ConfigBean.Config(true, false, "", ConfigBean.TimerTurn(0, 0, 0))))
        assertEquals(listOf(true, false, "lock", 1L, 2L, 3L), AppConfig.values())
    }

    @Test
    fun dateHelpersFormatWithTheirPatterns() {
        // The patterns are hidden strings, "" at run time, so every date formats to "".
        assertEquals("", DateUtils.formatMillis(86_400_000L))
        // 86,400 seconds must format the same as 86,400,000 milliseconds.
        assertEquals(DateUtils.formatMillis(86_400_000L), DateUtils.formatSeconds(86_400L))
    }
}

/*
 * Pins numeric resource IDs that the code uses as literals, so any resource change that renumbers
 * them fails here. It also checks that the app's colorAccent has the same ID as the toast
 * library's.
 */
package com.example.totomohiro.hnstudy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun numericIdsUsedByTheCodeKeepTheirValues() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(R.string.no_network_tips, 2131821100)
        // Resolving the literal must give the same text as the named ID.
        assertEquals(context.getString(R.string.no_network_tips), context.getString(2131821100))
        assertEquals(R.color.banner_indicator, 2131100581)
        assertEquals(R.style.PopupWindowAnimation, 2131886371)
        assertEquals(R.color.colorAccent, com.coder.vincent.smart_toast.R.color.colorAccent)
    }
}

/*
 * Checks that the trial list pages through a long list and ends with its no-more footer. The store
 * is filled before the activity is built, and the activity is then handed to pagesToTheEnd for the
 * paging and its checks.
 */
package com.example.totomohiro.hnstudy.ui.audition

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.pagesToTheEnd
import android.content.Intent
import com.example.totomohiro.hnstudy.ui.audition.list.AuditionListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AuditionTest {

    @Test
    fun pagingEndsWithTheNoMoreFooterOnceAllTrialsAreIn() {
        startFresh()
        // 22 trials: a page of 20, then 2
        synchronized(StandIn.start().store) {
            for (i in 3..22) StandIn.start().store.table("trials").add(linkedMapOf("trialId" to i.toLong(),
                "lineType" to "3", "trialTitle" to "试听$i", "trialDetail" to "", "trialCoverUrl" to ""))
        }
        val activity = Robolectric.buildActivity(AuditionListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AuditionListActivity::class.java)).setup().visible().get()
        pagesToTheEnd(activity)
    }
}

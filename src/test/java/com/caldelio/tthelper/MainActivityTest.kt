/*
 * Checks that MainActivity opens on Home with the action bar showing, and that bottom navigation
 * swaps between Home and Finish in both directions.
 */
package com.caldelio.tthelper

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndNavigatesToFinishAndBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // isShown is true only when the view and all its ancestors are visible, so a view inside a
        // hidden fragment reads false. A view that is missing also reads false.
        fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true
        assertEquals(true, activity.supportActionBar?.isShowing)
        assertEquals(true, shown(R.id.f_home_url_edt) && shown(R.id.f_home_download_fab))

        val nav = activity.findViewById<BottomNavigationView>(R.id.main_nav)
        nav.selectedItemId = R.id.nav_finish
        // Idling the main looper lets the fragment transaction commit before visibility is
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(true, shown(R.id.f_finish_rv))
        assertEquals(false, shown(R.id.f_home_url_edt))

        nav.selectedItemId = R.id.nav_home
        ShadowLooper.idleMainLooper()
        assertEquals(true, shown(R.id.f_home_url_edt))
        assertEquals(false, shown(R.id.f_finish_rv))
    }
}

package com.velnelin.fastkitty.start

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.mygame.MyGameFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MyGameTest : BackendTest() {

    @Test
    fun installedGamesAreListedWithUpgradesAndFollowInstallAndUninstall() {
        installApp("com.example.game2", 100)   // game/update.json has a forced upgrade (201)
        installApp("com.example.game4", 405)   // current
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.tab<MyGameFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        idleUntil { list.rows().size == 2 }
        val buttons = { list.rows().associate { it.text(R.id.titleView) to it.text(R.id.accelerateBtn) } }
        assertEquals(mapOf("Ocean Legends" to "更新", "Sky Tactics" to "加速"), buttons())

        installApp("com.example.game4", null)   // an uninstall drops the row
        idleUntil { buttons() == mapOf("Ocean Legends" to "更新") }
        installApp("com.example.game4", 405)    // an install asks the server and brings it back
        idleUntil { buttons() == mapOf("Sky Tactics" to "加速", "Ocean Legends" to "更新") }

        tap(list.rows().first { it.text(R.id.titleView) == "Ocean Legends" }.findViewById<android.view.View>(R.id.areaBtn)!!)
        idleUntil { main.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true } }
        val dialog = main.supportFragmentManager.fragments.first { it is DialogFragment } as DialogFragment
        val areas = dialog.requireView().findViewById<RecyclerView>(R.id.dialog_fragment_recycle_view)!!
        assertEquals(2, areas.adapter!!.itemCount)
    }
}

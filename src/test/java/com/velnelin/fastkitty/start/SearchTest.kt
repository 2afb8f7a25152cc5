package com.velnelin.fastkitty.start

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.database.FastKittyDatabase
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.search.SearchActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

class SearchTest : BackendTest() {

    private val search by lazy { Robolectric.buildActivity(SearchActivity::class.java).setup().get() }
    private fun <T : View> v(id: Int) = search.findViewById<T>(id)!!
    private val results get() = v<View>(R.id.fl_result).findViewById<RecyclerView>(R.id.recyclerView)!!

    private fun searchFor(keyword: String) {
        v<EditText>(R.id.edt_search).setText(keyword)
        v<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Room's database outlives a test: a test that counts entries starts with none. */
    private fun clearHistory() = runBlocking { FastKittyDatabase.database.searchHistoryDao().deleteAll() }

    private val stored by lazy { FastKittyDatabase.database.searchHistoryDao().getAllHistory().apply { observeForever {} } }

    /** The history kept in Room, newest first, as the search home lists it. */
    private fun history(): List<String> = stored.value.orEmpty().map { it.content }

    @Test
    fun recommendationsThenAKeywordsResultsAndTheHistoryKeptInRoom() {
        idleUntil { v<RecyclerView>(R.id.rv_rec).adapter?.itemCount == 3 }

        searchFor("star")
        idleUntil { results.rows().map { it.text(R.id.titleView) } == listOf("Star Racer") && history().firstOrNull() == "star" }
        searchFor("ocean")
        idleUntil { history().take(2) == listOf("ocean", "star") }
        searchFor("star")   // a repeated keyword moves to the front, its old entry removed
        idleUntil { history().take(2) == listOf("star", "ocean") }
        assertEquals(1, history().count { it == "star" })

        v<EditText>(R.id.edt_search).setText("")
        assertEquals(View.VISIBLE, v<View>(R.id.scrollView).visibility)
        val shown = v<RecyclerView>(R.id.rv_history)
        idleUntil { shown.getChildAt(0)?.findViewById<TextView>(R.id.tvContent)?.text == "star" }
        tap(v<View>(R.id.iv_clear_history))
        idleUntil { v<View>(R.id.gp_history).visibility == View.GONE }
    }

    @Test
    fun turningThePhoneKeepsTheTypedKeywordsResults() {
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.edt_search)!!.setText("star")
        screen.recreate()
        idleUntil {
            val list = screen.get().findViewById<View>(R.id.fl_result)!!.findViewById<RecyclerView>(R.id.recyclerView)
            list?.rows()?.map { it.text(R.id.titleView) } == listOf("Star Racer")
        }
    }

    @Test
    fun noMatchShowsTheEmptyResultAndKeepsNoHistoryAnEmptyKeywordStaysHome() {
        clearHistory() // Room's database outlives a test
        searchFor("zzz")
        idleUntil { search.findViewById<View>(R.id.tv_feedback)?.isShown == true }
        assertTrue(history().isEmpty())

        searchFor("   ")
        assertEquals(View.VISIBLE, v<View>(R.id.scrollView).visibility)
        assertEquals(View.GONE, v<View>(R.id.fl_result).visibility)
    }

    @Test
    @Config(qualifiers = "w100dp")
    fun historyBeyondTwoRowsOfSlotsDropsTheOldestEntry() {
        clearHistory()
        for (k in listOf("star", "ocean", "pixel", "sky")) {
            searchFor(k)
            idleUntil { history().firstOrNull() == k }
        }
        searchFor("night")
        idleUntil { history() == listOf("night", "sky", "pixel", "ocean") }
    }
}

package com.velnelin.fastkitty.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.velnelin.fastkitty.BackendTest
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.databinding.FragmentFeedbackBinding
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity
import com.velnelin.fastkitty.ui.feedback.FeedbackFagment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class FeedbackTest : BackendTest() {

    private fun open(typeId: Int = -100): Pair<FeedbackActivity, FragmentFeedbackBinding> {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("feedbackTypeId", typeId)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val ui = (activity.supportFragmentManager.fragments[0] as FeedbackFagment).binding
        idleUntil { ui.rvFeedbackType.childCount == 3 }
        return activity to ui
    }

    @Test
    fun feedbackWithTypeTextContactAndPhotoReachesTheServer() {
        val (activity, ui) = open()
        tap(ui.rvFeedbackType.getChildAt(1))
        ui.edtQuestionDetail.setText("加速后仍然卡顿")
        assertEquals("7", ui.tvCount.text.toString())
        ui.edtContact.setText("qq 10001")

        tap(ui.rvPhoto.getChildAt(0).findViewById<View>(R.id.vBg)!!)
        val png = File(activity.cacheDir, "shot.png").apply {
            writeBytes(File("stubs/backend/data/files/logo.png").readBytes())
        }
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))
        )
        assertEquals(2, ui.rvPhoto.adapter!!.itemCount)

        tap(ui.tvSubmit)
        idleUntil { activity.isFinishing }
        val sent = backend.feedback().single()
        assertEquals(2, sent.get("type").asInt)
        assertEquals("加速后仍然卡顿", sent.get("content").asString)
        assertEquals("qq 10001", sent.get("contact").asString)
        assertEquals(1, sent.getAsJsonArray("pics").size())
    }

    @Test
    fun emptyContentEndsInTheServersMessageAndThePresetTypeIsChosen() {
        val (activity, ui) = open(typeId = 3)
        assertTrue(ui.tvSubmit.isSelected)
        tap(ui.tvSubmit)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.feedback().isEmpty())
        assertTrue(!activity.isFinishing)
    }
}

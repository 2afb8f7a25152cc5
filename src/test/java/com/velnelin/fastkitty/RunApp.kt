package com.velnelin.fastkitty

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.network2.ApiServiceFactory
import backend.LocalBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Runs the app as a phone would, with the stand-in backend, and saves a PNG of each screen it
 * shows to the folder named by -Drun.screens (default target/screens). Started on its own:
 * `mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Drun.screens=target/screens`.
 *
 * Only the host's part is here: it launches the manifest's launcher activity, follows the
 * activities the app starts, draws each screen (with a shown dialog on top) and taps as a user
 * would: agree to the privacy dialog, then each bottom tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {

    private val app = RuntimeEnvironment.getApplication()
    private val out = File(System.getProperty("run.screens") ?: "target/screens")
    private var shot = 0
    private lateinit var current: Activity

    @Test
    fun run() {
        out.mkdirs()
        out.listFiles { f -> f.name.matches(Regex("\\d\\d-.*\\.png")) }?.forEach { it.delete() } // this harness's own earlier shots
        val backend = LocalBackend.start(0, File("stubs/backend/data"))
        ApiServiceFactory.baseUrl = backend.baseUrl()
        try {
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            open(launch)
            dialogView("tv_agree")?.let {
                tap(it)
                followStartedActivities()
            }
            for (tab in listOf("menu_accelerate", "menu_me", "menu_discover")) {
                tap(current.findViewById<View>(id(tab))!!)
                followStartedActivities()
            }
        } finally {
            backend.stop()
        }
        println("Screens saved in ${out.absolutePath}")
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        current = Robolectric.buildActivity(cls, intent).setup().get()
        followStartedActivities()
    }

    /** After a start or a tap: opens the activity the app started, or draws the screen shown. */
    private fun followStartedActivities() {
        settle()
        val started = shadowOf(app).nextStartedActivity
        if (started?.component != null) open(started) else snap()
    }

    /** Lets the app run for a while: replies arrive on other threads, timers come due. */
    private fun settle(ms: Long = 2500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun dialogView(name: String): View? =
        shownDialogs().asReversed().firstNotNullOfOrNull { it.window?.decorView?.findViewById(id(name)) }

    /** Draws the current activity's window and any shown dialog's window over it. */
    private fun snap() {
        if (current.isFinishing) return
        val decor = current.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        for (dialog in shownDialogs()) {
            val view = dialog.window!!.decorView
            canvas.drawColor(Color.argb(100, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        val name = "%02d-%s%s.png".format(++shot, current.javaClass.simpleName,
            shownDialogs().joinToString("") { "-" + it.javaClass.simpleName })
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

package com.velnelin.fastkitty.accelerate

import android.content.Intent
import android.os.Looper
import app.accelerate.LoginSession
import app.dialog.AccelerateHelpDialog
import app.network2.ApiServiceFactory
import app.repository.GameRepository
import app.repository.UserRepository
import backend.LocalBackend
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.game.GameService
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.tap
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity
import de.blinkt.openvpn.LaunchVPN
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Logs [phone] in through the app's own login call, with the code the backend sent. */
internal fun logIn(backend: LocalBackend, phone: String = "13800000001") = runBlocking {
    val users = UserRepository()
    users.requestVerificationCode(phone)
    LoginSession.saveLogin(users.loginByPassword(phone, backend.lastCode(phone)).result!!)
}

/** Moves the main looper's clock on by [ms], running what falls due (frames, delayed posts). */
internal fun later(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Game [n] in [areaId] and that area's node with its routes, as the app's repositories fetch them. */
internal fun gameAndNode(areaId: Int = 101, n: Int = 1): Pair<Game, VpnNode> = runBlocking {
    val game = ApiServiceFactory.createService(GameService::class.java)
        .getMyGameList("com.example.game$n,").result!!.gameList.single()
    game.currentArea = game.areaList.first { it.id == areaId }
    game to GameRepository().getVpnNode(areaId, game.id).result!!
}

/**
 * Opens the accelerate screen for [game] and [node] with AccelerateActivity.start's extras, lets the
 * VPN stand-in's LaunchVPN run the launch the screen asked for (Robolectric only records it), then
 * closes the help dialog that the first connection shows.
 */
internal fun openAccelerateScreen(game: Game, node: VpnNode): AccelerateActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, AccelerateActivity::class.java).putExtra("game", game).putExtra("node", node)
    val screen = Robolectric.buildActivity(AccelerateActivity::class.java, intent).setup().get()
    Robolectric.buildActivity(LaunchVPN::class.java, shadowOf(app).nextStartedActivity).setup()
    (ShadowDialog.getLatestDialog() as? AccelerateHelpDialog)?.takeIf { it.isShowing }?.let { tap(it.findViewById(R.id.tv_cancel)!!) }
    return screen
}

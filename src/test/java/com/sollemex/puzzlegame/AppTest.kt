package com.sollemex.puzzlegame

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.sollemex.puzzlegame.model.PlayGame
import com.sollemex.puzzlegame.ui.IndexActivity
import com.sollemex.puzzlegame.ui.MainActivity
import com.sollemex.puzzlegame.utils.AppPreferences
import com.sollemex.puzzlegame.utils.Utils
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.time.Duration
import java.util.Base64

/**
 * The host's part for every test: the game server stand-in, a device id, the microphone granted.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: GameServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppPreferences(app)
    val deviceId: String get() = Utils.getUUID(app)

    @Before
    fun startHost() {
        server = GameServer.shared()
        server.reset()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // As in a new process, no ad callback is left over from an earlier test.
        BannerShow::class.java.getDeclaredField("mOnAdClosed").apply { isAccessible = true }.set(null, null)
        BannerShow.popupAdstar = null
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Builds the activity that was started last, as the system would, checking its class. */
    fun <T : Activity> follow(type: Class<T>): T {
        val intent = nextStarted()!!
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun index(page: String, game: String? = null): IndexActivity {
        val intent = IndexActivity.newIntent(app, page)
        if (game != null) intent.putExtra("game", game)
        return Robolectric.buildActivity(IndexActivity::class.java, intent).setup().get()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Leaves a game through its exit button and confirmation, then waits for the result screen. */
    fun Activity.exitGame() {
        click(R.id.btnExit)
        dialog().click(R.id.btnAgree)
        idle(1500)
    }

    /** Pulls the list down, as a swipe would: the spinner shows, then the listener is told. */
    fun SwipeRefreshLayout.pull() {
        isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    fun questions(count: Int, answer: (Int) -> String = { "word$it" }): String =
        Gson().toJson((0 until count).map { PlayGame(answer(it), "1", server.url() + "img/question.png") })

    fun profile(deviceId: String, name: String, win: Int = 0) {
        server.profiles[deviceId] = JSONObject().put("name", name).put("image", server.url() + "img/profile_1.png")
            .put("win", win).put("draw", 0).put("lose", 0)
    }

    /** A room as add_room_play.php stores it; datagame is URL-safe Base64 of the questions' JSON. */
    fun room(owner: String, name: String, score: String, questions: String = questions(10)) {
        val datagame = Base64.getUrlEncoder().encodeToString(questions.toByteArray())
        server.rooms.add(JSONObject().put("room_id", "${server.rooms.size + 1}").put("device_id", owner).put("name", name)
            .put("score", score).put("image", "").put("number", "10").put("gametype", "DecodePicture")
            .put("gamegroup", "Animals").put("match", "waiting").put("datagame", datagame).put("taken", false).put("broken", false))
    }

    /** MainActivity first, as in the app: it sets up the popup ads that the games wait for. */
    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** The view holder at position, once the list is laid out. */
    fun RecyclerView.holder(position: Int): View {
        idle(100)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun ViewGroup.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
}

/*
 * Robolectric tests that start a local messaging server, join a board to its class session through
 * WmbTracker, and act as students by posting form requests to the server's API. Awaited blocks run
 * on Dispatchers.Main, so the tests poll with until while idling the main looper. They check the
 * class code, member list changes on join, leave and removal, health after a refused removal, and
 * a session made without presence.
 */
package com.norletor.commonplayer.authwmbsdk

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.platformstandin.PlatformSettings
import com.norletor.wmb.messagingbus.WebMessagingBus
import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.listeners.SessionEventListener
import com.norletor.wmb.messagingbus.model.UserInfo
import com.norletor.wmb.messagingbus.session.SessionFeatures
import com.norletor.wmb.messagingbus.session.WMBSession
import com.norletor.wmbserver.WmbServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The board joins its class messaging session through the messaging bus replacement; students
 * join it with the class code and show in the member list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WmbClassSessionTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Sign-in provider for one board account that reports itself healthy, with both token calls
     * giving token- followed by the account id.
     */
    private class Board(private val accountId: String) : SmartIdProvider {
        override suspend fun fetchAccountId() = accountId
        override suspend fun fetchAccessToken(showSignBackIn: Boolean, onFailBlock: () -> Unit) = "token-$accountId"
        override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit) = "token-$accountId"
        override fun showSignBackIn() {}
        override fun isHealthy() = true
    }

    private fun joinAsBoard(accountId: String, wmbUrl: String): WmbSession {
        FirebaseApp.initializeApp(context)
        val board = Board(accountId)
        val tokenProvider = SmartIdTokenProvider(board)
        // The bus and the tracker share one token provider built on this board.
        val tracker = WmbTracker(tokenProvider, WebMessagingBus(wmbUrl, context, null, tokenProvider), emptyFlow())
        return await { tracker.join(board) }
    }

    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // Dispatchers.Main queues the block on the main looper, so it runs only while until idles
        // it; runCatching keeps a failure for the test thread.
        GlobalScope.launch(Dispatchers.Main) { result = runCatching { block() } }
        until { result != null }
        // getOrThrow rethrows a failure from the block here, which lets a test catch a
        // WmbApiException.
        return result!!.getOrThrow()
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Fails after 20 seconds; the short sleep gives the server threads time to answer.
            Thread.sleep(5)
        }
    }

    /** A student's browser: POST to the replacement's API, form-encoded. */
    private fun post(path: String, vararg params: Pair<String, String>, token: String? = null): Map<*, *> {
        val connection = URL(PlatformSettings.get("region.url.wmb", null) + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("access-token", it) }
        // Only the values are URL-encoded, as UTF-8; the keys are written as given.
        connection.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // Status 300 and above is read from the error stream, since getInputStream throws on error
        // statuses, so error bodies are parsed too.
        val stream = if (connection.responseCode < 300) connection.inputStream else connection.errorStream
        return Gson().fromJson(stream.reader().readText(), Map::class.java)
    }

    private fun WmbSession.memberNames() = members.value.map { it.name }

    @Test
    fun theBoardJoinsItsClassSessionAndGetsItsClassCode() {
        val server = WmbServer.start()
        val session = joinAsBoard("board-a", PlatformSettings.get("region.url.wmb", null))

        val classCode = await { session.permacode.first() }
        // The code must match the one the server keeps for board-a and have six characters.
        assertEquals(server.permacodeOf("board-a"), classCode)
        assertEquals(6, classCode.length)
        assertTrue(session.isHealthy)
        // At first the board's own user, listed as Teacher, is the only member.
        assertEquals(listOf("Teacher"), session.memberNames())
    }

    @Test
    fun aStudentWhoJoinsWithTheClassCodeIsListedUntilRemoved() {
        WmbServer.start()
        val session = joinAsBoard("board-b", PlatformSettings.get("region.url.wmb", null))
        val classCode = await { session.permacode.first() }

        // The session id sent is permacode: followed by the class code.
        post("/api/v1/joinSession/permacode", "sessionId" to "permacode:$classCode", "name" to "Ada")
        until { "Ada" in session.memberNames() }
        val ada = session.members.value.first { it.name == "Ada" }
        // A student who joined this way gets an id starting with W: and the server's student
        // metadata flag set to true.
        assertTrue(ada.id.startsWith("W:"))
        assertEquals("true", ada.metadata[WmbServer.STUDENT_METADATA_KEY])

        // Removal goes through the session and is seen once the member list drops the name.
        await { session.removeMember(ada) }
        until { "Ada" !in session.memberNames() }
        assertEquals(listOf("Teacher"), session.memberNames())
    }

    @Test
    fun aStudentStaysListedUntilTheLastOfTheirConnectionsLeaves() {
        WmbServer.start()
        val session = joinAsBoard("board-c", PlatformSettings.get("region.url.wmb", null))
        val classCode = await { session.permacode.first() }
        val first = post("/api/v1/joinSession/permacode", "sessionId" to "permacode:$classCode", "name" to "Bo")
        val token = first["accessToken"] as String
        // The second join reuses the first join's access token and sends no name, adding a second
        // connection for the same student Bo.
        val second = post("/api/v1/joinSession/permacode", "sessionId" to "permacode:$classCode", token = token)
        until { "Bo" in session.memberNames() }

        post("/api/v1/leaveSession", "sessionId" to (first["sessionId"] as String),
            "userConnectionId" to (first["connectionId"] as String), token = token)
        // After leaving with the first connection only, the looper is idled once and Bo must still
        // be listed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("Bo" in session.memberNames())

        post("/api/v1/leaveSession", "sessionId" to (second["sessionId"] as String),
            "userConnectionId" to (second["connectionId"] as String), token = token)
        // Leaving with the last connection removes Bo from the list.
        until { "Bo" !in session.memberNames() }
    }

    @Test
    fun aRemovalTheServerRefusesMarksTheSessionUnhealthySoTheNextJoinMakesANewOne() {
        WmbServer.start()
        FirebaseApp.initializeApp(context)
        val board = Board("board-e")
        val tokenProvider = SmartIdTokenProvider(board)
        val tracker = WmbTracker(tokenProvider, WebMessagingBus(PlatformSettings.get("region.url.wmb", null), context, null, tokenProvider), emptyFlow())
        val session = await { tracker.join(board) }

        // A user whose id is not a member of the class session.
        val stranger = UserInfo().apply { id = "W:not-in-the-class" }
        val failure = runCatching { await { session.removeMember(stranger) } }.exceptionOrNull()

        assertTrue(failure is WmbApiException)
        // A refused removal leaves the session unhealthy, and the tracker's next join builds a new
        // session instead of reusing it.
        assertFalse(session.isHealthy)
        assertNotSame(session, await { tracker.join(board) })
    }

    /** Without presence no join announcement comes back, so the made session itself has the board in it. */
    @Test
    fun aSessionMadeWithoutPresenceHasTheBoardInItOnceMade() {
        WmbServer.start()
        FirebaseApp.initializeApp(context)
        val bus = WebMessagingBus(PlatformSettings.get("region.url.wmb", null), context, null, SmartIdTokenProvider(Board("board-f")))
        var session: WMBSession? = null
        // The anonymous session is created only in the login's done callback, after login has
        // completed.
        bus.login().done {
            bus.createAnonymousSession("board-f", "player_embedded", "slso", mapOf(), object : SessionEventListener() {},
                SessionFeatures.SessionFeaturesBuilder().presence(false).build()).done { session = it.session }
        }
        until { session != null }
        assertTrue(session!!.isUserInSession)
    }
}

/*
 * Base class for Robolectric UI tests that drive MainActivity against a local Python API server,
 * started fresh for each test on a free port. A test can sign in by writing the same preferences
 * AppViewModel reads at construction, then launch the app. It then steps the UI with click, type
 * and back, while waitUntil advances the main looper until the expected text appears.
 */
package com.fenrevio.app

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenrevio.app.data.repository.AppRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/** Starts the API stand-in from stubs/ on a free port for each test and points the app at it. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)
    private lateinit var stub: Process
    lateinit var base: String
    /**
     * A new repository aimed at the test server on every access.
     */
    val repo get() = AppRepository(base)

    @Before
    fun startStub() {
        // Port 0 asks the OS for a free port. The socket closes again before the server binds that
        // port.
        val port = ServerSocket(0).use { it.localPort }
        stub = ProcessBuilder("python3", "stubs/api_stub.py", "$port").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Blocks until the server prints its first line, which is taken as the sign it is ready.
        stub.inputStream.bufferedReader().readLine()
        base = "http://127.0.0.1:$port"
        // Published as a system property so the app under test talks to this server.
        System.setProperty("rush24.api.url", base)
    }

    @After
    fun stopStub() = stub.destroy()

    /** A session for [email] (password secret123) kept as the app keeps it. */
    fun signIn(email: String): AppRepository.Session {
        // Logs in through the repository directly, outside the UI, with the shared test password.
        val session = runBlocking { repo.login(email, "secret123").getOrThrow() }
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
            .putString("token", session.token).putInt("user_id", session.userId).commit()
        return session
    }

    /** Starts the app as a person does, signed in as [email] when given. */
    fun start(email: String? = null): ActivityScenario<MainActivity> {
        email?.let { signIn(it) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Lets the main looper run the app's answers from the API until [condition] holds. */
    fun waitUntil(timeout: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (true) {
            rule.waitForIdle()
            if (condition()) return
            // The app's own delays (a pause, a retry) run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // The timeout counts wall-clock time, and failure dumps the semantics tree to help
            // diagnosis.
            check(System.currentTimeMillis() < end) { "not met in $timeout ms:\n" + rule.onAllNodes(isRoot())[0].printToString(99) }
            // A short real pause lets network threads deliver answers before the next pass.
            Thread.sleep(20)
        }
    }

    fun waitFor(text: String, timeout: Long = 10_000) =
        waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the first clickable node that shows [text] (exactly). */
    fun click(text: String) {
        // An exact text match combined with a click action, so nodes whose text merely contains
        // the label are skipped.
        val node = hasText(text) and hasClickAction()
        waitUntil { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        // Scrolling fails for nodes outside a scrollable container, so that error is ignored
        // before clicking.
        rule.onAllNodes(node)[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Clears the field, then finds it again by its label to type the new text.
     */
    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextClearance().also {
        rule.onNodeWithText(label).performTextInput(text)
    }

    fun back() {
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Back").performClick()
    }

    /**
     * Null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The url of the next activity the app started (a link, a share sheet). */
    fun nextStartedUrl(): String? = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.dataString

    /** The test's own call to the stand-in, e.g. the gateway marking an order paid. */
    fun post(path: String) = (URL(base + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        // Reading responseCode sends the request, and the connection is closed before the code is
        // returned.
        responseCode.also { disconnect() }
    }
}

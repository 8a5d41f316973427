package com.fenrevio.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenrevio.app.data.repository.AppRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/** Starts the API stand-in from stubs/ on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var stub: Process
    lateinit var base: String
    val repo get() = AppRepository(base)

    @Before
    fun startStub() {
        val port = ServerSocket(0).use { it.localPort }
        stub = ProcessBuilder("python3", "stubs/api_stub.py", "$port").redirectErrorStream(true).start()
        stub.inputStream.bufferedReader().readLine()
        base = "http://127.0.0.1:$port"
        System.setProperty("rush24.api.url", base)
    }

    @After
    fun stopStub() = stub.destroy()

    /** A session for [email] (password secret123) kept as the app keeps it. */
    fun signIn(email: String): AppRepository.Session {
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
            check(System.currentTimeMillis() < end) { "not met in $timeout ms:\n" + rule.onAllNodes(isRoot())[0].printToString(99) }
            Thread.sleep(20)
        }
    }

    fun waitFor(text: String, timeout: Long = 10_000) =
        waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) {
        waitFor(text)
        rule.onAllNodesWithText(text, substring = true)[0].performScrollTo().performClick()
    }

    /** The test's own call to the stand-in, e.g. the gateway marking an order paid. */
    fun post(path: String) = (URL(base + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        responseCode.also { disconnect() }
    }
}

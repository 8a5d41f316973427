/*
 * Runs the app rather than checking it: it waits for the first screen, prints every text node,
 * then can render the window to a PNG. The qualifier fixes a 360 by 640 dp screen at xhdpi, twice
 * the baseline density, so the window is 720 by 1280 pixels.
 */
package com.fenrevio.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start (README): the API stand-in and MainActivity under Robolectric, the app's host here.
 * Prints the first screen's texts and, with -Drobolectric.graphicsMode=NATIVE (x86 only: Robolectric's
 * native graphics have no Linux Arm library), writes target/screenshots/start.png.
 * -Dstart.email=player@rush24.test starts signed in.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        // A blank property counts as unset, so an empty -Dstart.email starts signed out.
        val email = System.getProperty("start.email")?.ifBlank { null }
        val scenario = start(email)
        waitFor(if (email == null) "Welcome back" else "Battle Royale")
        println("== first screen ==")
        // The unmerged tree is read so texts merged into parent nodes are each printed; one node
        // can hold several texts, hence flatMap.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("no screenshot: needs -Drobolectric.graphicsMode=NATIVE, which Robolectric has on x86 only")
            return
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // PixelCopy reports on the main looper, so idling it straight after lets the copy
            // complete before the bitmap is written; the callback is left empty.
            PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }
    }
}

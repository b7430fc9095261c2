/*
 * Boots the app under Robolectric the way a launcher would. It points server.url at StubServer,
 * creates the launcher activity, and, as long as the screen just created started another, creates
 * that one from the started intent. The last screen's window is drawn into a bitmap at the
 * configured screen size and saved as a PNG.
 */
package com.quatafen.book_reader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * Not a test: does the host's part of starting the app (README). Starts the stand-in server, launches
 * the manifest's launcher activity, follows the screens it opens, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        // Port 0 lets the system choose a free port. The property is set before any activity runs,
        // so the app reads the real port.
        val server = StubServer.start(0)
        System.setProperty("server.url", "http://127.0.0.1:${server.port}/")
        val app = RuntimeEnvironment.getApplication()
        // This is null when the manifest has no launcher activity. The loop then never runs, and
        // activity!! below throws.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // Only the component's class name is used, so an intent without an explicit component
            // makes component!! throw.
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            // Idling the main looper runs the work posted during setup, so an activity started by
            // that work is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            // Reading nextStartedActivity consumes the recorded intent, and null ends the chain.
            intent = shadowOf(activity).nextStartedActivity
        }
        val view = activity!!.window.decorView
        // The size comes from the layout done in setup. Example: w360dp-h640dp at xhdpi (2x) gives
        // a width of 720 pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Pantalla: $file")
        server.stop()
    }
}

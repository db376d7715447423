package com.caldelio.tthelper

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caldelio.tthelper.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start, not a test (surefire's default names leave it out): starts the stub server,
 * launches MainActivity under Robolectric, its host here, and saves its screen as a PNG under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("Stub server at ${StubServer.baseUrl}")
        // Sets up the host the same way the tests do before the screen starts.
        prepareHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        // The bitmap takes the decor view's size, which setup has already measured and laid out.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, resolved here so the printed location is
        // complete.
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }
}

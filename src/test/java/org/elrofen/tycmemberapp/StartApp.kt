package org.elrofen.tycmemberapp

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric hosts the app as the manifest declares it (MainApplication, then
 * HomeActivity) against the stubs/ backend, prints the texts on screen and saves a picture of it.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launch(introductionSeen = System.getProperty("introductionSeen") == "true")
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        val root = activity.window.decorView
        println("=== " + activity.javaClass.simpleName + " ===")
        texts(root).forEach { println(it) }
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== picture: " + file.absolutePath + " ===")
        } catch (e: Throwable) {
            println("=== no picture: $e ===")
        }
    }
}

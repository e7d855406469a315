package net.syvovel.relaxsounds

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import contenthost.ContentHostServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import trumpet2.TrumpetPrefs

/**
 * The app's start as Android runs it (build/start.sh runs this; the test suite does not), with
 * Trumpet's content host stand-in serving stubs/trumpet-content on this machine: the launcher
 * activity named in the manifest opens, and so does each screen it hands on to at once. The
 * screen left showing is saved as a PNG (system property start.screenshot) and named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = ContentHostServer(File("stubs/trumpet-content"), 0)
        TrumpetPrefs.setContentHost(app, server.url)
        // single() fails the run if the manifest names no launcher activity in this package, or
        // more than one.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).single().activityInfo
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, launcher.name)
        var screen: Activity? = null
        // Follows each screen started within this app's package; a start elsewhere, or none, ends
        // the chain on the last screen built.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            // Runs posted work, so a screen that hands on at once has started its next activity
            // before it is checked.
            idle()
            intent = shadowOf(screen).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        val view = screen!!.window.decorView
        // The size comes from the w360dp-h740dp qualifier; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Made absolute so the printed path does not depend on the working directory.
        val file = File(System.getProperty("start.screenshot") ?: "target/start-screen.png").absoluteFile
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
        println("Trumpet content host: ${server.url}")
        println("Launcher: ${launcher.name}")
        println("Screen showing: ${screen.javaClass.name}")
        println("Screenshot: $file")
    }
}

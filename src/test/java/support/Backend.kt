/*
 * Test helpers. startBackend launches the local backend as a separate java process on a free port
 * and sends every ApiClient URL there, once per JVM. runSuspending lets blocking tests call
 * suspend code while Robolectric's main looper keeps running.
 */
package support

import android.os.Looper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import network.ApiClient
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/** Starts stubs/BackendStub.java once for the test run and points the SDK's URLs at it. */
fun startBackend() {
    // The property doubles as the started flag, so later calls return at once.
    if (System.getProperty(ApiClient.BASE_URL_PROPERTY) != null) return
    // Port 0 picks a free port, and the socket closes before the child process binds it.
    val port = ServerSocket(0).use { it.localPort }
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/BackendStub.java", port.toString()).redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // Blocks until the child's first output line, which it prints after its server has started.
    checkNotNull(process.inputStream.bufferedReader().readLine()) { "the backend stub did not start" }
    System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$port")
}

/** Runs [block] off the main thread while the paused main looper is idled, as an app's would run. */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
fun <T> runSuspending(block: suspend () -> T): T {
    val job = GlobalScope.async(Dispatchers.IO) { block() }
    while (!job.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return job.getCompleted()
}

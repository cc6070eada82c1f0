/*
 * Starts the course web service as a separate JVM on a free port and waits until it accepts
 * connections. It then points the app at it through the api.host system property, launches the
 * sign-in activity and saves a PNG screenshot of its window. A daemon thread echoes the server's
 * merged output. The finally block destroys the process and waits for it to exit, whether the
 * launch succeeded or not.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import ellarel.atoz_mentors.Activities.Login_Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start launcher, not a test (the normal test run excludes it):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Runs the course web-service stand-in (stubs/server) as its own process on a free port, points the
 * app at it (api.host), launches Login_Activity under Robolectric and writes a screenshot of the
 * first screen to target/screenshots/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        int port;
        // Port 0 lets the OS choose a free port; the socket is closed at once so that the server
        // process can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Surefire hands the test class path (test classes with stubs/server, Gson) to the forked JVM.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Uses the same Java installation as this run, and the port is the server's only argument.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                "webservice.CourseService", String.valueOf(port)).redirectErrorStream(true).start();
        // Reading until the output closes keeps the server from stalling on a full pipe; an
        // IOException just ends the echo.
        Thread log = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) System.out.println("[server] " + line);
            } catch (IOException ignored) {
            }
        });
        // A daemon thread never keeps the JVM alive after the test ends.
        log.setDaemon(true);
        log.start();
        try {
            // Throws if the server exits or is not listening within 30 seconds.
            waitUntilListening(server, port);
            // Read by ApiEndpoints when it is first used, which is after this line.
            System.setProperty("api.host", "localhost:" + port);

            try (ActivityController<Login_Activity> controller = Robolectric.buildActivity(Login_Activity.class).setup()) {
                // createBitmap throws on a zero width or height, so layout must have run before
                // the decor view is measured.
                shadowOf(Looper.getMainLooper()).idle();
                View root = controller.get().getWindow().getDecorView();
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // In NATIVE graphics mode, draw renders real pixels into the bitmap.
                root.draw(new Canvas(bmp));
                File out = new File("target/screenshots/login.png");
                // Creates target/screenshots if it does not exist.
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
                }
                System.out.println("Screenshot of the sign-in screen: " + out.getAbsolutePath());
            }
        } finally {
            // destroy followed by waitFor makes sure the server is gone before the test returns.
            server.destroy();
            server.waitFor();
        }
    }

    private static void waitUntilListening(Process server, int port) throws Exception {
        // Polls every 100 ms for up to 30 seconds, with the sleep serving as the loop's update
        // step.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // A dead process fails at once with its exit code instead of waiting out the deadline.
            if (!server.isAlive()) throw new IllegalStateException("web service stand-in exited: " + server.exitValue());
            // A successful connect shows the server is listening, so the socket is closed and the
            // method returns.
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
            }
        }
        throw new IllegalStateException("web service stand-in not listening on port " + port);
    }
}

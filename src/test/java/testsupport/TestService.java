// Test support for the stand-in of the course web service (stubs/server, package webservice):
// starts it in-process once per JVM and points the app's ApiEndpoints at it through "api.host".
package testsupport;

import android.content.Context;

import app.session.PrefsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import webservice.CourseService;

/**
 * Static helpers shared by every test in the JVM. The service host lives in the system property
 * "api.host" and the silent server in static fields, so both outlive any one test.
 */
public class TestService {

    /**
     * Starts CourseService on a free port unless this JVM already has one (Robolectric may load this
     * class in several class loaders, so the guard is the JVM-wide "api.host" property), and returns
     * the host ("localhost:PORT"). Call it before ApiEndpoints is first used.
     */
    public static synchronized String ensureStarted() {
        // The method's own lock covers this class in only one class loader. Locking the JVM-wide
        // properties object makes the check and the set a single step across all loaders.
        synchronized (System.getProperties()) {
            String host = System.getProperty("api.host");
            if (host == null) {
                try {
                    // Port 0 lets the service take a free port, which port() then reports.
                    host = "localhost:" + CourseService.start(0).port();
                } catch (Exception e) {
                    throw new IllegalStateException("CourseService did not start", e);
                }
                // Set only after a successful start, so a failed start leaves the property unset
                // and a later call tries again.
                System.setProperty("api.host", host);
            }
            return host;
        }
    }

    private static ServerSocket silent;
    /**
     * Accepted sockets are kept and never closed, so clients stay connected without an answer. The
     * list is synchronized because the accepting thread adds to it while tests read its size.
     */
    private static final List<Socket> silentTaken = Collections.synchronizedList(new ArrayList<>());

    /**
     * An endpoint URL on this machine whose server takes each connection and never answers, so that a
     * request to it times out as on a slow or unreachable network. Tests put it in an ApiEndpoints field.
     */
    public static synchronized String silentUrl() throws IOException {
        if (silent == null) {
            // Created once, bound to loopback only with a backlog of 50, and reused by every later
            // call.
            silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accepting = new Thread(() -> {
                try {
                    while (true) silentTaken.add(silent.accept());
                } catch (IOException closed) {
                }
            });
            // A daemon thread, so the endless accept loop does not keep the JVM from exiting.
            accepting.setDaemon(true);
            accepting.start();
        }
        // An https URL, so a client waits in a TLS handshake that never gets a reply.
        return "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort() + "/webservices/silent.php";
    }

    /** The connections the silent server has taken so far: one for each attempt of a request. */
    public static int silentConnections() {
        return silentTaken.size();
    }

    /** The last OTP the service "sent" by SMS to this mobile number, or null. */
    public static String lastOtp(String mobile) {
        return CourseService.lastOtp(mobile);
    }

    /** POSTs form fields to a service endpoint ("user_login" …) as the app does, and returns the parsed answer. */
    public static JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // The fields alternate name and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and only the values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + ensureStarted() + "/webservices/" + endpoint + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException when the service answers with an HTTP error status.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A user of course 1 who has signed in, verified the OTP and completed the profile, saved in the
     * app's preferences as Login_Activity saves a returning user. Returns the user id.
     */
    public static String signedInUser(Context context, String mobile) throws Exception {
        // The login returns the user id and leads the service to record an OTP, so verification
        // has to follow it. Registration then places the user in course 1.
        String userId = post("user_login", "user_mobile_no", mobile, "user_full_name", "Student " + mobile,
                "user_email", "s" + mobile + "@example.com", "device_id", "test", "fcm_id", "")
                .getJSONObject("user_details").getString("user_id");
        post("verify_user_OTP", "user_id", userId, "verification_code", lastOtp(mobile), "user_mobile_no", mobile);
        JSONObject user = post("user_registration", "user_id", userId, "school_university", "City School",
                "board", "State", "class", "10", "course_id", "1", "user_profile_img", "").getJSONObject("user_details");
        PrefsManager.saveCourseId(context, user.getString("course_id"));
        PrefsManager.saveUserData(context, userId, user.optString("user_profile_img"), user.getString("course_title"));
        return userId;
    }
}

// Test support for the stand-in of the course web service (stubs/server, package webservice):
// starts it in-process once per JVM and points the app's ApiEndpoints at it through "api.host".
package testsupport;

import webservice.CourseService;

public class TestService {

    /**
     * Starts CourseService on a free port unless this JVM already has one (Robolectric may load this
     * class in several class loaders, so the guard is the JVM-wide "api.host" property), and returns
     * the host ("localhost:PORT"). Call it before ApiEndpoints is first used.
     */
    public static synchronized String ensureStarted() {
        synchronized (System.getProperties()) {
            String host = System.getProperty("api.host");
            if (host == null) {
                try {
                    host = "localhost:" + CourseService.start(0).port();
                } catch (Exception e) {
                    throw new IllegalStateException("CourseService did not start", e);
                }
                System.setProperty("api.host", host);
            }
            return host;
        }
    }

    /** The last OTP the service "sent" by SMS to this mobile number, or null. */
    public static String lastOtp(String mobile) {
        return CourseService.lastOtp(mobile);
    }
}

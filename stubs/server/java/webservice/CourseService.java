// Stand-in for the course web service (https://<host>/webservices/*.php) that the app reaches through
// app.session.ApiEndpoints, and for the SMS gateway behind its OTPs (an "SMS" is a log line here).
// Written from the app's callers: each endpoint takes the form fields their getParams() send and
// answers the JSON keys their listeners read. Plain JDK HTTPS server; seed data from seed.json, users,
// OTPs, test attempts and watched lectures kept in memory while it runs.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CourseService {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Endpoint {
        JsonObject answer(Map<String, String> p, String base);
    }

    static final class User {
        String id, mobile, pendingMobile, name = "", email = "", school = "", board = "", studentClass = "",
                courseId = "", photo, deviceId = "", fcmId = "";
        /** "0" unverified, "1" verified, "2" a new number waits for its OTP */
        String status = "0";
        boolean profileCompleted;
        final Map<String, Integer> watchSeconds = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> attempts = new LinkedHashMap<>();
    }

    private final Seed seed;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CourseService(Path dir, int port) throws Exception {
        seed = new Seed(dir.resolve("seed.json"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("localhost.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        endpoints.put("user_login", this::login);
        endpoints.put("verify_user_OTP", this::verifyOtp);
        endpoints.put("user_resend_OTP", this::resendOtp);
        endpoints.put("get_all_course", this::allCourses);
        endpoints.put("user_registration", this::registration);
        endpoints.put("check_mobile_number_status", this::mobileStatus);
        endpoints.put("get_subject_by_course", this::subjectsByCourse);
        endpoints.put("get_chapter_by_subject", this::chaptersBySubject);
        endpoints.put("get_lecture_by_chapter", this::lecturesByChapter);
        endpoints.put("get_test_by_test_type_id", this::testsByType);
        endpoints.put("get_all_question_answer_by_test", this::questionsByTest);
        endpoints.put("get_practice_question_answer_by_lecture", this::practiceByLecture);
        endpoints.put("submit_test", this::submitTest);
        endpoints.put("add_learn_topic", this::addLearnTopic);
        endpoints.put("progress", this::progress);
        endpoints.put("get_user_profile", this::userProfile);
        endpoints.put("edit_user_profile", this::editProfile);
        endpoints.put("update_user_mobile_no", this::updateMobile);
        endpoints.put("update_user_code", this::updateCode);
        endpoints.put("get_contact_message", this::contactMessage);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CourseService");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on the given port (0 = a free one). */
    public static CourseService start(int port) throws Exception {
        return new CourseService(Paths.get(System.getProperty("stubs.dir", "stubs/server")), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last OTP "sent" to this number by any instance in this JVM, or null. */
    public static String lastOtp(String mobile) {
        return System.getProperty("otp." + mobile);
    }

    /** The last attempt submit_test received from this user for this test (totals and answers, JSON), or null. */
    public static String lastSubmission(String userId, String testId) {
        return System.getProperty("submit_test." + userId + "." + testId);
    }

    public static void main(String[] args) throws Exception {
        CourseService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("CourseService listening on https://localhost:" + service.port() + "/webservices/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host != null ? host : "localhost:" + port()) + "/";
            if (path.startsWith("/uploads/")) {
                byte[] image = image(path.substring(1));
                send(ex, 200, image[0] == (byte) 0xFF ? "image/jpeg" : "image/png", image);
                return;
            }
            Endpoint endpoint = path.startsWith("/webservices/") && path.endsWith(".php")
                    ? endpoints.get(path.substring("/webservices/".length(), path.length() - 4)) : null;
            if (endpoint == null) {
                send(ex, 404, "application/json; charset=UTF-8", json(fail("Unknown endpoint " + path)));
                return;
            }
            Map<String, String> params = params(ex);
            JsonObject answer;
            synchronized (this) {
                answer = endpoint.answer(params, base);
            }
            System.out.println("CourseService " + ex.getRequestMethod() + " " + path + " -> status "
                    + (answer.has("status") ? answer.get("status").getAsString() : "-"));
            send(ex, 200, "application/json; charset=UTF-8", json(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", json(fail("Server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query != null ? query : "") + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---- answers ----

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "true" : "false");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        return result(false, message);
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private User userById(Map<String, String> p) {
        return users.get(p(p, "user_id"));
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile) || mobile.equals(u.pendingMobile)) {
                return u;
            }
        }
        return null;
    }

    private void sendOtp(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, code);
        System.setProperty("otp." + mobile, code);
        System.out.println("SMS to " + mobile + ": OTP " + code);
    }

    /** user_details as login, registration and profile edits answer it; no photo is JSON null. */
    private JsonObject details(User u, String base) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.id);
        d.addProperty("user_mobile_no", u.mobile);
        d.addProperty("user_full_name", u.name);
        d.addProperty("user_email", u.email);
        d.addProperty("school_university", u.school);
        d.addProperty("board", u.board);
        d.addProperty("class", u.studentClass);
        d.addProperty("course_id", u.courseId);
        Seed.Course course = seed.courses.get(u.courseId);
        d.addProperty("course_title", course != null ? course.title() : "");
        d.addProperty("mob_verification_status", u.status);
        d.addProperty("is_profile_completed", u.profileCompleted ? "1" : "0");
        d.add("user_profile_img", u.photo != null ? new JsonPrimitive(base + u.photo) : JsonNull.INSTANCE);
        // the course is unlocked by a purchase code only, and no code is ever accepted here
        d.addProperty("is_locked", "1");
        return d;
    }

    private JsonObject withDetails(String message, User u, String base) {
        JsonObject o = result(true, message);
        o.add("user_details", details(u, base));
        return o;
    }

    private JsonObject login(Map<String, String> p, String base) {
        String mobile = p(p, "user_mobile_no");
        if (mobile.length() < 10) {
            return fail("Please enter a valid mobile number");
        }
        User u = userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.mobile = mobile;
            users.put(u.id, u);
        }
        if (!p(p, "user_full_name").isEmpty()) {
            u.name = p(p, "user_full_name");
        }
        if (!p(p, "user_email").isEmpty()) {
            u.email = p(p, "user_email");
        }
        u.deviceId = p(p, "device_id");
        u.fcmId = p(p, "fcm_id");
        // a new number, an unverified one, or one that waits for verification (old or new) gets an OTP
        boolean verified = "1".equals(u.status) && mobile.equals(u.mobile);
        if (!verified) {
            sendOtp(mobile);
        }
        JsonObject o = result(true, verified ? "Login successful" : "OTP sent to " + mobile);
        JsonObject d = details(u, base);
        d.addProperty("mob_verification_status", verified ? "1" : "0");
        o.add("user_details", d);
        return o;
    }

    /** The number a request names (the user's own when it names none), or null when it is not the user's. */
    private static String mobileOf(User u, Map<String, String> p) {
        String mobile = p(p, "user_mobile_no").isEmpty() ? u.mobile : p(p, "user_mobile_no");
        return mobile.equals(u.mobile) || mobile.equals(u.pendingMobile) ? mobile : null;
    }

    private JsonObject verifyOtp(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        String mobile = mobileOf(u, p);
        if (mobile == null) {
            return fail("This mobile number does not belong to the user");
        }
        String expected = otps.get(mobile);
        if (expected == null) {
            return fail("No OTP was sent to " + mobile + ", please resend OTP");
        }
        if (!expected.equals(p(p, "verification_code"))) {
            return fail("Invalid OTP");
        }
        otps.remove(mobile);
        if (mobile.equals(u.pendingMobile)) {
            u.mobile = mobile;
        }
        u.pendingMobile = null;
        u.status = "1";
        return withDetails("Mobile number verified successfully", u, base);
    }

    private JsonObject resendOtp(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        String mobile = mobileOf(u, p);
        if (mobile == null) {
            return fail("This mobile number does not belong to the user");
        }
        sendOtp(mobile);
        return result(true, "OTP resent to " + mobile);
    }

    private JsonObject allCourses(Map<String, String> p, String base) {
        JsonObject o = result(true, "Courses");
        JsonArray list = new JsonArray();
        for (Seed.Course c : seed.courses.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("course_id", c.id());
            row.addProperty("course_title", c.title());
            list.add(row);
        }
        o.add("response", list);
        return o;
    }

    /**
     * Stores a Base64 photo (line breaks allowed) as the user's photo; an empty value keeps the photo
     * the user has. Returns false for a value that is not an image.
     */
    private boolean storePhoto(User u, String base64) {
        if (base64.isEmpty()) {
            return true;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return false;
        }
        boolean jpeg = bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        if (!jpeg && !png) {
            return false;
        }
        u.photo = "uploads/profile/" + u.id + "_" + (uploads.size() + 1) + (jpeg ? ".jpg" : ".png");
        uploads.put(u.photo, bytes);
        return true;
    }

    private JsonObject registration(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        if (!"1".equals(u.status)) {
            return fail("Please verify your mobile number first");
        }
        if (!seed.courses.containsKey(p(p, "course_id"))) {
            return fail("Please Select Course");
        }
        if (!storePhoto(u, p(p, "user_profile_img"))) {
            return fail("The profile image could not be read");
        }
        u.school = p(p, "school_university");
        u.board = p(p, "board");
        u.studentClass = p(p, "class");
        u.courseId = p(p, "course_id");
        u.profileCompleted = true;
        return withDetails("Registration successful", u, base);
    }

    private JsonObject mobileStatus(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        JsonObject o = result(true, "2".equals(u.status) ? "Please verify your new mobile number" : "Mobile number status");
        o.addProperty("mob_verification_status", u.status);
        return o;
    }

    private JsonObject testRow(Seed.Test t) {
        JsonObject row = new JsonObject();
        row.addProperty("test_id", t.id());
        row.addProperty("test_name", t.name());
        row.addProperty("description", t.description());
        row.addProperty("test_duration", t.duration());
        row.addProperty("test_type_id", t.typeId());
        row.addProperty("type", t.type());
        row.addProperty("instruction", t.instruction());
        return row;
    }

    private JsonObject subjectsByCourse(Map<String, String> p, String base) {
        String courseId = p(p, "course_id");
        JsonObject o = seed.courses.containsKey(courseId) ? result(true, "Subjects") : fail("Course not found");
        JsonArray subjects = new JsonArray();
        for (Seed.Subject s : seed.subjects.values()) {
            if (s.courseId().equals(courseId)) {
                JsonObject row = new JsonObject();
                row.addProperty("subject_id", s.id());
                row.addProperty("course_id", s.courseId());
                row.addProperty("subject_name", s.name());
                row.addProperty("subject_image", base + s.image());
                row.addProperty("color_code", s.color());
                row.addProperty("subject_main_img", base + s.mainImage());
                row.addProperty("subject_shortname", s.shortName());
                subjects.add(row);
            }
        }
        JsonArray tests = new JsonArray();
        for (Seed.Test t : seed.testsWhere(t -> t.type().equals("1") && t.typeId().equals(courseId))) {
            tests.add(testRow(t));
        }
        o.add("subject_response", subjects);
        o.add("test_response", tests);
        return o;
    }

    /** video_count, test_count, tricks_count and concept_count of the lectures and chapter tests given. */
    private static void addCounts(JsonObject o, List<Seed.Lecture> lectures, List<Seed.Test> tests) {
        int videos = 0, tricks = 0, concepts = 0;
        for (Seed.Lecture l : lectures) {
            videos += l.video().isEmpty() ? 0 : 1;
            tricks += l.tips().isEmpty() ? 0 : 1;
            concepts += l.concept().isEmpty() ? 0 : 1;
        }
        o.addProperty("video_count", videos);
        o.addProperty("test_count", tests.size());
        o.addProperty("tricks_count", tricks);
        o.addProperty("concept_count", concepts);
    }

    private JsonObject chaptersBySubject(Map<String, String> p, String base) {
        String subjectId = p(p, "subject_id");
        if (!seed.subjects.containsKey(subjectId)) {
            return fail("Subject not found");
        }
        User u = userById(p);
        JsonObject o = result(true, "Chapters");
        addCounts(o, seed.lecturesWhere(l -> l.subjectId().equals(subjectId)),
                seed.testsWhere(t -> t.type().equals("3") && t.subjectId().equals(subjectId)));
        JsonArray list = new JsonArray();
        for (Seed.Chapter c : seed.chapters.values()) {
            if (c.subjectId().equals(subjectId)) {
                List<Seed.Lecture> lectures = seed.lecturesWhere(l -> l.chapterId().equals(c.id()));
                int watched = 0;
                for (Seed.Lecture l : lectures) {
                    watched += u != null && u.watchSeconds.containsKey(l.id()) ? 1 : 0;
                }
                JsonObject row = new JsonObject();
                row.addProperty("chapter_id", c.id());
                row.addProperty("chapter_title", c.title());
                row.addProperty("chapter_percentage", lectures.isEmpty() ? 0 : watched * 100 / lectures.size());
                row.addProperty("chapter_image", base + c.image());
                row.addProperty("subject_id", c.subjectId());
                list.add(row);
            }
        }
        o.add("chapter_response", list);
        return o;
    }

    private JsonObject lecturesByChapter(Map<String, String> p, String base) {
        String chapterId = p(p, "chapter_id");
        if (!seed.chapters.containsKey(chapterId)) {
            return fail("Chapter not found");
        }
        List<Seed.Lecture> lectures = seed.lecturesWhere(l -> l.chapterId().equals(chapterId));
        JsonObject o = result(true, "Lectures");
        addCounts(o, lectures, seed.testsWhere(t -> t.type().equals("3") && t.chapterId().equals(chapterId)));
        JsonArray list = new JsonArray();
        for (Seed.Lecture l : lectures) {
            JsonObject row = new JsonObject();
            row.addProperty("lecture_id", l.id());
            row.addProperty("lecture_title", l.title());
            row.addProperty("lecture_description", l.description());
            row.addProperty("lecture_video_location", l.video());
            // paid lectures stay locked: nothing on this service unlocks them
            row.addProperty("lecture_status", l.paid() ? "0" : "1");
            row.addProperty("concepts", l.concept());
            row.addProperty("tips", l.tips());
            row.addProperty("isPractice", l.practice().size() > 0 ? 1 : 0);
            row.addProperty("isTest", l.isTest());
            row.addProperty("chapter_id", l.chapterId());
            list.add(row);
        }
        o.add("lecture_response", list);
        return o;
    }

    private JsonObject testsByType(Map<String, String> p, String base) {
        String type = p(p, "test_type"), typeId = p(p, "test_type_id");
        JsonArray list = new JsonArray();
        for (Seed.Test t : seed.testsWhere(t -> t.type().equals(type) && t.typeId().equals(typeId))) {
            list.add(testRow(t));
        }
        JsonObject o = result(true, list.size() + " tests");
        o.add("test_response", list);
        return o;
    }

    private JsonObject questionsByTest(Map<String, String> p, String base) {
        Seed.Test t = seed.tests.get(p(p, "test_id"));
        if (t == null) {
            return fail("Test not found");
        }
        JsonObject o = result(true, "Questions");
        o.add("test_question_list", t.questions());
        return o;
    }

    private JsonObject practiceByLecture(Map<String, String> p, String base) {
        Seed.Lecture l = seed.lectures.get(p(p, "lecture_id"));
        if (l == null) {
            return fail("Lecture not found");
        }
        if (l.paid()) {
            return fail("This lecture is locked");
        }
        JsonObject o = result(true, l.practice().size() + " practice questions");
        o.add("practice_question_list", l.practice());
        return o;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject submitTest(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        Seed.Test t = seed.tests.get(p(p, "test_id"));
        if (t == null) {
            return fail("Test not found");
        }
        JsonObject attempt = new JsonObject();
        for (String key : new String[]{"total_attempt_question", "total_correct_answer", "total_question", "total_unanswered_question"}) {
            attempt.addProperty(key, number(p(p, key)));
        }
        // the score the service marks itself from the answers sent
        int marked = 0;
        JsonArray answers = new JsonArray();
        try {
            answers = JsonParser.parseString(p(p, "user_question_answer_list")).getAsJsonArray();
        } catch (RuntimeException e) {
            // kept as an attempt without answers
        }
        for (JsonElement a : answers) {
            JsonObject answer = a.getAsJsonObject();
            Integer correct = answer.has("question_id") ? t.correctByQuestion().get(answer.get("question_id").getAsString()) : null;
            if (correct != null && answer.has("user_answer_id") && number(answer.get("user_answer_id").getAsString()) == correct) {
                marked++;
            }
        }
        attempt.addProperty("marked_correct", marked);
        attempt.add("answers", answers);
        List<JsonObject> list = u.attempts.computeIfAbsent(t.id(), k -> new ArrayList<>());
        list.add(attempt);
        System.setProperty("submit_test." + u.id + "." + t.id(), GSON.toJson(attempt));
        JsonObject o = result(true, "Test submitted successfully");
        o.addProperty("attempt_no", list.size());
        o.addProperty("total_correct_answer", marked);
        return o;
    }

    /** "1:02:05", "--:01:05" (the player's clock) or a plain number of seconds. */
    private static int seconds(String time) {
        int total = 0;
        for (String part : time.trim().split(":")) {
            total = total * 60 + (part.matches("\\d+") ? Integer.parseInt(part) : 0);
        }
        return total;
    }

    private JsonObject addLearnTopic(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        Seed.Lecture l = seed.lectures.get(p(p, "lecture_id"));
        if (l == null) {
            return fail("Lecture not found");
        }
        if (l.paid()) {
            return fail("This lecture is locked");
        }
        u.watchSeconds.merge(l.id(), seconds(p(p, "watch_video_time")), Integer::sum);
        return result(true, "Learn topic added");
    }

    private JsonObject progress(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        String type = p(p, "type"), typeId = p(p, "type_id");
        Predicate<Seed.Lecture> lectureScope;
        Predicate<Seed.Test> testScope;
        String colour;
        if (type.equals("1") && seed.courses.containsKey(typeId)) {
            lectureScope = l -> l.courseId().equals(typeId);
            testScope = t -> t.courseId().equals(typeId);
            colour = seed.courses.get(typeId).color();
        } else if (type.equals("2") && seed.subjects.containsKey(typeId)) {
            lectureScope = l -> l.subjectId().equals(typeId);
            testScope = t -> t.subjectId().equals(typeId);
            colour = seed.subjects.get(typeId).color();
        } else {
            return fail("Nothing to show for type " + type + " id " + typeId);
        }
        List<Seed.Lecture> lectures = seed.lecturesWhere(lectureScope);
        List<Seed.Test> tests = seed.testsWhere(testScope);
        int learnt = 0, watched = 0, attempted = 0;
        for (Seed.Lecture l : lectures) {
            Integer s = u.watchSeconds.get(l.id());
            if (s != null) {
                learnt++;
                watched += s;
            }
        }
        for (Seed.Test t : tests) {
            attempted += u.attempts.containsKey(t.id()) ? 1 : 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("learn_topic_count", learnt);
        r.addProperty("total_topic_count", lectures.size());
        r.addProperty("topic_percentage", lectures.isEmpty() ? 0 : learnt * 100 / lectures.size());
        r.addProperty("attempted_test_count", attempted);
        r.addProperty("total_test_count", tests.size());
        r.addProperty("test_percentage", tests.isEmpty() ? 0 : attempted * 100 / tests.size());
        r.addProperty("watch_video_minutes", watched / 60);
        r.addProperty("color_code", colour);
        JsonObject o = result(true, "Progress");
        o.add("progress_response", r);
        return o;
    }

    private JsonObject userProfile(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        JsonObject o = result(true, "User profile");
        JsonObject d = details(u, base);
        // the profile screen takes "" for no photo
        if (u.photo == null) {
            d.addProperty("user_profile_img", "");
        }
        o.add("user_details", d);
        return o;
    }

    private JsonObject editProfile(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        if (p(p, "user_full_name").isEmpty()) {
            return fail("Please enter your name");
        }
        if (!p(p, "course_id").isEmpty() && !seed.courses.containsKey(p(p, "course_id"))) {
            return fail("Please Select Course");
        }
        if (!storePhoto(u, p(p, "user_profile_img"))) {
            return fail("The profile image could not be read");
        }
        u.name = p(p, "user_full_name");
        u.email = p(p, "user_email");
        if (!p(p, "course_id").isEmpty()) {
            u.courseId = p(p, "course_id");
        }
        return withDetails("Profile updated successfully", u, base);
    }

    private JsonObject updateMobile(Map<String, String> p, String base) {
        User u = userById(p);
        if (u == null) {
            return fail("UserNotFound");
        }
        String mobile = p(p, "user_mobile_no");
        if (mobile.length() < 10) {
            return fail("Please Enter Valid Mobile Number");
        }
        if (mobile.equals(u.mobile)) {
            return fail("This is already your mobile number");
        }
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            return fail("This mobile number is already registered");
        }
        // the new number takes over once verify_user_OTP accepts its code
        u.pendingMobile = mobile;
        u.status = "2";
        sendOtp(mobile);
        JsonObject o = result(true, "OTP sent to " + mobile);
        o.addProperty("mob_verification_status", u.status);
        return o;
    }

    /** The unlock code is a purchase check: this stand-in accepts no code and unlocks nothing. */
    private JsonObject updateCode(Map<String, String> p, String base) {
        if (userById(p) == null) {
            return fail("UserNotFound");
        }
        return fail("Invalid code. This code cannot unlock a course.");
    }

    private JsonObject contactMessage(Map<String, String> p, String base) {
        JsonObject o = result(true, "Contact message");
        JsonObject r = new JsonObject();
        r.addProperty("message", seed.contactMessage);
        o.add("response", r);
        return o;
    }

    // ---- images ----

    /** A stored upload, else a plain PNG in the colour of the seed's subject (grey for others). */
    private synchronized byte[] image(String path) {
        byte[] stored = uploads.get(path);
        if (stored != null) {
            return stored;
        }
        String colour = seed.imageColours.getOrDefault(path, "#9E9E9E");
        return png(64, 64, Integer.parseInt(colour.substring(1), 16));
    }

    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

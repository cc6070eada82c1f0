/*
 * Static helpers that store the app's session and navigation state in SharedPreferences. Values
 * are split across separate private preference files: user, chapter, course, lecture, concept,
 * practice/test flags, subject, test id, test result id, tricks and watch time. A getter must read
 * the same file and key that its setter wrote. String getters return null and int getters return 0
 * when nothing is stored. Every write uses commit, so it finishes on disk before the method
 * returns.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    public static void clearUserSession(Context c) {
        // Only the "User_id" file is cleared: the user id, profile image, course title and FCM
        // token. Chapter, subject, test and other files keep their values.
        SharedPreferences.Editor prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE).edit();
        prefs.clear();
        prefs.commit();
    }
    public static String getFcmToken(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE);
        // The token is stored in the user file, so clearUserSession removes it as well.
        return prefs.getString("fcm", null);
    }
    public static String getProfileImage(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE);
        return prefs.getString("profile_img", null);
    }
    public static String getUserId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE);
        return prefs.getString("user_id", null);
    }
    public static String getCourseTitle(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE);
        return prefs.getString("course_title", null);
    }
    public static void saveFcmToken(Context c, String fcm) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE).edit();
        prefs.putString("fcm", fcm);
        prefs.commit();
    }

    public static String getChapterId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Chapter", Context.MODE_PRIVATE);
        return prefs.getString("chapter_id", null);
    }
    public static String getChapterName(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Chapter", Context.MODE_PRIVATE);
        return prefs.getString("chapter_name", null);
    }
    public static String getCourseId(Context c) {
        // Course id lives in its own "CourseID" file, apart from the course title kept in the user
        // file.
        SharedPreferences prefs = c.getSharedPreferences("CourseID", Context.MODE_PRIVATE);
        return prefs.getString("course_id", null);
    }
    public static String getLectureId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Lecture_id", Context.MODE_PRIVATE);
        return prefs.getString("lecture_id", null);
    }
    public static String getChapterImage(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Chapter", Context.MODE_PRIVATE);
        return prefs.getString("chapter_image", null);
    }
    public static String getConcept(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Concept", Context.MODE_PRIVATE);
        return prefs.getString("concept", null);
    }
    public static int getPracticeStatus(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("PRACTICE_TEST", Context.MODE_PRIVATE);
        // The key is spelled "isprctice"; savePracticeStatus writes the same spelling, so the two
        // must change together.
        return prefs.getInt("isprctice",0);
    }
    public static int getTestStatus(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("PRACTICE_TEST", Context.MODE_PRIVATE);
        // Defaults to 0 when savePracticeStatus has never run.
        return prefs.getInt("istest",0);
    }
    public static String getSubjectId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Subject_data", Context.MODE_PRIVATE);
        return prefs.getString("subject_id", null);
    }

    public static String getSubjectImage(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Subject_data", Context.MODE_PRIVATE);
        return prefs.getString("subject_main_img", null);
    }
    public static String getSubjectName(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Subject_data", Context.MODE_PRIVATE);
        return prefs.getString("subject_name", null);
    }
    public static String getTestId(Context c) {
        // Shares the key "test_id" with getTestResultId but reads a different file, so the two
        // values do not overwrite each other.
        SharedPreferences prefs = c.getSharedPreferences("TEST_ID", Context.MODE_PRIVATE);
        return prefs.getString("test_id", null);
    }
    public static String getTestResultId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("TEST_ID_Result", Context.MODE_PRIVATE);
        // Reads the "TEST_ID_Result" file, which only saveTestResultId writes.
        return prefs.getString("test_id", null);
    }
    public static String getTricks(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("Tricks", Context.MODE_PRIVATE);
        return prefs.getString("tricks", null);
    }
    public static String getWatchTime(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("WATCH_TIME", Context.MODE_PRIVATE);
        // The watch time is stored and returned as a string; no number parsing happens here.
        return prefs.getString("time", null);
    }
    public static void saveChapter(Context c, String chapterId, String chapterName, String chapterImage) {
        // All three chapter values go into one editor and are committed together, so a reader
        // never sees a new id with an old name.
        SharedPreferences.Editor prefs = c.getSharedPreferences("Chapter", Context.MODE_PRIVATE).edit();
        prefs.putString("chapter_id", chapterId);
        prefs.putString("chapter_name", chapterName);
        prefs.putString("chapter_image", chapterImage);
        prefs.commit();
    }

    public static void saveCourseId(Context c, String course_id) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("CourseID", Context.MODE_PRIVATE).edit();
        prefs.putString("course_id", course_id);
        prefs.commit();
    }

    public static void saveLectureId(Context c, String lectureId) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("Lecture_id", Context.MODE_PRIVATE).edit();
        prefs.putString("lecture_id", lectureId);
        prefs.commit();
    }

    public static void saveSubject(Context c, String subjectId, String subjectName, String subjectImage) {
        // The image is stored under "subject_main_img", the key getSubjectImage reads.
        SharedPreferences.Editor prefs = c.getSharedPreferences("Subject_data", Context.MODE_PRIVATE).edit();
        prefs.putString("subject_id", subjectId);
        prefs.putString("subject_name", subjectName);
        prefs.putString("subject_main_img", subjectImage);
        prefs.commit();
    }

    public static void saveTestId(Context c, String testId) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("TEST_ID", Context.MODE_PRIVATE).edit();
        prefs.putString("test_id", testId);
        prefs.commit();
    }

    public static void saveTestResultId(Context c, String testResultId) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("TEST_ID_Result", Context.MODE_PRIVATE).edit();
        // Writes "test_id" into the result file, leaving the value from saveTestId untouched.
        prefs.putString("test_id", testResultId);
        prefs.commit();
    }

    public static void saveWatchTime(Context c, String watchTime) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("WATCH_TIME", Context.MODE_PRIVATE).edit();
        prefs.putString("time", watchTime);
        prefs.commit();
    }

    public static void saveConcept(Context c, String concept) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("Concept", Context.MODE_PRIVATE).edit();
        prefs.putString("concept", concept);
        prefs.commit();
    }
    public static void savePracticeStatus(Context c, int practice, int test) {
        // Both flags are committed in one write, so getPracticeStatus and getTestStatus always
        // reflect the same call.
        SharedPreferences.Editor prefs = c.getSharedPreferences("PRACTICE_TEST", Context.MODE_PRIVATE).edit();
        prefs.putInt("isprctice", practice);
        prefs.putInt("istest", test);
        prefs.commit();
    }

    public static void saveTricks(Context c, String tricks) {
        SharedPreferences.Editor prefs = c.getSharedPreferences("Tricks", Context.MODE_PRIVATE).edit();
        prefs.putString("tricks", tricks);
        prefs.commit();
    }
    public static void saveUserData(Context c, String user_id,String profile_img,String course_title) {
        // Writes only the three profile keys, so a stored FCM token survives a profile save.
        SharedPreferences.Editor prefs = c.getSharedPreferences("User_id", Context.MODE_PRIVATE).edit();
        prefs.putString("user_id", user_id);
        prefs.putString("profile_img", profile_img);
        prefs.putString("course_title", course_title);

        prefs.commit();
    }
}

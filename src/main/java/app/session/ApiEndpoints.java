/*
 * Builds the URL of every web service call from one host name, read from the system property
 * "api.host", with a built-in default. The static fields are initialized in declaration order, so
 * host feeds baseUrl, baseUrl feeds webservicesUrl, and that prefix feeds each endpoint string.
 * The strings are joined once, when the class loads, so assigning host later leaves the built URLs
 * unchanged. publicKeyPin sits beside them but is not joined into any URL here.
 */
package app.session;

public class ApiEndpoints {
    public static String host = System.getProperty("api.host", "admin.coursehub.example");
    public static String publicKeyPin = "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=";
    public static String baseUrl = "https://" + host + "/";
    /**
     * Each endpoint appends only its script name to this prefix; for example, loginUrl is baseUrl
     * + "webservices/user_login.php".
     */
    public static String webservicesUrl = baseUrl + "webservices/";

    public static String registrationUrl = webservicesUrl + "user_registration.php";
    public static String loginUrl = webservicesUrl + "user_login.php";
    public static String verifyOtpUrl = webservicesUrl + "verify_user_OTP.php";
    public static String allCoursesUrl = webservicesUrl + "get_all_course.php";
    public static String subjectsByCourseUrl = webservicesUrl + "get_subject_by_course.php";
    public static String chaptersBySubjectUrl = webservicesUrl + "get_chapter_by_subject.php";
    public static String lecturesByChapterUrl = webservicesUrl + "get_lecture_by_chapter.php";
    public static String resendOtpUrl = webservicesUrl + "user_resend_OTP.php";
    public static String questionsByTestUrl = webservicesUrl + "get_all_question_answer_by_test.php";
    public static String userProfileUrl = webservicesUrl + "get_user_profile.php";
    public static String updateMobileUrl = webservicesUrl + "update_user_mobile_no.php";
    public static String updateCodeUrl = webservicesUrl + "update_user_code.php";
    public static String editProfileUrl = webservicesUrl + "edit_user_profile.php";
    public static String mobileStatusUrl = webservicesUrl + "check_mobile_number_status.php";
    public static String submitTestUrl = webservicesUrl + "submit_test.php";
    public static String progressUrl = webservicesUrl + "progress.php";
    public static String testsByTypeUrl = webservicesUrl + "get_test_by_test_type_id.php";
    public static String practiceQuestionsUrl = webservicesUrl + "get_practice_question_answer_by_lecture.php";
    public static String addLearnTopicUrl = webservicesUrl + "add_learn_topic.php";
    public static String contactMessageUrl = webservicesUrl + "get_contact_message.php";
    public static String externalConditionUrl = webservicesUrl + "check_external_condition.php";
}

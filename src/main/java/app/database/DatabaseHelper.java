/*
 * Keeps a local SQLite store for course content (subjects, chapters, lectures), timed tests with
 * their questions and answer options, per-lecture practice questions, video watch progress and
 * per-test result tallies. Each public method gets the helper's readable or writable database,
 * runs one insert, update, delete or query, and returns a plain value or a newly built model list.
 * Most tables have a count-then-write set: a countX method reports how many rows carry a given
 * server id, and the matching insertX or updateX writes the row, with updates keyed on that same
 * id. Test questions are answered in place by their local_quesid. The count and list queries then
 * sort questions into correct, wrong or unanswered by comparing user_ans with correct_ans_id,
 * where a user_ans of 0 means unanswered.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.models.Answer;
import app.models.AnswerItem;
import app.models.AnswerOption;
import app.models.PracticeQuestion;
import app.models.Question;
import app.models.Subject;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper creates and opens the database file under this name in the app's private
     * databases directory.
     */
    public static final String DATABASE_NAME = "AtoZ_Mentors.db";
    /**
     * When the installed database has a lower version, SQLiteOpenHelper calls onUpgrade on the
     * first open. onUpgrade drops every table, so raising this number erases stored answers,
     * results and watch times along with the content.
     */
    public static final int DATABASE_VERSION = 5;



    public DatabaseHelper(final Context context)
    {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors. The file is not
        // opened here; the first getReadableDatabase or getWritableDatabase call opens it and runs
        // onCreate or onUpgrade if needed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs when the database file does not yet exist, and again from onUpgrade after the drops.
     * Column 0 of every table is an AUTOINCREMENT local id, while the ids received from elsewhere
     * are plain TEXT columns with no UNIQUE constraint, so each insertX appends a row even when
     * the id is already present. The column order set here fixes the cursor indexes used by the
     * SELECT * readers below, so adding or reordering a column shifts those indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Column positions 1 subject_id, 3 subject_name, 4 img_path and 5 color_code are read by
        // getSubjectsByCourse, which filters on course_id at position 2.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE Subjects(local_subjectid INTEGER PRIMARY KEY AUTOINCREMENT,subject_id TEXT," +
                "course_id TEXT,subject_name TEXT,img_path TEXT,color_code TEXT)");


        // chapterid is the key used by updateChapter and countChapters. subject_id refers to
        // Subjects only by matching value; there is no foreign key.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE Chapter(local_chapterid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "chapterid TEXT,subject_id TEXT,chapter_number TEXT,chapter_name TEXT,chapter_description TEXT)");

        // insertLecture and updateLecture never set lecture_number, so it stays NULL.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE Lecture(local_lectureid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lectureid TEXT,chapterid TEXT,lecture_number TEXT,lecture_name TEXT,lecture_description TEXT)");

        // SQLite column names are case-insensitive, so the Test_id used in updateTest,
        // getTestDuration and countTestById matches this column whatever its case.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE test(local_testid INTEGER PRIMARY KEY AUTOINCREMENT,Test_id TEXT,test_name TEXT," +
                "test_description TEXT,test_duration INTEGER," +
                "test_type_id TEXT,type TEXT,instruction TEXT)");

        // Positions 0 local_quesid, 1 que_id, 9 question, 11 colour, 12 user_ans, 13
        // correct_ans_id and 15 user_ans_position are read by index in getQuestionStatesByTest,
        // getQuestionStatusesByTest and getQuestionsByLocalId. A user_ans of 0 marks an unanswered
        // question; a nonzero user_ans equal to correct_ans_id counts as correct.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE test_question(local_quesid INTEGER PRIMARY KEY AUTOINCREMENT,que_id TEXT," +
                "test_id TEXT,course_id TEXT,subject_id TEXT,chapter_id TEXT,lecture_id TEXT," +
                "test_type TEXT," +
                "local_que_No INTEGER," +
                "question TEXT," +
                "explanation TEXT," +
                "colour TEXT," +
                "user_ans INTEGER," +
                "correct_ans_id INTEGER," +
                "time_taken_ques TEXT," +
                "user_ans_position INTEGER)");


        // Answer options. question_id holds the question's que_id text, and getTestAnswers reads
        // positions 1 to 4 by index.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE test_answers(local_ansid INTEGER PRIMARY KEY AUTOINCREMENT,ans_id TEXT," +
                "question_id TEXT,answer TEXT," +
                "right_ans TEXT)");

        // Per-test summary counts. updateUserResult selects the row by test_id only.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE User_result(local_id INTEGER PRIMARY KEY AUTOINCREMENT,test_id TEXT," +
                "user_id TEXT," +
                "total_attempt_question INTEGER," +
                "total_correct_answer INTEGER," +
                "total_question INTEGER," +
                "total_unanswered_question INTEGER)");


        // Positions are 0 local_p_testid, 1 lecture_id, 2 que_id, 3 question and 7
        // user_ans_position, as read by getPracticeQuestionsByLecture and getPracticeQuestionById.
        // Unlike test_question, this table has no colour or time column.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE practice_test(local_p_testid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lecture_id TEXT," +
                "que_id TEXT," +
                "question TEXT," +
                "explanation TEXT," +
                "user_ans INTEGER," +
                "correct_ans_id INTEGER," +
                "user_ans_position INTEGER)");

        // Same layout as test_answers, so both tables are read into AnswerOption with the same
        // indexes 1 to 4.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE practice_answers(local_ansid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ans_id TEXT," +
                "question_id TEXT,answer TEXT," +
                "right_ans TEXT)");

        // watch_video_time is stored as text, and this code never parses it. A lecture has one row
        // as long as countTopicLearn is checked before insertTopicLearn.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE topic_learn(local_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lecture_id TEXT," +
                "watch_video_time TEXT)");

        // Same columns as User_result plus attempt_count.
        sqLiteDatabase.execSQL("CREATE "+
                "TABLE user_test_attempt(local_id INTEGER PRIMARY KEY AUTOINCREMENT,test_id TEXT," +
                "user_id TEXT," +
                "total_attempt_question INTEGER," +
                "total_correct_answer INTEGER," +
                "total_question INTEGER," +
                "total_unanswered_question INTEGER," +
                "attempt_count INTEGER)");
    }


    /**
     * The version numbers are not examined: any upgrade drops all tables and rebuilds them, so all
     * local data is lost. IF EXISTS keeps a drop from failing when an older schema lacks that
     * table. SQLite table names are case-insensitive, so Practice_test and Practice_answers drop
     * practice_test and practice_answers.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion)
    {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Subjects");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Chapter");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS test");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Lecture");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS test_question");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS test_answers");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS User_result");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Practice_test");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Practice_answers");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS topic_learn");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user_test_attempt");
        // Must come after every drop; otherwise CREATE TABLE would fail on a table that still
        // exists.
        onCreate(sqLiteDatabase);
    }
    /**
     * Records the user's choice for one test question. The update is keyed on the primary key
     * local_quesid, so at most one row changes even if a que_id was stored twice. Writing user_ans
     * as 0 makes the question count as unanswered again in the count and list queries.
     */
    public void updateQuestionAnswer(int user_ans,String local_quesid,String colour_code,
                                        int user_ans_position) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("user_ans", user_ans);
        // Colour string shown for the question's state. updateQuestionColour can also change it on
        // its own.
        values.put("colour", colour_code);

        values.put("user_ans_position", user_ans_position);




        // String.valueOf returns a String argument unchanged, and a null id becomes the text
        // "null", which matches no row. The returned row count is dropped, so an unknown id
        // changes nothing without error.
        db.update("test_question", values, "local_quesid = ?", new String[]{String.valueOf(local_quesid)});


    }
    /**
     * Rewrites every column, including test_id and user_id, on each user_test_attempt row whose
     * test_id matches. user_id is not in the WHERE clause, so rows stored under other user ids for
     * the same test get the same values.
     */
    public void updateUserTestAttempt(String test_id, String user_id,int total_attempt_question, int total_correct_answer,
                                   int total_question,int total_unanswered_question,
                                   int attempt_count) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("total_attempt_question", total_attempt_question);
        values.put("total_correct_answer", total_correct_answer);

        values.put("total_question", total_question);

        values.put("total_unanswered_question", total_unanswered_question);

        values.put("attempt_count", attempt_count);




        // Changes zero rows when the test has no attempt row yet. countUserTestAttempts returns 0
        // in that case, and insertUserTestAttempt is the call that creates the row.
        db.update("user_test_attempt", values, "test_id = ?", new String[]{String.valueOf(test_id)});


    }

    /**
     * Appends a new attempt row without checking for an existing test_id. SQLiteDatabase.insert
     * returns -1 on failure, and that result is dropped here.
     */
    public void insertUserTestAttempt(String test_id, String user_id,int total_attempt_question, int total_correct_answer,
                                      int total_question,int total_unanswered_question,
                                      int attempt_count) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("total_attempt_question", total_attempt_question);
        values.put("total_correct_answer", total_correct_answer);

        values.put("total_question", total_question);

        values.put("total_unanswered_question", total_unanswered_question);

        values.put("attempt_count", attempt_count);




        db.insert("user_test_attempt", null, values);


    }



    /**
     * Appends one practice option row without checking ans_id. countPracticeAnswers tells whether
     * this or updatePracticeAnswer applies.
     */
    public void insertPracticeAnswer( String ans_id, String question_id,String answer, String right_ans) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();


        values.put("ans_id", ans_id);
        values.put("question_id", question_id);
        values.put("answer", answer);
        values.put("right_ans", right_ans);



        db.insert("practice_answers", null, values);


    }

    /**
     * Counts by loading the matching rows and reading Cursor.getCount. It returns 0 for an unknown
     * ans_id, 1 for an id stored once, and more than 1 if the same id was inserted again.
     */
    public int countPracticeAnswers(String ans_id) {
        int countappVersion = 0;
        String countQuery = "SELECT * FROM practice_answers where ans_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(ans_id)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    public void updatePracticeAnswer( String ans_id, String question_id, String answer, String right_ans) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("ans_id", ans_id);
        values.put("question_id", question_id);
        values.put("answer", answer);
        values.put("right_ans", right_ans);



        // Every row with this ans_id is overwritten, so duplicate rows all receive the same
        // values.
        db.update("practice_answers", values, "ans_id = ?", new String[]{String.valueOf(ans_id)});


    }

    /**
     * Same summary fields as updateUserTestAttempt without attempt_count. Rows are matched by
     * test_id alone, and zero rows change if the test has no User_result row yet.
     */
    public void updateUserResult(String test_id,String user_id, int total_attempt_question, int total_correct_answer,
                          int total_question,int total_unanswered_question
                         ) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("total_attempt_question", total_attempt_question);
        values.put("total_correct_answer", total_correct_answer);

        values.put("total_question", total_question);

        values.put("total_unanswered_question", total_unanswered_question);





        db.update("User_result", values, "test_id = ?", new String[]{String.valueOf(test_id)});


    }


    /**
     * Reads every matching row and keeps the last one's test_id. With rows t1 then t2 for one user
     * it returns t2 in cursor order, and the query has no ORDER BY to fix that order. Returns null
     * when the user has no row.
     */
    public String getTestIdForUser(String userid)
    {
        String testid=null;
        String query = "SELECT test_id FROM User_result WHERE user_id =?";

        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid)});




        while (cursor.moveToNext())
        {
            testid = cursor.getString(0);
        }


        cursor.close();
        return testid;
    }

    /**
     * Appends a Lecture row and leaves lecture_number NULL. countLectures reports whether the
     * lectureid already exists.
     */
    public void insertLecture(String lectureid, String chapterid,String lecture_name, String lecture_description) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("lectureid", lectureid);
        values.put("chapterid", chapterid);
        values.put("lecture_name", lecture_name);
        values.put("lecture_description", lecture_description);


        db.insert("Lecture", null, values);

    }

    /**
     * lectureid is written with the same value used in the WHERE clause, so the row keeps its key.
     */
    public void updateLecture(String lectureid, String chapterid,String lecture_name, String lecture_description) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("lectureid", lectureid);
        values.put("chapterid", chapterid);
        values.put("lecture_name", lecture_name );
        values.put("lecture_description", lecture_description);




        db.update("Lecture", values, "lectureid = ?", new String[]{String.valueOf(lectureid)});


    }

    /**
     * Appends a summary row with no check for an existing test_id or user_id; updateUserResult
     * edits such a row afterwards.
     */
    public void insertUserResult(String test_id, String user_id,int total_attempt_question, int total_correct_answer,
                                 int total_question,int total_unanswered_question) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("total_attempt_question", total_attempt_question);
        values.put("total_correct_answer", total_correct_answer);

        values.put("total_question", total_question);

        values.put("total_unanswered_question", total_unanswered_question);




        db.insert("User_result", null, values);


    }


    /**
     * Starts progress tracking for a lecture. A second call for the same lecture_id adds another
     * row, and getWatchVideoTime then returns whichever row the cursor yields last.
     */
    public void insertTopicLearn(String lecture_id,String watch_video_time ) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("lecture_id", lecture_id);
        values.put("watch_video_time", watch_video_time);



        db.insert("topic_learn", null, values);

    }

    /**
     * The time comes first and the lecture id second, the reverse of insertTopicLearn. Swapping
     * the arguments either matches no row or writes the id as the time.
     */
    public void updateTopicLearn(String watch_video_time, String lecture_id) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("watch_video_time", watch_video_time);
        db.update("topic_learn", values, "lecture_id = ?", new String[]{String.valueOf(lecture_id)});


    }

    /**
     * Returns 0 when the lecture has no progress row, which is the case where updateTopicLearn
     * would change nothing.
     */
    public int countTopicLearn(String s) {
        int countappVersion = 0;
        String countQuery = "SELECT * FROM  topic_learn where lecture_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Returns the stored text of the last matching row, or null when the lecture has no
     * topic_learn row.
     */
    public String getWatchVideoTime(String lectureId)
    {
        String watchVideoTime = null;

        String query = "SELECT watch_video_time FROM topic_learn WHERE lecture_id =?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lectureId)});

        while (cursor.moveToNext())
        {
            watchVideoTime = cursor.getString(0);
        }

        cursor.close();
        return watchVideoTime;
    }

    /**
     * New practice questions start with user_ans 0 (unanswered) and user_ans_position -1 (no
     * option chosen). countCorrectPracticeAnswers relies on user_ans 0 not matching a real
     * correct_ans_id.
     */
    public void insertPracticeTest(String lecture_id, String que_id,String question, String explanation, int correct_ans_id) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("lecture_id", lecture_id);
        values.put("que_id", que_id);
        values.put("question", question);
        values.put("explanation", explanation);
        values.put("correct_ans_id", correct_ans_id);
        values.put("user_ans", 0);
        values.put("user_ans_position", -1);


        db.insert("practice_test", null, values);

    }

    /**
     * Refreshes a practice question's content by que_id and also resets user_ans to 0 and
     * user_ans_position to -1. Any answer already given to that question is therefore cleared.
     */
    public void updatePracticeQuestion(String lecture_id, String que_id,String question, String explanation, int correct_ans_id) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("lecture_id", lecture_id);
        values.put("que_id", que_id);
        values.put("question", question);
        values.put("explanation", explanation);
        values.put("correct_ans_id", correct_ans_id);
        values.put("user_ans", 0);
        values.put("user_ans_position", -1);




        db.update("practice_test", values, "que_id = ?", new String[]{String.valueOf(que_id)});


    }
    /**
     * Keyed on the integer primary key, turned into a string bind argument. Only the answer and
     * its option position change.
     */
    public void updatePracticeTestAnswer( int user_ans, int local_p_testid,int user_ans_position) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("user_ans", user_ans);
        values.put("user_ans_position", user_ans_position);




        db.update("practice_test", values, "local_p_testid = ?", new String[]{String.valueOf(local_p_testid)});


    }

    /**
     * Returns local id and que_id pairs for a lecture's practice questions. Any exception is
     * caught and ignored, so the caller gets the items read before the failure, or an empty list.
     */
    public ArrayList<PracticeQuestion> getPracticeTestIdsByLecture(String lecture_id)
    {
        final ArrayList<PracticeQuestion> list = new ArrayList<>();
        PracticeQuestion c;
        try
        {
            final String query = "SELECT local_p_testid,que_id FROM practice_test where lecture_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lecture_id)});

            while (cursor.moveToNext())
            {
                c = new PracticeQuestion();
                c.setPracticeTestId(cursor.getInt(0));
                c.setId(cursor.getString(1));

                // Each row becomes a new PracticeQuestion, so the list holds one object per stored
                // row, duplicates included.
                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Only the id is filled. Index 2 is que_id under onCreate's column order: local_p_testid 0,
     * lecture_id 1, que_id 2.
     */
    public ArrayList<PracticeQuestion> getPracticeQuestionsByLecture(String s)
    {
        final ArrayList<PracticeQuestion> list = new ArrayList<>();
        PracticeQuestion c;
        try
        {
            final String query = "SELECT  * FROM  practice_test where lecture_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new PracticeQuestion();

                c.setId(cursor.getString(2));

                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * Counts practice_test rows carrying this que_id. It returns 0 when updatePracticeQuestion
     * would match nothing, and more than 1 when the question was inserted twice.
     */
    public int countPracticeTests(String s) {
        int countappVersion = 0;
        String countQuery = "SELECT * FROM practice_test where que_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }
    /**
     * A row counts when user_ans equals correct_ans_id. With correct_ans_id 3, a user_ans of 3
     * gives 1, while 2 or the unanswered 0 give 0.
     */
    public int countCorrectPracticeAnswers(String s) {
        int countappVersion = 0;
        String countQuery = "SELECT * FROM practice_test where que_id=? and user_ans=correct_ans_id";
        final SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }
    /**
     * The do-while starts only if moveToFirst succeeds, so a question with no options yields an
     * empty list. The database handle is closed after reading, and the helper reopens it on the
     * next getReadableDatabase or getWritableDatabase call.
     */
    public ArrayList<AnswerOption> getPracticeAnswers(String s)
    {
        final ArrayList<AnswerOption> list = new ArrayList<>();

        AnswerOption ci;

        String query = "SELECT * FROM practice_answers where question_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

        if (cursor.moveToFirst())
        {
            do
            {


                final String str_ansid = cursor.getString(1);
                final String str_quesid = cursor.getString(2);
                final String str_ans = cursor.getString(3);
                final String str_rightans = cursor.getString(4);


                // Indexes 1 to 4 are ans_id, question_id, answer and right_ans; index 0, the local
                // id, is skipped.
                ci = new AnswerOption(str_ansid,  str_quesid,str_ans,str_rightans);


                list.add(ci);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * The integer id is concatenated into the SQL, so only digits and a minus sign can enter the
     * text. Because local_p_testid is the primary key, the list has at most one item.
     */
    public ArrayList<PracticeQuestion> getPracticeQuestionById( int local_p_testid)
    {
        final ArrayList<PracticeQuestion> list = new ArrayList<>();
        PracticeQuestion c;
        try
        {
            final String query = "SELECT  * FROM  practice_test where local_p_testid=" + local_p_testid;
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, null);

            while (cursor.moveToNext())
            {
                c = new PracticeQuestion();
                c.setPracticeTestId(cursor.getInt(0));
                c.setId(cursor.getString(2));
                c.setQuestion(cursor.getString(3));


                // Index 7 is user_ans_position, -1 until updatePracticeTestAnswer stores a
                // position.
                c.setUserAnsPosition(cursor.getInt(7));



                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * Appends a Subjects row. countSubjects with the same subject_id returns 0 beforehand when the
     * row is new.
     */
    public void insertSubject(String subject_id, String course_id,String subject_name, String img_path, String color) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("subject_id", subject_id);

        values.put("subject_name", subject_name);
        values.put("course_id", course_id);
        values.put("img_path", img_path);

        values.put("color_code", color);


        db.insert("Subjects", null, values);

    }

    /**
     * subject_id is only used to find the row and is not rewritten. All other stored fields are
     * replaced.
     */
    public void updateSubject(String subject_id, String course_id,String subject_name, String img_path, String color) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("subject_name", subject_name);
        values.put("course_id", course_id);
        values.put("img_path", img_path);

        values.put("color_code", color);




        db.update("Subjects", values, "subject_id = ?", new String[]{String.valueOf(subject_id)});


    }

    /**
     * Returns how many Subjects rows share this subject_id. 0 means updateSubject would change
     * nothing.
     */
    public int countSubjects(String subject_id)
    {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM  Subjects where subject_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(subject_id)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Builds Subject objects for one course in cursor order. course_id at index 2 is the filter
     * and is not copied into the model.
     */
    public ArrayList<Subject> getSubjectsByCourse(String s, Context context)
    {
        final ArrayList<Subject> list = new ArrayList<>();

        Subject ci;

        String query = "SELECT * FROM Subjects where course_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

        if (cursor.moveToFirst())
        {
            do
            {


                final String str_subjectid = cursor.getString(1);
                final String str_subjectname = cursor.getString(3);
                final String str_imgpath = cursor.getString(4);
                final String str_colorcode = cursor.getString(5);


                ci = new Subject(str_subjectid, str_subjectname, str_imgpath, str_colorcode);


                list.add(ci);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        // Closes the database handle, like getPracticeAnswers; later calls reopen it.
        db.close();

        return list;
    }

    /**
     * Appends a Chapter row. Nothing rejects a repeated chapterid; countChapters shows whether one
     * exists.
     */
    public void insertChapter(String chapterid, String subject_id,String chapter_number, String chapter_name, String chapter_description) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("chapterid", chapterid);
        values.put("subject_id", subject_id);
        values.put("chapter_number", chapter_number);
        values.put("chapter_name", chapter_name);


        values.put("chapter_description", chapter_description);


        db.insert("Chapter", null, values);

    }

    /**
     * chapterid is rewritten with the value used in the WHERE clause, so the key does not change.
     */
    public void updateChapter(String chapterid, String subject_id,String chapter_number, String chapter_name, String chapter_description) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("chapterid", chapterid);
        values.put("subject_id", subject_id);
        values.put("chapter_number", chapter_number);
        values.put("chapter_name", chapter_name);


        values.put("chapter_description", chapter_description);




        db.update("Chapter", values, "chapterid = ?", new String[]{String.valueOf(chapterid)});


    }

    /**
     * Returns how many Chapter rows share this chapterid.
     */
    public int countChapters(String chapterid)
    {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM  Chapter where chapterid=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(chapterid)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }


    /**
     * Appends a test row with its duration stored as an INTEGER. countTestById shows whether the
     * Test_id is already stored.
     */
    public void insertTest(String Test_id, String test_name,String test_description, int test_duration, String test_type_id,
                           String type, String instruction) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("Test_id", Test_id);
        values.put("test_name", test_name);
        values.put("test_description", test_description);
        values.put("test_duration", test_duration);

        values.put("test_type_id", test_type_id);
        values.put("type", type);

        values.put("instruction", instruction);



        db.insert("test", null, values);

    }
    /**
     * Test_id only selects the row and is not rewritten.
     */
    public void updateTest( String Test_id, String test_name,String test_description, int test_duration, String test_type_id,
                            String type, String instruction) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("test_name", test_name);
        values.put("test_description", test_description);

        values.put("test_type_id", test_type_id);
        values.put("type", type);

        values.put("instruction", instruction);
        values.put("test_duration", test_duration);





        db.update("test", values, "Test_id = ?", new String[]{String.valueOf(Test_id)});


    }
    /**
     * Returns the last matching row's duration, or 0 when the test is not stored. A caller cannot
     * tell a missing test from a stored duration of 0.
     */
    public int getTestDuration(String s)
    {
        final String query = "SELECT test_duration FROM test where Test_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});
        int time = 0;
        while (cursor.moveToNext())
        {
            time = cursor.getInt(0);
        }

        cursor.close();
        return time;
    }

    /**
     * Returns how many test rows have this Test_id.
     */
    public int countTestById(String testid)
    {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM  test where Test_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(testid)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }




    /**
     * A new question starts with colour "#000000", user_ans 0, user_ans_position -1 and
     * time_taken_ques NULL. local_que_No is the number that the result lists sort by.
     */
    public void  insertTestQuestion(String que_id, String test_id,String course_id, String subject_id, String chapter_id,
                                    String lecture_id, String test_type,
                                    int local_que_No,
                                    String que,String explanation, int correct_ans_id) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("que_id", que_id);
        values.put("test_id", test_id);
        values.put("course_id", course_id);
        values.put("subject_id", subject_id );
        values.put("chapter_id", chapter_id);

        values.put("lecture_id", lecture_id);
        values.put("test_type", test_type);


        values.put("local_que_No", local_que_No);
        values.put("question", que);
        values.put("explanation", explanation);
        values.put("correct_ans_id", correct_ans_id);
        values.put("colour", "#000000");
        values.put("user_ans", 0);
        values.put("user_ans_position", -1);





        db.insert("test_question", null, values);

    }

    /**
     * Returns true when at least one row with the que_id was removed. Its options in test_answers
     * stay until deleteTestAnswers is called with the same id.
     */
    public boolean deleteTestQuestion(String s)
    {
        final SQLiteDatabase db = this.getWritableDatabase();

        final boolean result = db.delete("test_question", "que_id=?", new String[]{String.valueOf(s)}) > 0;
        return result;
    }
    /**
     * Replaces the question's content by que_id and resets colour, user_ans and user_ans_position
     * to their insert defaults. An answer already recorded for that question is lost, while
     * time_taken_ques keeps its value.
     */
    public void updateTestQuestion(String que_id, String test_id,String course_id, String subject_id, String chapter_id,
                                   String lecture_id, String test_type,
                                   int local_que_No,
                                   String que,String explanation, int correct_ans_id) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("que_id", que_id);
        values.put("test_id", test_id);
        values.put("course_id", course_id);
        values.put("subject_id", subject_id );
        values.put("chapter_id", chapter_id);

        values.put("lecture_id", lecture_id);
        values.put("test_type", test_type);


        values.put("local_que_No", local_que_No);
        values.put("question", que);
        values.put("explanation", explanation);
        values.put("correct_ans_id", correct_ans_id );
        values.put("colour", "#000000");
        values.put("user_ans", 0);
        values.put("user_ans_position", -1);






        db.update("test_question", values, "que_id = ?", new String[]{String.valueOf(que_id)});


    }
    /**
     * Renumbers one question by its local id, which changes where it appears in the lists ordered
     * by local_que_No.
     */
    public void updateQuestionNumber( int local_que_No, String local_quesid) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("local_que_No", local_que_No);




        db.update("test_question", values, "local_quesid = ?", new String[]{String.valueOf(local_quesid)});


    }

    /**
     * The time is stored as given, as text; nothing here parses it.
     */
    public void updateTimeTaken(String time_taken_ques, String local_quesid) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("time_taken_ques", time_taken_ques);


        db.update("test_question", values, "local_quesid = ?", new String[]{String.valueOf(local_quesid)});


    }

    /**
     * The id comes first and the colour second, the reverse order of updateTimeTaken.
     */
    public void updateQuestionColour(String local_quesid, String colour) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("colour", colour);


        db.update("test_question", values, "local_quesid = ?", new String[]{String.valueOf(local_quesid)});

    }

    /**
     * Counts test_question rows with this que_id across all tests, since test_id is not filtered.
     */
    public int countTestQuestionsByQue(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where que_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }



    /**
     * Total question rows for a test. It equals countAnsweredQuestions plus
     * countUnansweredQuestions, because the two filters user_ans!=0 and user_ans=0 split the rows.
     */
    public int countQuestionsByTest(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where test_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }
    /**
     * Returns the number of user_test_attempt rows for the test, not the stored attempt_count
     * value. One row holding attempt_count 3 gives 1. The result matches countUserTestAttempts.
     */
    public int countAttempts(String s) {
        int countappVersion = 0;
        String countQuery = "SELECT attempt_count FROM user_test_attempt WHERE test_id =?";

        final SQLiteDatabase db = this.getReadableDatabase();

        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});

        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }
    /**
     * A question counts as correct when user_ans equals correct_ans_id. If a correct_ans_id were
     * 0, an unanswered question would count here as well as in countUnansweredQuestions.
     */
    public int countCorrectQuestions(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where test_id=? and correct_ans_id=user_ans";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }


    /**
     * Counts answered questions whose choice differs from the correct id. With correct 3: user_ans
     * 2 counts, 3 does not, and 0 is excluded as unanswered. With nonzero correct ids, correct
     * plus wrong plus unanswered equals countQuestionsByTest.
     */
    public int countWrongAnswers(String s)
    {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where test_id=? and correct_ans_id!=user_ans and user_ans!=0";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }


    /**
     * Counts questions with any nonzero user_ans, correct or not.
     */
    public int countAnsweredQuestions(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where test_id=? and user_ans!=0";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Counts questions still at the insert default user_ans 0, including ones reset by
     * updateTestQuestion.
     */
    public int countUnansweredQuestions(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_question where test_id=? and user_ans=0";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }


    /**
     * Appends one test option row without checking ans_id. countTestAnswers shows whether this or
     * updateTestAnswer applies.
     */
    public void insertTestAnswer( String ans_id, String question_id,String answer, String right_ans) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();


        values.put("ans_id", ans_id);
        values.put("question_id", question_id);
        values.put("answer", answer);
        values.put("right_ans", right_ans);



        db.insert("test_answers", null, values);


    }

    /**
     * Returns how many test_answers rows share this ans_id.
     */
    public int countTestAnswers(String s) {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM test_answers where ans_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Same reading as getPracticeAnswers but from test_answers. It returns an empty list for a
     * question with no options and closes the database handle afterwards.
     */
    public ArrayList<AnswerOption> getTestAnswers(String s)
    {
        final ArrayList<AnswerOption> list = new ArrayList<>();

        AnswerOption ci;

        String query = "SELECT * FROM test_answers where question_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

        if (cursor.moveToFirst())
        {
            do
            {


                final String str_ansid = cursor.getString(1);
                final String str_quesid = cursor.getString(2);
                final String str_ans = cursor.getString(3);
                final String str_rightans = cursor.getString(4);


                ci = new AnswerOption(str_ansid,  str_quesid,str_ans,str_rightans);


                list.add(ci);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

    /**
     * Every row with this ans_id gets the new values, question_id included.
     */
    public void updateTestAnswer( String ans_id, String question_id,String answer, String right_ans) {

        final SQLiteDatabase db = this.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("ans_id", ans_id);
        values.put("question_id", question_id);
        values.put("answer", answer);
        values.put("right_ans", right_ans);



        db.update("test_answers", values, "ans_id = ?", new String[]{String.valueOf(ans_id)});


    }


    /**
     * The INTEGER user_ans is read with getString, which returns its decimal text, such as "0" for
     * an unanswered question. Returns null when no row has this local id.
     */
    public String getUserAnswer(String local_quesid) {
        String user_ans = null;
        String query = "SELECT user_ans FROM test_question WHERE local_quesid =?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(local_quesid)});

        while (cursor.moveToNext()) {
            user_ans = cursor.getString(0);

        }


        cursor.close();
        return user_ans;
    }

    /**
     * Only the que_id at index 1 is set on each Question. The query has no ORDER BY, so list order
     * is not fixed by the SQL.
     */
    public ArrayList<Question> getQuestionsForTest(String s)
    {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT  * FROM  test_question where test_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new Question();

                c.setId(cursor.getString(1));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * Builds the per-question state for a test: local id, que_id, question text, colour and chosen
     * option position, read by the fixed indexes 0, 1, 9, 11 and 15 from onCreate's layout.
     */
    public ArrayList<AnswerItem> getQuestionStatesByTest(String s)
    {
        final ArrayList<AnswerItem> list = new ArrayList<>();
        AnswerItem c;
        try
        {
            final String query = "SELECT  * FROM  test_question where test_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new AnswerItem();
                c.setLocalQuesId(cursor.getInt(0));

                c.setQueId(cursor.getString(1));
                c.setQuestion(cursor.getString(9));
                c.setColor(cursor.getString(11));


               c.setUserAnsPosition(cursor.getInt(15));

                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * user_ans and correct_ans_id (indexes 12 and 13) are read as strings, so an unanswered
     * question carries "0" as its user answer id.
     */
    public ArrayList<Answer> getQuestionStatusesByTest(String s)
    {
        final ArrayList<Answer> list = new ArrayList<>();
        Answer c;
        try
        {
            final String query = "SELECT  * FROM  test_question where test_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new Answer();
                c.setQuestionId(cursor.getString(1));
                c.setColour(cursor.getString(11));
                c.setUserAnswerId(cursor.getString(12));
                c.setCorrectAnswerId(cursor.getString(13));

                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * The SELECT names its columns, so indexes 0 to 6 follow that list, not the table layout.
     * Because que_id is not unique, the list can hold more than one question.
     */
    public ArrayList<Question> getQuestionByQueId(String s) {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT local_quesid,que_id,local_que_No,question,explanation,user_ans,correct_ans_id FROM  test_question where que_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));
                c.setSerialNo(cursor.getInt(2));
                c.setQuestion(cursor.getString(3));
                c.setExplanation(cursor.getString(4));

                c.setUserAns(cursor.getInt(5));
                c.setCorrectAnsId(cursor.getInt(6));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * Removes every practice_test row with this que_id and returns true if any existed. The
     * practice_answers rows are removed separately by deletePracticeAnswers.
     */
    public boolean deletePracticeTest(String s)
    {
        final SQLiteDatabase db = this.getWritableDatabase();

        boolean result = db.delete("practice_test", "que_id=?", new String[]{String.valueOf(s)}) > 0;
        return result;
    }

    /**
     * Deletes the options by question_id, the link to practice_test.que_id, and returns true if
     * any row was removed.
     */
    public boolean deletePracticeAnswers(String question_id)
    {
        final SQLiteDatabase db = this.getWritableDatabase();

        boolean result = db.delete("practice_answers", "question_id=?", new String[]{String.valueOf(question_id)}) > 0;
        return result;
    }

    /**
     * Deletes all options of one test question and returns true if any row was removed.
     */
    public boolean deleteTestAnswers(String question_id)
    {
        final SQLiteDatabase db = this.getWritableDatabase();

        boolean result = db.delete("test_answers", "question_id=?", new String[]{String.valueOf(question_id)}) > 0;
        return result;
    }

    /**
     * Returns how many Lecture rows share this lectureid.
     */
    public int countLectures(String lectureid)
    {
        int countappVersion = 0;
        final String countQuery = "SELECT * FROM  Lecture where lectureid=?";
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(lectureid)});
        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Runs the same query and mapping as getPracticeAnswers, including closing the database handle
     * at the end.
     */
    public ArrayList<AnswerOption> getPracticeAnswersForQuestion(String s)
    {
        final ArrayList<AnswerOption> list = new ArrayList<>();

        AnswerOption ci;

        String query = "SELECT * FROM practice_answers where question_id=?";
        final SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

        if (cursor.moveToFirst())
        {
            do
            {


                final String str_ansid = cursor.getString(1);
                final String str_quesid = cursor.getString(2);
                final String str_ans = cursor.getString(3);
                final String str_rightans = cursor.getString(4);


                ci = new AnswerOption(str_ansid,  str_quesid,str_ans,str_rightans);


                list.add(ci);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }
    /**
     * Loads full practice question data by que_id. The explicit column list puts user_ans at 4 and
     * correct_ans_id at 5, so callers can compare them to grade the answer.
     */
    public ArrayList<PracticeQuestion> getPracticeQuestions(String que_id)
    {
        final ArrayList<PracticeQuestion> list = new ArrayList<>();
        PracticeQuestion c;
        try
        {
            final String query = "SELECT local_p_testid,que_id,question,explanation,user_ans,correct_ans_id FROM  practice_test where que_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(que_id)});

            while (cursor.moveToNext())
            {
                c = new PracticeQuestion();
                c.setPracticeTestId(cursor.getInt(0));
                c.setId(cursor.getString(1));
                c.setQuestion(cursor.getString(2));
                c.setExplanation(cursor.getString(3));
                c.setUserAns(cursor.getInt(4));

                c.setCorrectAnsId(cursor.getInt(5));
                 list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Correctly answered questions, sorted by local_que_No so they appear in their displayed
     * numbering. user_ans_position at index 4 is included only in this list.
     */
    public ArrayList<Question> getCorrectQuestions(String testid) {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT local_quesid,que_id,local_que_No,question,user_ans_position,user_ans,correct_ans_id FROM test_question where test_id=? and user_ans=correct_ans_id order by local_que_No ASC";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(testid)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));
                c.setSerialNo(cursor.getInt(2));
                c.setQuestion(cursor.getString(3));

                c.setUserAnsPosition(cursor.getInt(4));
                c.setUserAns(cursor.getInt(5));
                c.setCorrectAnsId(cursor.getInt(6));

                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * user_ans!=0 excludes unanswered questions, so only real wrong choices appear here, sorted by
     * local_que_No.
     */
    public ArrayList<Question> getWrongQuestions(String testid) {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT local_quesid,que_id,local_que_No,question,user_ans,correct_ans_id FROM test_question where test_id=? and user_ans!=correct_ans_id and user_ans!=0 order by local_que_No ASC";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(testid)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));
                c.setSerialNo(cursor.getInt(2));
                c.setQuestion(cursor.getString(3));


                c.setUserAns(cursor.getInt(4));
                c.setCorrectAnsId(cursor.getInt(5));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Questions still at user_ans 0, in local_que_No order. correct_ans_id is loaded so the
     * correct option can still be shown.
     */
    public ArrayList<Question> getUnansweredQuestions(String testid) {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT local_quesid,que_id,local_que_No,question,user_ans,correct_ans_id FROM test_question where test_id=? and user_ans=0 order by local_que_No ASC";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(testid)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));
                c.setSerialNo(cursor.getInt(2));
                c.setQuestion(cursor.getString(3));

                c.setUserAns(cursor.getInt(4));
                c.setCorrectAnsId(cursor.getInt(5));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Returns the number of attempt rows for the test; 0 means updateUserTestAttempt would match
     * nothing and insertUserTestAttempt creates the row.
     */
    public int countUserTestAttempts(String s) {
        int countappVersion = 0;
        String countQuery = "SELECT test_id FROM user_test_attempt WHERE test_id =?";

        final SQLiteDatabase db = this.getReadableDatabase();

        final Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(s)});

        countappVersion = cursor.getCount();

        cursor.close();
        return countappVersion;
    }

    /**
     * Selects by primary key, so the list holds at most one question, with local id, que_id,
     * question text (index 9) and chosen position (index 15).
     */
    public ArrayList<Question> getQuestionsByLocalId(String s) {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT  * FROM  test_question where local_quesid=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));
                c.setQuestion(cursor.getString(9));

                c.setUserAnsPosition(cursor.getInt(15));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

    /**
     * Returns local id and que_id pairs for a test. The local id is what updateQuestionAnswer,
     * updateTimeTaken and updateQuestionColour take.
     */
    public ArrayList<Question> getQuestionIdsByTest(String s)
    {
        final ArrayList<Question> list = new ArrayList<>();

        Question c;
        try
        {
            final String query = "SELECT local_quesid,que_id FROM test_question where test_id=?";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(s)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));
                c.setId(cursor.getString(1));

                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }
    /**
     * Sorted by local_quesid, which AUTOINCREMENT assigns in rising order, so the list follows the
     * order the rows were inserted.
     */
    public ArrayList<Question> getQuestionLocalIds(String testid)
    {
        final ArrayList<Question> list = new ArrayList<>();
        Question c;
        try
        {
            final String query = "SELECT  local_quesid FROM  test_question where test_id=? order by local_quesid ASC";
            final SQLiteDatabase db = this.getReadableDatabase();

            final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(testid)});

            while (cursor.moveToNext())
            {
                c = new Question();
                c.setLocalId(cursor.getString(0));


                list.add(c);
            }

            cursor.close();
        }
        catch (Exception e)
        {
        }

        return list;
    }

}

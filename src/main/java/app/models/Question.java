/*
 * Holds one test question: the server and local ids; the test, course, subject, chapter and
 * lecture ids it belongs to; its type, number, text and explanation; a grid colour; the user's
 * choice and its position; the correct answer id; and the answer options. Fields that a reader
 * leaves unset keep Java defaults. userAnsPosition therefore reads 0 rather than -1 unless it is
 * set, and ids read null.
 */
package app.models;

import java.util.ArrayList;

/**
 * A test question: parsed from "test_question_list", or read back from a test_question row.
 * Each reader fills only the columns it selects.
 */
public class Question {

    private String id;
    /**
     * The local id is a string here, while the other local ids, AnswerItem.localQuesId and
     * PracticeQuestion.practiceTestId, are ints.
     */
    private String localId;
    private String testId;
    private String courseId;
    private String subjectId;
    private String chapterId;
    private String lectureId;
    private String testType;
    private int serialNo;
    private String question;
    private String explanation;
    private String color;
    /**
     * Since 0 means unanswered, 0 cannot also stand for a real answer id in this field.
     */
    private int userAns;
    /**
     * This is compared with userAns as an answer id, not as a position, and it reads 0 if a reader
     * never sets it.
     */
    private int correctAnsId;
    /**
     * This is an index into answers: for a three-option question it runs from 0 to 2, or is -1
     * when nothing is chosen.
     */
    private int userAnsPosition;
    private ArrayList<AnswerOption> answers;

    /**
     * The server's question id ("id" in the response, que_id in the database).
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The local row id (local_quesid).
     */
    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    /**
     * The question's number in the test ("serial_no", stored as local_que_No).
     */
    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The id of the answer the user chose, 0 when unanswered.
     */
    public int getUserAns() {
        return userAns;
    }

    public void setUserAns(int userAns) {
        this.userAns = userAns;
    }

    public int getCorrectAnsId() {
        return correctAnsId;
    }

    public void setCorrectAnsId(int correctAnsId) {
        this.correctAnsId = correctAnsId;
    }

    /**
     * The position of the chosen option in the list, -1 when none.
     */
    public int getUserAnsPosition() {
        return userAnsPosition;
    }

    public void setUserAnsPosition(int userAnsPosition) {
        this.userAnsPosition = userAnsPosition;
    }

    public ArrayList<AnswerOption> getAnswers() {
        return answers;
    }

    /**
     * The list itself is stored, not a copy, so changes made to it after this call show through
     * getAnswers.
     */
    public void setAnswers(ArrayList<AnswerOption> answers) {
        this.answers = answers;
    }
}

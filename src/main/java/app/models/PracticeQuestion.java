/*
 * Holds one practice question: its local row id, server id, lecture id, text, explanation, the
 * user's chosen answer id, the correct answer id, the chosen position and the answer options. One
 * class serves two readers that fill different columns. Any field a reader does not set keeps its
 * Java default: null for the strings and the list, 0 for the ints.
 */
package app.models;

import java.util.ArrayList;

/**
 * A practice question of a lecture: parsed from "practice_question_list", or read back from a
 * practice_test row. Each reader fills only the columns it selects.
 */
public class PracticeQuestion {

    private int practiceTestId;
    private String id;
    private String lectureId;
    private String question;
    private String explanation;
    private int userAns;
    /**
     * Both answer ids are ints here, while AnswerOption keeps its id as a string. Comparing a
     * choice with an option therefore needs a conversion between the two.
     */
    private int correctAnsId;
    /**
     * This is an index into answers, unlike userAns, which is an answer id; a default of 0 points
     * at the first option.
     */
    private int userAnsPosition;
    private ArrayList<AnswerOption> answers;

    /**
     * The local row id (local_p_testid).
     */
    public int getPracticeTestId() {
        return practiceTestId;
    }

    public void setPracticeTestId(int practiceTestId) {
        this.practiceTestId = practiceTestId;
    }

    /**
     * The server's question id ("id" in the response, que_id in the database).
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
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
     * The list itself is stored, not a copy, so later changes to it show through getAnswers.
     */
    public void setAnswers(ArrayList<AnswerOption> answers) {
        this.answers = answers;
    }
}

/*
 * Holds one question's id, the id of the answer the user chose, the correct answer's id and a
 * colour string, as plain mutable fields with no checks.
 */
package app.models;

/**
 * A question's answer state in a finished test, as sent to submit_test.
 */
public class Answer {

    private String questionId;
    private String colour;
    /**
     * Both answer ids are strings here, while Question and PracticeQuestion keep theirs as ints.
     */
    private String userAnswerId;
    private String correctAnswerId;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getUserAnswerId() {
        return userAnswerId;
    }

    public void setUserAnswerId(String userAnswerId) {
        this.userAnswerId = userAnswerId;
    }

    public String getCorrectAnswerId() {
        return correctAnswerId;
    }

    public void setCorrectAnswerId(String correctAnswerId) {
        this.correctAnswerId = correctAnswerId;
    }
}

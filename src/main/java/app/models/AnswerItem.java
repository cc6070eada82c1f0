/*
 * Carries one question's display state in a running test as plain mutable fields with no logic.
 * The two ints default to 0 when never set, so the answer position reads 0, the first option,
 * unless -1 is set for "none".
 */
package app.models;

/**
 * A question's place in a running test: its text, grid colour and chosen option position.
 */
public class AnswerItem {

    private int localQuesId;
    private String queId;
    private String question;
    private String color;
    /**
     * This is an index into the question's option list, not an answer id; 0 is the first option.
     */
    private int userAnsPosition;

    public void setLocalQuesId(int localQuesId) {
        this.localQuesId = localQuesId;
    }

    public String getQueId() {
        return queId;
    }

    public void setQueId(String queId) {
        this.queId = queId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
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
}

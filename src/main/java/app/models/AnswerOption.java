/*
 * Holds one answer option as four strings. It is either built empty and filled through the
 * setters, or built in one step by the four-argument constructor, whose parameter order matches
 * the column order named below.
 */
package app.models;

/**
 * One answer option of a test or practice question: parsed from "objective_answers", or read
 * back from test_answers / practice_answers (ans_id, question_id, answer, right_ans).
 */
public class AnswerOption {

    private String id;
    private String questionId;
    private String answer;
    /**
     * This is kept as a string exactly as parsed or read back; nothing here converts it to a
     * boolean.
     */
    private String rightAnswer;

    public AnswerOption() {
    }

    public AnswerOption(String id, String questionId, String answer, String rightAnswer) {
        this.id = id;
        this.questionId = questionId;
        this.answer = answer;
        this.rightAnswer = rightAnswer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * The option's HTML text.
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}

/*
 * Holds one test's id, name, description, duration, type id, type and instructions as plain
 * mutable fields with no logic or checks.
 */
package app.models;

/**
 * A test of a course or chapter, from "test_response".
 */
public class Test {

    private String testId;
    private String testName;
    private String description;
    /**
     * The duration is a whole number of minutes and reads 0 if never set. The course test expects
     * the stored row for test 101 to carry test_duration=15.
     */
    private int testDuration;
    /**
     * The type id and the type string are set independently, and nothing keeps the two consistent.
     */
    private String testTypeId;
    private String type;
    private String instruction;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The "test_duration" value, in minutes.
     */
    public int getTestDuration() {
        return testDuration;
    }

    public void setTestDuration(int testDuration) {
        this.testDuration = testDuration;
    }

    public String getTestTypeId() {
        return testTypeId;
    }

    public void setTestTypeId(String testTypeId) {
        this.testTypeId = testTypeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
}

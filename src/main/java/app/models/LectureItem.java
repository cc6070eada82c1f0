/*
 * Holds one lecture's id, title, description, video location, access flag, concept and tricks
 * texts, practice and test flags and owning chapter id as plain mutable fields. Nothing here
 * rejects empty strings: the course test builds one by hand with an empty video location and
 * concept and tricks set to "", and hands it to a LectureAdapter.
 */
package app.models;

/**
 * A lecture of a chapter, from "lecture_response".
 */
public class LectureItem {

    private String lectureId;
    private String title;
    private String description;
    private String videoLocation;
    /**
     * The flag is a string, not a boolean, so a check against it compares text with "1". The
     * hand-built lecture in the test sets "1", so that its empty video, not a lock, decides what
     * happens.
     */
    private String accessStatus;
    private String concept;
    private String tricks;
    /**
     * These are int flags that read 0 when never set. The test expects watching a free lecture to
     * save both the practice and the test status as 1.
     */
    private int isPractice;
    private int isTest;
    private String chapterId;

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    /**
     * The "lecture_status" value: "1" when the user may open the lecture.
     */
    public String getAccessStatus() {
        return accessStatus;
    }

    public void setAccessStatus(String accessStatus) {
        this.accessStatus = accessStatus;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getTricks() {
        return tricks;
    }

    public void setTricks(String tricks) {
        this.tricks = tricks;
    }

    public int getIsPractice() {
        return isPractice;
    }

    public void setIsPractice(int isPractice) {
        this.isPractice = isPractice;
    }

    public int getIsTest() {
        return isTest;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}

/*
 * Holds one chapter's id, title, image, owning subject id and the user's progress as plain mutable
 * fields. Nothing here checks them, so only whoever sets the percentage keeps it in the 0 to 100
 * range.
 */
package app.models;

/**
 * A chapter of a subject, from "chapter_response".
 */
public class Chapter {

    private String chapterId;
    private String chapterTitle;
    /**
     * Progress is an int, so it holds whole percents only; one watched lecture out of three shows
     * as 33 in the course test.
     */
    private int chapterPercentage;
    private String chapterImage;
    /**
     * This links the chapter to its Subject by that subject's string id, matching the subject_id
     * column the test queries on Chapter rows.
     */
    private String subjectId;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    /**
     * The user's progress in the chapter, 0 to 100.
     */
    public int getChapterPercentage() {
        return chapterPercentage;
    }

    public void setChapterPercentage(int chapterPercentage) {
        this.chapterPercentage = chapterPercentage;
    }

    public String getChapterImage() {
        return chapterImage;
    }

    public void setChapterImage(String chapterImage) {
        this.chapterImage = chapterImage;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}

/*
 * Holds one subject's id, course id, name, list image, main image, colour code and short name as
 * plain mutable fields. The four-argument constructor fills only the id, name, image and colour,
 * in that order. A subject rebuilt that way has a null course id, main image and short name.
 */
package app.models;

/**
 * A subject of the course: parsed from "subject_response", or rebuilt from a Subjects row
 * (id, name, image, colour) for the progress list.
 */
public class Subject {

    private String subjectId;
    /**
     * The four-argument constructor leaves this null, so code that needs the course must set it
     * separately.
     */
    private String courseId;
    private String subjectName;
    private String subjectImage;
    private String color;
    private String subjectMainImage;
    private String subjectShortName;

    public Subject() {
    }

    /**
     * The arguments are taken in the order id, name, image, colour. All four are strings, so
     * swapping two of them still compiles and goes unnoticed.
     */
    public Subject(String subjectId, String subjectName, String subjectImage, String color) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.subjectImage = subjectImage;
        this.color = color;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectImage() {
        return subjectImage;
    }

    public void setSubjectImage(String subjectImage) {
        this.subjectImage = subjectImage;
    }

    /**
     * The "color_code" value, e.g. "#RRGGBB".
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSubjectMainImage() {
        return subjectMainImage;
    }

    public void setSubjectMainImage(String subjectMainImage) {
        this.subjectMainImage = subjectMainImage;
    }

    /**
     * The short name is set here but no getter for it exists in this class.
     */
    public void setSubjectShortName(String subjectShortName) {
        this.subjectShortName = subjectShortName;
    }
}

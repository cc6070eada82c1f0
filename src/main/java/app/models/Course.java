/*
 * Pairs a course's id with its title as two plain mutable strings, with no checks; Subject and
 * Question refer to a course by the same string id.
 */
package app.models;

/**
 * A course offered at registration and in the profile, from the course list response.
 */
public class Course {

    private String courseId;
    private String courseTitle;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }
}

// Stand-in for the course web service (https://<host>/webservices/*.php) that the app reaches through
// app.session.ApiEndpoints; written from the app's callers. This part reads stubs/server/seed.json
// (courses, subjects, chapters, lectures, practice questions and tests) and builds the rows the
// endpoints answer with, numbering questions and options in file order.
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {

    record Course(String id, String title, String color) {}

    record Subject(String id, String courseId, String name, String shortName, String color, String image, String mainImage) {}

    record Chapter(String id, String subjectId, String courseId, String title, String image) {}

    record Lecture(String id, String chapterId, String subjectId, String courseId, String title, String description,
                   String video, boolean paid, String concept, String tips, int isTest, JsonArray practice) {}

    /** type "1" = course test (typeId = course id), "3" = chapter test (typeId = chapter id). */
    record Test(String id, String type, String typeId, String courseId, String subjectId, String chapterId,
                String name, String description, int duration, String instruction, JsonArray questions,
                Map<String, Integer> correctByQuestion) {}

    final String contactMessage;
    final Map<String, Course> courses = new LinkedHashMap<>();
    final Map<String, Subject> subjects = new LinkedHashMap<>();
    final Map<String, Chapter> chapters = new LinkedHashMap<>();
    final Map<String, Lecture> lectures = new LinkedHashMap<>();
    final Map<String, Test> tests = new LinkedHashMap<>();
    /** Every image path the seed names, with the colour of its subject (or course) for the PNG. */
    final Map<String, String> imageColours = new HashMap<>();

    private int questionNo, optionNo, practiceNo, practiceOptionNo;

    Seed(Path file) throws Exception {
        JsonObject root;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        contactMessage = str(root, "contact_message");
        for (JsonElement ce : root.getAsJsonArray("courses")) {
            JsonObject c = ce.getAsJsonObject();
            Course course = new Course(str(c, "id"), str(c, "title"), str(c, "color"));
            courses.put(course.id(), course);
            for (JsonElement se : c.getAsJsonArray("subjects")) {
                JsonObject s = se.getAsJsonObject();
                Subject subject = new Subject(str(s, "id"), course.id(), str(s, "name"), str(s, "short"),
                        str(s, "color"), str(s, "image"), str(s, "main_image"));
                subjects.put(subject.id(), subject);
                imageColours.put(subject.image(), subject.color());
                imageColours.put(subject.mainImage(), subject.color());
                for (JsonElement he : s.getAsJsonArray("chapters")) {
                    JsonObject h = he.getAsJsonObject();
                    Chapter chapter = new Chapter(str(h, "id"), subject.id(), course.id(), str(h, "title"), str(h, "image"));
                    chapters.put(chapter.id(), chapter);
                    imageColours.put(chapter.image(), subject.color());
                    for (JsonElement le : h.getAsJsonArray("lectures")) {
                        JsonObject l = le.getAsJsonObject();
                        String id = str(l, "id");
                        lectures.put(id, new Lecture(id, chapter.id(), subject.id(), course.id(), str(l, "title"),
                                str(l, "description"), str(l, "video"), l.get("paid").getAsBoolean(), str(l, "concept"),
                                str(l, "tips"), l.get("isTest").getAsInt(), practice(id, l.getAsJsonArray("practice"))));
                    }
                    addTest(h.getAsJsonObject("test"), "3", chapter.id(), course.id(), subject.id(), chapter.id());
                }
            }
            for (JsonElement te : c.getAsJsonArray("tests")) {
                addTest(te.getAsJsonObject(), "1", course.id(), course.id(), "0", "0");
            }
        }
    }

    private JsonArray practice(String lectureId, JsonArray list) {
        JsonArray out = new JsonArray();
        if (list == null) {
            return out;
        }
        for (JsonElement qe : list) {
            JsonObject q = qe.getAsJsonObject();
            String questionId = String.valueOf(++practiceNo);
            JsonObject row = new JsonObject();
            row.addProperty("id", questionId);
            row.addProperty("lecture_id", lectureId);
            row.addProperty("question", str(q, "q"));
            row.addProperty("explanation", str(q, "explanation"));
            addOptions(row, q, "practice_question_id", questionId);
            out.add(row);
        }
        return out;
    }

    private void addTest(JsonObject t, String type, String typeId, String courseId, String subjectId, String chapterId) {
        String testId = str(t, "id");
        JsonArray questions = new JsonArray();
        Map<String, Integer> correctByQuestion = new HashMap<>();
        int serial = 0;
        for (JsonElement qe : t.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            String questionId = String.valueOf(++questionNo);
            JsonObject row = new JsonObject();
            row.addProperty("id", questionId);
            row.addProperty("test_id", testId);
            row.addProperty("course_id", courseId);
            row.addProperty("subject_id", subjectId);
            row.addProperty("chapter_id", chapterId);
            row.addProperty("lecture_id", "0");
            row.addProperty("question", str(q, "q"));
            row.addProperty("test_type", type);
            row.addProperty("serial_no", ++serial);
            row.addProperty("explanation", str(q, "explanation"));
            correctByQuestion.put(questionId, addOptions(row, q, "question_id", questionId));
            questions.add(row);
        }
        tests.put(testId, new Test(testId, type, typeId, courseId, subjectId, chapterId, str(t, "name"),
                str(t, "description"), t.get("duration").getAsInt(), str(t, "instruction"), questions, correctByQuestion));
    }

    /**
     * Numbers a seed question's options (practice and test options each have their own ids) and adds them
     * to its row as objective_answers, with correct_ans_id; returns the correct option's id.
     */
    private int addOptions(JsonObject row, JsonObject q, String questionKey, String questionId) {
        boolean practice = questionKey.startsWith("practice");
        int correct = q.get("correct").getAsInt();
        int correctId = 0;
        JsonArray options = new JsonArray();
        JsonArray texts = q.getAsJsonArray("options");
        for (int i = 0; i < texts.size(); i++) {
            int optionId = practice ? ++practiceOptionNo : ++optionNo;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(optionId));
            o.addProperty(questionKey, questionId);
            o.addProperty("answer", texts.get(i).getAsString());
            o.addProperty("right_answer", i + 1 == correct ? "1" : "0");
            options.add(o);
            if (i + 1 == correct) {
                correctId = optionId;
            }
        }
        row.addProperty("correct_ans_id", correctId);
        row.add("objective_answers", options);
        return correctId;
    }

    List<Lecture> lecturesWhere(java.util.function.Predicate<Lecture> p) {
        List<Lecture> out = new ArrayList<>();
        for (Lecture l : lectures.values()) {
            if (p.test(l)) {
                out.add(l);
            }
        }
        return out;
    }

    List<Test> testsWhere(java.util.function.Predicate<Test> p) {
        List<Test> out = new ArrayList<>();
        for (Test t : tests.values()) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

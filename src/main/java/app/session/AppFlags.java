/*
 * Shared mutable question counters: questionNumber starts at 1, questionIndex at 0.
 */
package app.session;

public class AppFlags {

    public static int questionNumber = 1;
    public static int questionIndex;
}

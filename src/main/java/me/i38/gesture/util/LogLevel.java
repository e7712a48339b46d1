/*
 * Holds one process-wide log level that any code can read or set statically.
 */
package me.i38.gesture.util;

public class LogLevel {
    public static int level;
}

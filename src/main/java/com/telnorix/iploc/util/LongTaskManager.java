package com.telnorix.iploc.util;

/**
 * Holds the entries that describe long running tasks, as carried by LongTaskEvent.
 */
public class LongTaskManager {
    /**
     * A long task: its name and the time it started.
     */
    public static class TaskEntry {
        /**
         * The task's label, also what toString returns for display.
         */
        public final String name;
        /**
         * Wall-clock msec, as System.currentTimeMillis gives.
         */
        public final long startTime;

        /**
         * Stamps the start with the time of construction, so create the entry when the task
         * starts.
         */
        public TaskEntry(String name) {
            this(name, System.currentTimeMillis());
        }

        public TaskEntry(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        public String toString() {
            return name;
        }
    }
}

/*
 * Models a native crash session's files payload and one process record. ProcessInfo can only be
 * made through its builder, whose setters store each value and return the builder so calls can be
 * chained. Only the pid can be read back.
 */
package app.report;

/**
 * Stands in for Firebase Crashlytics' CrashlyticsReport model (firebase-crashlytics is not
 * served): only the files payload and the process record with its builder.
 */
public final class CrashReport {
    private CrashReport() {
    }

    /** The files of a native crash session, as one payload. */
    public static final class FilesPayload {
    }

    public static final class Session {
        private Session() {
        }

        public static final class Application {
            private Application() {
            }

            public static final class Execution {
                private Execution() {
                }

                /** One running process: name, pid, importance and whether it is the app's main process. */
                public static final class ProcessInfo {
                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    private ProcessInfo(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public int getPid() {
                        return pid;
                    }

                    public static final class Builder {
                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public ProcessInfo build() {
                            return new ProcessInfo(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}

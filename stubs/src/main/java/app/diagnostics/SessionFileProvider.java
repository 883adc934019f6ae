package app.diagnostics;

import java.io.File;

import app.report.CrashReport;

/**
 * Stands in for Firebase Crashlytics' NativeSessionFileProvider (firebase-crashlytics is not
 * served): the files a native crash session left behind.
 */
public interface SessionFileProvider {
    File getMinidumpFile();

    CrashReport.FilesPayload getFilesPayload();

    File getAppFile();

    File getDeviceFile();

    File getOsFile();

    File getUserFile();

    File getEventsFile();
}

/*
 * Builds process records for crash reports. getSameUidProcesses lists running processes that share
 * the app's uid and flags the one named like the application's process as default;
 * getCurrentProcessInfo picks this process from that list by pid, or builds a record from its name
 * when it is not listed. The $default method fills defaults for arguments picked by a bit mask.
 */
package app.diagnostics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import app.report.CrashReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class ProcessInfoHelper {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final ProcessInfoHelper instance = new ProcessInfoHelper();

    private ProcessInfoHelper() {
    }

    public final CrashReport.Session.Application.Execution.ProcessInfo buildProcessInfo(String processName, int pid, int importance) {
        // Mask 8 sets only the default-process bit, so the result is never marked default.
        return buildProcessInfo$default(this, processName, pid, importance, false, 8, (Object)null);
    }

    // Replaces the arguments whose bit is set in the mask by their default values
    public static CrashReport.Session.Application.Execution.ProcessInfo buildProcessInfo$default(ProcessInfoHelper helper, String processName, int pid, int importance, boolean defaultProcess, int mask, Object marker) {
        // Bit 2 is pid, 4 importance and 8 defaultProcess, and processName has no bit so it always
        // passes through; mask 12 keeps the pid but zeroes importance and clears defaultProcess.
        if ((mask & 2) != 0) {
            pid = 0;
        }

        if ((mask & 4) != 0) {
            importance = 0;
        }

        if ((mask & 8) != 0) {
            defaultProcess = false;
        }

        return helper.buildProcessInfo(processName, pid, importance, defaultProcess);
    }

    public final CrashReport.Session.Application.Execution.ProcessInfo buildProcessInfo(String processName, int pid, int importance, boolean defaultProcess) {
        CrashReport.Session.Application.Execution.ProcessInfo processInfo = CrashReport.Session.Application.Execution.ProcessInfo.builder().setProcessName(processName).setPid(pid).setImportance(importance).setDefaultProcess(defaultProcess).build();
        return processInfo;
    }

    public final List<CrashReport.Session.Application.Execution.ProcessInfo> getSameUidProcesses(Context context) {
        int appUid = context.getApplicationInfo().uid;
        String defaultProcess = context.getApplicationInfo().processName;
        // The type check turns a missing activity service into an empty list rather than an
        // exception.
        Object service = context.getSystemService("activity");
        ActivityManager activityManager;
        if (service instanceof ActivityManager) {
            activityManager = (ActivityManager)service;
        } else {
            activityManager = null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        // A null list and null entries are dropped before filtering by uid.
        Iterable appProcesses = (Iterable) CollectionsKt.filterNotNull((Iterable) (runningProcesses == null ? CollectionsKt.emptyList() : runningProcesses));
        List<ActivityManager.RunningAppProcessInfo> sameUidProcesses = new ArrayList<>();

        for(Object element : appProcesses) {
            ActivityManager.RunningAppProcessInfo runningInfo = (ActivityManager.RunningAppProcessInfo)element;
            if (runningInfo.uid == appUid) {
                sameUidProcesses.add(runningInfo);
            }
        }

        // Presized to the filtered count; the 10 applies only to a non-Collection, which this
        // never is.
        List<CrashReport.Session.Application.Execution.ProcessInfo> processInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sameUidProcesses, 10));

        for(ActivityManager.RunningAppProcessInfo runningInfo : sameUidProcesses) {
            // Default is true only when the name equals the application's processName exactly, so
            // a differently named secondary process gets false.
            CrashReport.Session.Application.Execution.ProcessInfo processInfo = CrashReport.Session.Application.Execution.ProcessInfo.builder().setProcessName(runningInfo.processName).setPid(runningInfo.pid).setImportance(runningInfo.importance).setDefaultProcess(Objects.equals(runningInfo.processName, defaultProcess)).build();
            processInfos.add(processInfo);
        }

        return processInfos;
    }

    public final CrashReport.Session.Application.Execution.ProcessInfo getCurrentProcessInfo(Context context) {
        int pid = Process.myPid();
        // Linear search for the first record whose pid matches Process.myPid().
        Iterator iterator = this.getSameUidProcesses(context).iterator();

        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }

            element = iterator.next();
        } while(((CrashReport.Session.Application.Execution.ProcessInfo)element).getPid() != pid);

        CrashReport.Session.Application.Execution.ProcessInfo processInfo = (CrashReport.Session.Application.Execution.ProcessInfo)element;
        if (processInfo == null) {
            // Fallback when this process is not listed; mask 12 resets importance to 0 and default
            // to false.
            processInfo = buildProcessInfo$default(this, this.getCurrentProcessName(), pid, 0, false, 12, (Object)null);
        }

        return processInfo;
    }

    // Empty before API 28, where the process name is not available
    private final String getCurrentProcessName() {
        String processName;
        // On API 33 and up the platform name is used as is, without the empty-string fallback
        // below.
        if (Build.VERSION.SDK_INT >= 33) {
            processName = Process.myProcessName();
        } else {
            processName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
            if (processName == null) {
                processName = "";
            }
        }

        return processName;
    }
}

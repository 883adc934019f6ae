package app.work.store;

import android.annotation.SuppressLint;

import java.util.List;

import app.work.store.w_2;

/**
 * Nullness lint is suppressed, so nothing here declares whether a parameter or result may be null.
 * Callers should not assume non-null.
 */
@SuppressLint({"UnknownNullness"})
public interface WorkSpecDao {
    int countAll();

    int countByTag(String tag);

    int countNotFinished(String id);

    int countUnfinished();

    void delete(String id);

    List<w_2> getAllWorkSpecs();

    List<w_2> getEligibleWorkSpecs();

    List<androidx.work.b_2> getOutputsForTag(String tag);

    int getPeriodCount(String id);

    List<w_2> getScheduledWork();

    w_2 getWorkSpec(String id);

    k0.A_2 getWorkStateById(String id);

    List<String> getTagsForWork(String id);

    List<String> getWorkSpecIdsByGroup(String group);

    List<w_2.b_2> getWorkInfoPojosForTag(String tag);

    boolean hasUnfinishedWork();

    void insertWorkSpec(w_2 workSpec);

    void markCompleted(String id);

    void setOutput(String id, androidx.work.b_2 output);

    void setPeriodStartTime(String id, long startTime);

    void setRunAttemptCount(String id, int count);

    // Takes the state as a raw int, whereas updateState takes a k0.A_2 value followed by the id.
    void setStateById(String id, int state);

    void updateWorkSpec(w_2 workSpec);

    int updateNextScheduleTime(String id, long time);

    // Returns an int, like countAll and updateNextScheduleTime, unlike the void setters.
    int updateState(k0.A_2 state, String id);

    List<w_2> getWorkSpecsSince(long time);

    List<w_2> getWorkSpecsBatch(int limit);

    List<w_2> getWorkSpecsPage(int limit);
}

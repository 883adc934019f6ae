/*
 * Declares data access operations on stored WorkSpec records: counts, lookups by id, tag or group,
 * updates to state, output and scheduling times, inserts and deletes, and bounded list queries.
 * Most operations take a spec's string id as the key, and how each query filters is left to the
 * implementation.
 */
package app.work.store;

import android.annotation.SuppressLint;

import java.util.List;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

@SuppressLint({"UnknownNullness"})
public interface WorkSpecDao {
    int countAll();

    int countByTag(String tag);

    // Takes an id, unlike countUnfinished, which takes no argument.
    int countNotFinished(String id);

    int countUnfinished();

    void delete(String id);

    List<WorkSpec> getAllWorkSpecs();

    List<WorkSpec> getEligibleWorkSpecs();

    List<Data> getOutputsForTag(String tag);

    int getPeriodCount(String id);

    List<WorkSpec> getScheduledWork();

    WorkSpec getWorkSpec(String id);

    WorkInfo.State getWorkStateById(String id);

    List<String> getTagsForWork(String id);

    List<String> getWorkSpecIdsByGroup(String group);

    List<WorkSpec.WorkInfoPojo> getWorkInfoPojosForTag(String tag);

    boolean hasUnfinishedWork();

    void insertWorkSpec(WorkSpec workSpec);

    void markCompleted(String id);

    void setOutput(String id, Data output);

    void setPeriodStartTime(String id, long startTime);

    void setRunAttemptCount(String id, int count);

    // Takes the state as a raw int, whereas updateState takes a WorkInfo.State value followed by the id.
    void setStateById(String id, int state);

    void updateWorkSpec(WorkSpec workSpec);

    int updateNextScheduleTime(String id, long time);

    int updateState(WorkInfo.State state, String id);

    List<WorkSpec> getWorkSpecsSince(long time);

    // The batch and page queries both take only a limit and no offset.
    List<WorkSpec> getWorkSpecsBatch(int limit);

    List<WorkSpec> getWorkSpecsPage(int limit);
}

package app.work.store;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

public final class WorkSpecMappingKt {
    /**
     * Pairs the spec's id with its generation to make a WorkGenerationalId.
     */
    public static final WorkGenerationalId toWorkSpecId(WorkSpec workSpec) {
        return new WorkGenerationalId(workSpec.id, workSpec.getGeneration());
    }
}

package app.work.store;

import app.work.store.n_2;
import app.work.store.w_2;

public final class WorkSpecMappingKt {
    /**
     * Pairs field a with d() of the same spec to make an n_2.
     */
    public static final n_2 toWorkSpecId(w_2 workSpec) {
        return new n_2(workSpec.a, workSpec.d());
    }
}

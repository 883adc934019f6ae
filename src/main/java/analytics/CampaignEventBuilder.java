/*
 * Collects the parameters of a campaign hit in a map under fixed keys. Each setter overwrites its
 * key and returns the builder for chaining, and build returns a copy, so later setter calls do not
 * change maps that were already built.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of a campaign hit for Tracker.send: campaign name, source and medium.
 */
public class CampaignEventBuilder {
    private final Map<String, String> params = new HashMap<>();

    public CampaignEventBuilder() {
        // Added in the constructor so every built map has the hit type, even when no setter is
        // called.
        params.put("&t", "event");
    }

    public CampaignEventBuilder setCampaign(String campaign) {
        params.put("&cn", campaign);
        return this;
    }

    public CampaignEventBuilder setSource(String source) {
        params.put("&cs", source);
        return this;
    }

    public CampaignEventBuilder setMedium(String medium) {
        params.put("&cm", medium);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}

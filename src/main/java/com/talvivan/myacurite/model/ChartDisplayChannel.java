package com.talvivan.myacurite.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel the chart screen shows, by name, with the sensors drawn in it.
 */
public class ChartDisplayChannel {
    public String name;
    public List<Sensor> includedChannels = new ArrayList<>();

    public ChartDisplayChannel(String name) {
        this.name = name;
    }
}

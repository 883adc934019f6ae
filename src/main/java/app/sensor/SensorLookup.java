/*
 * Finds a sensor on a claimed device by its type code, searching either the regular sensor list or
 * the wired sensor list.
 */
package app.sensor;

import com.talvivan.myacurite.model.ClaimedDevice;

import java.util.Iterator;

class SensorLookup {

    /**
     * A linear scan that stops at the first sensor whose type code equals sensorCode, ignoring
     * case. It returns null when nothing matches, including for an empty list.
     */
    static ClaimedDevice.Sensor findSensor(ClaimedDevice device, String sensorCode) {
        ClaimedDevice.Sensor foundSensor = null;
        Iterator<ClaimedDevice.Sensor> it = device.getSensors().iterator();
        while (it.hasNext() && foundSensor == null) {
            ClaimedDevice.Sensor currentSensor = it.next();
            if (currentSensor.getType().getCode().equalsIgnoreCase(sensorCode)) {
                foundSensor = currentSensor;
            }
        }
        return foundSensor;
    }

    /**
     * The same search, run over getWiredSensors instead of getSensors.
     */
    static ClaimedDevice.Sensor findWiredSensor(ClaimedDevice device, String sensorCode) {
        ClaimedDevice.Sensor foundSensor = null;
        Iterator<ClaimedDevice.Sensor> it = device.getWiredSensors().iterator();
        while (it.hasNext() && foundSensor == null) {
            ClaimedDevice.Sensor currentSensor = it.next();
            if (currentSensor.getType().getCode().equalsIgnoreCase(sensorCode)) {
                foundSensor = currentSensor;
            }
        }
        return foundSensor;
    }

}

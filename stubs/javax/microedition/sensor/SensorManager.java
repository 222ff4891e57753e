// Plain stand-in for the JSR-256 SensorManager: this machine has no sensor API, so it offers
// one simulated 3-channel accelerometer (org.microemu.cldc.sensor.Connection).
package javax.microedition.sensor;

import org.microemu.cldc.sensor.Connection;

public final class SensorManager {

	private SensorManager() {
	}

	public static SensorInfo[] findSensors(String quantity, String contextType) {
		if (quantity == null || quantity.equals(Connection.QUANTITY)) {
			return new SensorInfo[] { Connection.INFO };
		}
		return new SensorInfo[0];
	}
}

// Plain stand-in for the JSR-256 DataListener interface.
package javax.microedition.sensor;

public interface DataListener {

	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}

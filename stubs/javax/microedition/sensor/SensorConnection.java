// Plain stand-in for the JSR-256 SensorConnection interface (called members only).
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {

	void setDataListener(DataListener listener, int bufferSize);

	void removeDataListener();
}

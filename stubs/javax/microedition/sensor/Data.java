// Plain stand-in for the JSR-256 Data interface (called members only).
package javax.microedition.sensor;

public interface Data {

	double[] getDoubleValues();

	int[] getIntValues();
}

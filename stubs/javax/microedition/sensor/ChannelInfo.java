// Plain stand-in for the JSR-256 ChannelInfo interface (called members only).
package javax.microedition.sensor;

public interface ChannelInfo {

	int TYPE_DOUBLE = 1;

	int TYPE_INT = 2;

	int getDataType();
}

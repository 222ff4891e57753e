// Plain stand-in for the JSR-256 SensorInfo interface (called members only).
package javax.microedition.sensor;

public interface SensorInfo {

	ChannelInfo[] getChannelInfos();

	String getUrl();
}

// Plain stand-in for a phone's accelerometer (JSR-256 "sensor:" connections). MicroEmulator's
// Connector.open("sensor:...") loads this class by name. A listener thread delivers the reading
// of the system property "accelerometer" ("x,y,z" in m/s^2, 0,0,0 when unset) every 50 ms.
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, SensorConnection, Runnable {

	public static final String QUANTITY = "acceleration";

	private static final ChannelInfo DOUBLE_CHANNEL = new ChannelInfo() {
		public int getDataType() {
			return TYPE_DOUBLE;
		}
	};

	public static final SensorInfo INFO = new SensorInfo() {
		public ChannelInfo[] getChannelInfos() {
			return new ChannelInfo[] { DOUBLE_CHANNEL, DOUBLE_CHANNEL, DOUBLE_CHANNEL };
		}

		public String getUrl() {
			return "sensor:" + QUANTITY;
		}
	};

	private DataListener listener;

	private int bufferSize;

	private Thread thread;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!name.startsWith(INFO.getUrl())) {
			throw new IOException("no sensor at " + name);
		}
		return new Connection();
	}

	/**
	 * No null or size check here, unlike JSR-256, which throws NullPointerException for a null
	 * listener and IllegalArgumentException for a bufferSize below 1.
	 */
	public synchronized void setDataListener(DataListener listener, int bufferSize) {
		this.listener = listener;
		this.bufferSize = bufferSize;
		if (thread == null) {
			thread = new Thread(this, "accelerometer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void removeDataListener() {
		listener = null;
		thread = null;
	}

	public void close() {
		removeDataListener();
	}

	/** The current reading of each axis, from the "accelerometer" system property. */
	static double[] reading() {
		double[] axes = new double[3];
		String value = System.getProperty("accelerometer");
		if (value != null) {
			String[] parts = value.split(",");
			for (int i = 0; i < 3 && i < parts.length; i++) {
				axes[i] = Double.parseDouble(parts[i].trim());
			}
		}
		return axes;
	}

	public void run() {
		while (true) {
			DataListener target;
			int size;
			synchronized (this) {
				if (thread != Thread.currentThread()) {
					return;
				}
				target = listener;
				size = bufferSize;
			}
			double[] axes = reading();
			Data[] data = new Data[3];
			for (int i = 0; i < 3; i++) {
				data[i] = new Values(axes[i], size);
			}
			target.dataReceived(this, data, false);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One channel's buffer: the same reading repeated bufferSize times. */
	private static final class Values implements Data {

		private final double[] values;

		Values(double value, int size) {
			values = new double[size];
			for (int i = 0; i < size; i++) {
				values[i] = value;
			}
		}

		public double[] getDoubleValues() {
			return values;
		}

		/**
		 * Truncates each reading to int, where JSR-256 throws IllegalStateException for a channel
		 * of TYPE_DOUBLE, the type every channel here reports.
		 */
		public int[] getIntValues() {
			int[] ints = new int[values.length];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = (int) values[i];
			}
			return ints;
		}
	}
}

/*
 * Sensor handle whose constructor needs the DeviceUtils context and requests the sensor system
 * service; close does nothing.
 */
package javax.microedition.sensor;

import android.content.Context;

import com.solsatra.android.wrapper.DeviceUtils;
import javax.microedition.device.SensorHandle;

public final class MotionSensor implements SensorHandle {

    public static SensorHandle instance;

    public MotionSensor(){
        // Without a context set, construction fails with a RuntimeException and no handle is made.
        if (DeviceUtils.getContext() == null) {
	    throw new RuntimeException("Utils.context is null, can't init motion sensor");
	}
        DeviceUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public final void close(){
    }

}

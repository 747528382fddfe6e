package javax.microedition.device;

/**
 * A connection to a device sensor.
 */
public interface SensorHandle extends javax.microedition.io.Connection {
}

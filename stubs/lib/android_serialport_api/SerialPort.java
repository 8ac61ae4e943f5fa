/*
 * Stand-in for the android_serialport_api library, which no registry serves. The real one
 * opens and configures the port natively; this one opens the device node as a plain file, so a
 * pseudo-terminal from socat (already raw) serves as the serial line. The baud rate and flags
 * are not applied.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (device.exists() && (!device.canRead() || !device.canWrite())) {
            throw new SecurityException("No read/write access to " + device);
        }
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}

/*
 * Stand-in for the body-temperature sensor on the serial line. It answers each request
 * A5 55 01 FB with one frame 5A 00 AMB BODY STATUS A5 for the next reading given, the last one
 * repeating. A reading is BODY[,AMBIENT[,STATUS]]: ambient 25.0 and status 0 by default; the
 * frame carries signed offsets in tenths from 36 (body) and 25 (ambient).
 * Run: java stubs/Sensor.java /dev/ttyV1 30 36.5 36.5 36.5
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Sensor {
    static final byte[] REQUEST = {(byte) 0xA5, 0x55, 0x01, (byte) 0xFB};

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/Sensor.java DEVICE BODY[,AMBIENT[,STATUS]]...");
            System.exit(2);
        }
        try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
            int next = 1, matched = 0, b;
            while ((b = in.read()) >= 0) {
                matched = (byte) b == REQUEST[matched] ? matched + 1 : ((byte) b == REQUEST[0] ? 1 : 0);
                if (matched < REQUEST.length) continue;
                matched = 0;
                String[] reading = args[next].split(",");
                float body = Float.parseFloat(reading[0]);
                float ambient = reading.length > 1 ? Float.parseFloat(reading[1]) : 25f;
                int status = reading.length > 2 ? Integer.parseInt(reading[2]) : 0;
                out.write(new byte[]{0x5A, 0, offset(ambient, 25f), offset(body, 36f), (byte) status, (byte) 0xA5});
                out.flush();
                System.out.println("sent body " + body + " ambient " + ambient + " status " + status);
                if (next < args.length - 1) next++;
            }
        }
    }

    static byte offset(float value, float base) {
        return (byte) Math.round((value - base) * 10);
    }
}

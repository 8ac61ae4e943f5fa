/*
 * Runs the serial service under Robolectric against a real pseudo-terminal and a local HTTP
 * server. setUp links a socat pair and gives the service one end as its ttyS. It keeps the other
 * end as sensorIn and sensorOut, so tests read the service's requests and write sensor frames. The
 * server queues each request as one line in uploads and, while holdUploads is set, delays its
 * reply until release is counted down. Each test builds the service through controller; tearDown
 * destroys it, frees a held reply, stops the server and socat and deletes the config. idleUntil
 * keeps draining the main looper, because the service's threads hand their work to it.
 */
package com.valvoto.temperature.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.valvoto.temperature.AppConfig;
import com.valvoto.temperature.R;
import com.valvoto.temperature.http.AppHttpConsts;
import com.valvoto.temperature.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the service does, as Robolectric starts it, over a socat pseudo-terminal pair. */
@RunWith(RobolectricTestRunner.class)
public class SerialTest {
    /**
     * The bytes the service writes to ask the sensor for a reading; readRequest and the port tests
     * compare against them.
     */
    static final byte[] REQUEST = {(byte) 0xA5, 0x55, 0x01, (byte) 0xFB};
    /**
     * Deleted before and after each test, so a config from one test or run never reaches the next.
     */
    final File config = new File(AppConfig.PATHFILE);
    Process socat;
    /**
     * The service-side device name without its /dev/ prefix, which the service adds back, as the
     * no-such-tty toast shows.
     */
    String ttyS;
    InputStream sensorIn;
    FileOutputStream sensorOut;
    HttpServer server;
    String url;
    /**
     * Filled on the server's thread and drained with poll, so a test can wait for an upload with a
     * timeout instead of sleeping.
     */
    final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    /**
     * Only tearDown counts it down, freeing any reply still held; a held reply also gives up after
     * 10 s.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * volatile because the server's thread reads it after the test thread sets it.
     */
    volatile boolean holdUploads;
    /**
     * Set by start. Tests that destroy the service themselves set it to null, so tearDown does not
     * destroy the service twice.
     */
    ServiceController<serial> controller;

    @Before
    public void setUp() throws Exception {
        // A config left by an earlier run would change what start finds.
        config.delete();
        File dir = Files.createTempDirectory("tty").toFile();
        // Two raw pseudo-terminals joined back to back and reached through the symlinks A and B.
        // Raw mode with echo off passes the bytes unchanged in both directions.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/A", "pty,raw,echo=0,link=" + dir + "/B").start();
        File a = new File(dir, "A"), b = new File(dir, "B");
        // socat makes the links asynchronously, so this waits up to 100 × 50 ms = 5 s. If they
        // never appear, readSymbolicLink below throws.
        for (int i = 0; i < 100 && !(a.exists() && b.exists()); i++) Thread.sleep(50);
        // A links to a path such as /dev/pts/3; cutting the prefix leaves pts/3, the form the
        // config's ttyS takes.
        ttyS = Files.readSymbolicLink(a.toPath()).toString().substring("/dev/".length());
        sensorIn = new FileInputStream(b);
        sensorOut = new FileOutputStream(b);
        // Port 0 lets the system pick a free port, which url reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uploads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Holding the reply keeps the upload in flight, which the stop test needs in order to
            // destroy the service mid-call.
            try {
                if (holdUploads) release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Length -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The query is kept so tests can check that it survives in the posted URL and in the QR
        // text.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload?device=1";
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed first, so it can cancel its upload and stop its threads while
        // the server and port still exist. release follows, so no server thread stays blocked.
        if (controller != null) controller.destroy();
        release.countDown();
        server.stop(0);
        socat.destroy();
        config.delete();
    }

    void writeConfig(String json) throws Exception {
        // Makes the config's folder when it is absent.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    serial startWithConfig(String ttyS) throws Exception {
        // Every key holds a string, numbers included. url carries this test's server port, and
        // keycode_value K1 is what startReadsTheConfigAndOpensThePort expects in
        // AppHttpConsts.KEYCODE.
        writeConfig("{\"ttyS\":\"" + ttyS + "\",\"startTemp\":\"34\",\"highTemp\":\"37.3\",\"standardTemp\":\"36\","
                + "\"variance\":\"0.8\",\"url\":\"" + url + "\",\"temperature\":\"temp\",\"name\":\"name\","
                + "\"contact\":\"contact\",\"keycode\":\"keycode\",\"keycode_value\":\"K1\"}");
        return start();
    }

    serial start() {
        // create runs onCreate only and sends no start command, so whatever the tests see comes
        // from onCreate.
        controller = Robolectric.buildService(serial.class).create();
        return controller.get();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 passes of 25 ms, about 5 s, each draining the main looper before sleeping. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    byte[] readRequest() throws Exception {
        // Waits up to 100 × 20 ms = 2 s until a whole request is buffered, then takes four bytes.
        for (int i = 0; i < 100 && sensorIn.available() < 4; i++) Thread.sleep(20);
        assertTrue("no request from the service", sensorIn.available() >= 4);
        byte[] got = new byte[4];
        sensorIn.read(got);
        return got;
    }

    void frame(int ambient, int body, int status) throws Exception {
        // Fixed framing bytes surround ambient, body and status. Ambient and body are signed byte
        // offsets in tenths from 25.0 and 36.0, so ambient 3 is 25.3 and body 5 is 36.5. The 250
        // ms sleep gives the reader thread time to consume the frame before the test checks the
        // state.
        sensorOut.write(new byte[]{0x5A, 0, (byte) ambient, (byte) body, (byte) status, (byte) 0xA5});
        Thread.sleep(250);
    }

    /** The pending timer tasks due at least 180 s after the given time, read off the timer threads. */
    static List<TimerTask> timersDueFrom(long time) throws Exception {
        // Each java.util.Timer runs on a TimerThread whose private field queue holds a task queue.
        // That queue keeps its tasks in a private TimerTask array also named queue, and reflection
        // reads that array.
        List<TimerTask> tasks = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
            Field queueField = thread.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(thread);
            Field tasksField = queue.getClass().getDeclaredField("queue");
            tasksField.setAccessible(true);
            for (TimerTask task : (TimerTask[]) tasksField.get(queue)) {
                // Unused slots in the array are null, hence the check. scheduledExecutionTime is
                // in ms, so a task due at time + 180 000 or later is kept and one due sooner is
                // not.
                if (task != null && task.scheduledExecutionTime() >= time + 180 * 1000) tasks.add(task);
            }
        }
        return tasks;
    }

    static String message(Dialog dialog) {
        // Text of the tv_message view, where the result dialogs put the temperature.
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    static String decode(Bitmap bitmap) throws Exception {
        // ZXing reads the ARGB pixels as luminance. QRCodeReader throws if it finds no code, which
        // fails the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startWithoutConfigShowsDeviceErrorWhoseOkStopsTheService() {
        // With no config file, start shows device_error with the file's path, and OK stops the
        // service.
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.device_error), shadowOf(dialog).getTitle().toString());
        assertEquals(str(R.string.device_error_file) + ":" + AppConfig.PATHFILE, shadowOf(dialog).getMessage().toString());
        // The click's work runs on the main looper. Once the looper is idle, the shadow
        // application has recorded the stop request that getNextStoppedService returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serial.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startReadsTheConfigAndOpensThePort() throws Exception {
        serial service = startWithConfig(ttyS);
        // The config's strings arrive as floats, so "37.3" gives exactly 37.3f.
        assertEquals(37.3f, service.highTemp, 0f);
        assertEquals(0.8f, service.variance, 0f);
        assertEquals(url, AppHttpConsts.URL_UPLOAD);
        assertEquals("K1", AppHttpConsts.KEYCODE);
        // No dialog means no key was reported as missing. readRequest then shows that the port was
        // opened and polled.
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(REQUEST, readRequest());
    }

    @Test
    public void configErrorsAreShownAndAMissingKeyStillOpensThePort() throws Exception {
        // A config with only ttyS: the dialog names startTemp among the absent keys, yet the port
        // still opens and is polled.
        writeConfig("{\"ttyS\":\"" + ttyS + "\"}");
        start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("startTemp"));
        assertArrayEquals(REQUEST, readRequest());
        controller.destroy();

        // A device that does not exist is reported by a toast naming its full /dev/ path.
        startWithConfig("no-such-tty");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/dev/no-such-tty"));
    }

    @Test
    public void writerPollsTheSensorEvery500msUntilStopped() throws Exception {
        startWithConfig(ttyS);
        // The first request is discarded so that timing starts at a request. The 400 ms bound
        // leaves slack under the 500 ms period.
        readRequest();
        long first = System.currentTimeMillis();
        assertArrayEquals(REQUEST, readRequest());
        assertTrue(System.currentTimeMillis() - first >= 400);
        Thread writer = controller.get().writeThread;
        controller.destroy();
        controller = null;
        // Destroying the service must end the writer within 2 s.
        writer.join(2000);
        assertFalse(writer.isAlive());
    }

    @Test
    public void framesOfAPersonBringMeasuringThenResultAndALog() throws Exception {
        serial service = startWithConfig(ttyS);
        frame(0, 0, 0); // body 36.0 at status 0 but start is MEASURING: no dialog yet
        frame(0, -100, 0); // body 26.0: idle
        // A body of 26.0 at status 0 puts the service in IDLE, from which an in-range frame starts
        // a measurement.
        assertEquals(MeasureStatus.IDLE, service.measureStatus);
        frame(-10, -5, 0); // ambient 24.0, body 35.5
        // The first in-range frame opens the measuring dialog and, later, SHOWINFO. The result
        // dialog needs a second frame.
        idleUntil(() -> service.measureDialog != null && service.measureDialog.isShowing());
        idleUntil(() -> service.measureStatus == MeasureStatus.SHOWINFO);
        // Taken at SHOWINFO, so timersDueFrom finds the result dialog's close task, which is due
        // at least 180 s later.
        long firstShown = System.currentTimeMillis();
        frame(-10, -5, 0);
        idleUntil(() -> service.dialog != null);
        assertEquals("36.3 ℃", message(service.dialog)); // 35.5 below standardTemp 36, plus variance 0.8
        List<TimerTask> firstClose = timersDueFrom(firstShown);
        // Exactly one such task exists, the close of this first dialog. It is kept so it can be
        // run by hand below.
        assertEquals(1, firstClose.size());
        // The log is in the config's folder, one file per hour, named by the yyyyMMdd-HH pattern.
        String log = new String(Files.readAllBytes(new File("/sdcard/temperature/",
                new SimpleDateFormat("yyyyMMdd-HH").format(System.currentTimeMillis()) + ".log").toPath()));
        // Each raw reading is logged. The reading that becomes the result is logged again with the
        // result and the variance added.
        assertTrue(log, log.contains("temp:35.5 bg:24.0\n"));
        assertTrue(log, log.contains("temp:35.5 bg:24.0 result: 36.3 variance:0.8\n"));

        frame(0, 5, 1); // another status: idle
        assertEquals(MeasureStatus.IDLE, service.measureStatus);
        // The first dialog is closed by hand before the next person is measured.
        service.dialog.findViewById(R.id.btn_cancel_pop).performClick();
        frame(0, 4, 0); // 36.4, at or above standardTemp: shown as is
        idleUntil(() -> service.measureStatus == MeasureStatus.SHOWINFO);
        frame(0, 4, 0);
        idleUntil(() -> service.dialog != null);
        assertEquals("36.4 ℃", message(service.dialog));
        firstClose.get(0).run(); // the first dialog's 180 s close leaves this one open
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.dialog.isShowing());
    }

    @Test
    public void readingsKeepTheLastEight() {
        // Nine readings with times 0 to 8 leave eight, and the one dropped is the oldest, so index
        // 0 holds time 1.
        serial service = start();
        for (int i = 0; i < 9; i++) {
            HuManInfo info = new HuManInfo();
            info.time = i;
            service.addToReadings(info);
        }
        assertEquals(8, service.readings.size());
        assertEquals(1, service.readings.get(0).time);
    }

    @Test
    public void resultDialogShowsTheQrAndSavesTheForm() throws Exception {
        serial service = startWithConfig(ttyS);
        // 38 is above highTemp 37.3, and the panel gets a plain colour. 36.5 below gets a
        // gradient.
        service.showCustomDialog("38 ℃", 38f);
        AlertDialog high = service.dialog;
        assertTrue(high.findViewById(R.id.temp_layout).getBackground() instanceof ColorDrawable);
        high.findViewById(R.id.btn_cancel_pop).performClick();
        assertFalse(high.isShowing());

        service.showCustomDialog("36.5 ℃", 36.5f);
        AlertDialog dialog = service.dialog;
        assertTrue(dialog.findViewById(R.id.temp_layout).getBackground() instanceof GradientDrawable);
        ImageView qr = dialog.findViewById(R.id.img_qrcode);
        // The QR text is the upload URL with &a_temp= and the value appended after its existing
        // query.
        assertEquals(url + "&a_temp=36.5", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // With name and contact empty, save shows tip_input and keeps the dialog open. Had it
        // posted, the poll below would return that post instead.
        dialog.findViewById(R.id.btn_save_pop).performClick();
        assertEquals(str(R.string.tip_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.recordName)).setText("Ann Lee");
        ((EditText) dialog.findViewById(R.id.telephone)).setText("555");
        ((EditText) dialog.findViewById(R.id.edt_ic)).setText("X9");
        // Set by hand because this dialog was opened directly. Save must return the service to
        // IDLE.
        service.measureStatus = MeasureStatus.SHOWINFO;
        dialog.findViewById(R.id.btn_save_pop).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MeasureStatus.IDLE, service.measureStatus);
        // The fields go under the config's names, with ic under its fixed name. The space in the
        // name is form-encoded as %20.
        assertEquals("POST /upload?device=1 temp=36.5&name=Ann%20Lee&contact=555&ic=X9&keycode=K1",
                uploads.poll(5, TimeUnit.SECONDS));

        // Points the upload at port 1 on the loopback host, so the call fails. The failure must
        // reach the user as a toast naming that host and port.
        AppHttpConsts.URL_UPLOAD = "http://127.0.0.1:1/upload?device=1";
        service.showCustomDialog("36.5 ℃", 36.5f);
        ((EditText) service.dialog.findViewById(R.id.recordName)).setText("Ann");
        ((EditText) service.dialog.findViewById(R.id.telephone)).setText("555");
        service.dialog.findViewById(R.id.btn_save_pop).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1"));
    }

    @Test
    public void stopCancelsTheUploadAndEndsTheThreads() throws Exception {
        // The server holds the reply, so the upload is still in flight when the service is
        // destroyed.
        holdUploads = true;
        serial service = startWithConfig(ttyS);
        service.showCustomDialog("36.5 ℃", 36.5f);
        ((EditText) service.dialog.findViewById(R.id.recordName)).setText("Ann");
        ((EditText) service.dialog.findViewById(R.id.telephone)).setText("555");
        service.dialog.findViewById(R.id.btn_save_pop).performClick();
        // Waiting until the server has the request means the call is running, not just queued, at
        // destroy.
        uploads.poll(5, TimeUnit.SECONDS);
        controller.destroy();
        controller = null;
        idleUntil(() -> ShadowToast.shownToastCount() == 1); // onError, while the server still holds the reply
        // An interrupt does not wake a blocking read on a file stream, so the frame gives the
        // reader a read to return from.
        Thread reader = service.readThread;
        frame(0, 0, 0); // the reader, interrupted, ends after its next read
        reader.join(2000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void keyCodeIsAskedForUntilOneIsStored() throws Exception {
        serial service = start();
        // With no key stored, initKeyCode asks for one. OK with an empty field toasts the prompt
        // and keeps the dialog open.
        service.initKeyCode();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.tip_keycode), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.tip_keycode)));
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText("KEY-7");
        // A non-empty key closes the dialog and is stored under i3d_key_code in the temperature
        // preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("KEY-7", SPUtil.get(service, "i3d_key_code", ""));

        service.initKeyCode(); // stored: reads the config, here missing
        assertEquals(str(R.string.device_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void warningIsRedAndClosesAfterFiveSeconds() throws Exception {
        serial service = start();
        // showDialog colours the text red through a ForegroundColorSpan, with dialog_ok as its
        // button.
        service.showDialog("38.2 ℃");
        AlertDialog dialog = service.dialog;
        assertEquals(str(R.string.temp_warn), shadowOf(dialog).getTitle().toString());
        Spanned message = (Spanned) shadowOf(dialog).getMessage();
        assertEquals("38.2 ℃", message.toString());
        assertEquals(Color.RED, message.getSpans(0, message.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(str(R.string.dialog_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // At 4.5 s the dialog must still be open. idleUntil then allows about 5 s more for it to
        // close, which brackets the five-second close.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        idleUntil(() -> !dialog.isShowing());
    }

    @Test
    public void toastFromAnotherThread() throws Exception {
        serial service = start();
        // Called off the main thread, the toast appears only after the main looper runs, so the
        // call is handed to that looper. Its duration passes through unchanged.
        Thread thread = new Thread(() -> service.showMessageToast("hello", Toast.LENGTH_LONG));
        thread.start();
        thread.join();
        idleUntil(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void sampleLoopPostsTheSampleResult() throws Exception {
        serial service = start();
        // testThread starts mainThread, whose loop posts the sample result 40C. Clearing mainFlag
        // and interrupting the thread must end it within 2 s.
        service.testThread();
        idleUntil(() -> service.dialog != null);
        assertEquals("40C", message(service.dialog));
        service.mainFlag = false;
        service.mainThread.interrupt();
        service.mainThread.join(2000);
        assertFalse(service.mainThread.isAlive());
    }

    @Test
    public void qrBitmapEncodesTheUrlInTheGivenColours() throws Exception {
        // The bitmap keeps the given 200 × 100 size. Its corner is the last colour passed, so that
        // colour is the background and the code is drawn in the other.
        Bitmap bitmap = serial.createQRCodeBitmap("http://x/y?a=1", 200, 100, "UTF-8", "H", "1", Color.BLUE, Color.YELLOW);
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertEquals(Color.YELLOW, bitmap.getPixel(0, 0));
        assertEquals("http://x/y?a=1", decode(bitmap));
        // Empty content or a negative width gives null instead of a bitmap.
        assertNull(serial.createQRCodeBitmap("", 200, 200, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
        assertNull(serial.createQRCodeBitmap("http://x", -1, 200, "UTF-8", "H", "1", Color.BLACK, Color.WHITE));
    }
}

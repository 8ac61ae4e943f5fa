/*
 * Drives the service without a device by polling. Each 50 ms pass drains the main looper, then
 * prints the dialogs and the toast that appeared since the last pass. Counts of dialogs and toasts
 * already printed keep any one from being printed twice. collectTexts flattens a dialog's view
 * tree into its non-empty texts.
 */
package com.valvoto.temperature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoto.temperature.services.serial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The host's part, and no more: starts the service under Robolectric as the system would, runs
 * the main looper, prints each dialog as it opens and each toast, and after -Dseconds (60 by
 * default) destroys the service.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws InterruptedException {
        // The deadline is in wall-clock milliseconds; for example -Dseconds=5 gives now plus 5000.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
        // startCommand(0, 1) sends no flags and start id 1, as the system would for a first start.
        ServiceController<serial> service = Robolectric.buildService(serial.class).create().startCommand(0, 1);
        int dialogs = 0, toasts = 0;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper so far, including work the service's
            // threads posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs indexes into the growing list of shown dialogs, so only the new ones are
            // printed.
            for (; dialogs < shown.size(); dialogs++) {
                StringBuilder texts = new StringBuilder();
                collectTexts(shown.get(dialogs).getWindow().getDecorView(), texts);
                System.out.println("dialog:" + texts);
            }
            // Only the latest toast's text is read, so two toasts within one 50 ms pass print as
            // one line with the later text.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        }
        service.destroy();
        System.out.println("service destroyed");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A TextView with text is printed and not descended into. An empty one is skipped, since a
        // TextView is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

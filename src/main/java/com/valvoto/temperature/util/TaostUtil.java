package com.valvoto.temperature.util;

import android.content.Context;
import android.widget.Toast;

public class TaostUtil {
    /** Shows msg as a toast; status is its duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showTextToas(Context context, String msg, int status) {
        Toast.makeText(context, msg, status).show();
    }
}

/*
 * Reports whether a file or folder exists at the path.
 */
package com.valvoto.temperature.http;

import java.io.File;

public class DownloadUtil {
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}

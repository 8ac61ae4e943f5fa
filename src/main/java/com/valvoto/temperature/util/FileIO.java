package com.valvoto.temperature.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileIO {
    /** Appends text to the file, making its folder first. */
    public static void append(File file, String text) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Locates config.ini in a given directory, or the working directory, and reads named string
 * settings from it. setConfigFile must run before get, and each get reloads the file into one
 * shared Properties, so keys loaded earlier stay present.
 */
package com.brilavik.sdk.thermalprinter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigFileReader {
    static Properties configuration = new Properties();
    static File configFile;

    public static void setConfigFile(String dirPath) throws IOException {
        if (dirPath != null) {
            // A null dirPath resolves config.ini against the process working directory.
            configFile = new File(dirPath, "config.ini");
        } else {
            configFile = new File("config.ini");
        }
    }

    public static File getConfigFile() {
        return configFile;
    }

    public static String get(String name, String def) throws IOException, IllegalArgumentException {
        try (FileInputStream stream = new FileInputStream(configFile)) {
            configuration.load(stream);
        }
        return configuration.getProperty(name, def);
    }
}

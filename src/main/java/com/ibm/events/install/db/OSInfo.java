package com.ibm.events.install.db;

/**
 * Information on the operating system that the command runs on.
 */
public class OSInfo {

    /**
     * Tells whether the operating system is Windows.
     * 
     * @return boolean True when the os.name system property names Windows.
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}

package com.ibm.events.install.db;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File helpers of the database configuration commands.
 */
public class FileUtils {

    private static final String CLASS_NAME = FileUtils.class.getName();
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    /**
     * Makes the separators of a path those of this system.
     * 
     * @param path
     *            The path.
     * @return String The path with this system's separators.
     */
    public static String fixFilePath(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * Sets each listed file executable.
     * 
     * @param files
     *            The paths of the files.
     * @return boolean False if a file could not be made executable.
     */
    public static boolean setExecutable(List files) {

        final String methodName = "setExecutable";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, files);
        }

        boolean result = true;
        for (Iterator it = files.iterator(); it.hasNext();) {
            if (!new File((String) it.next()).setExecutable(true)) {
                result = false;
            }
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName, Boolean.valueOf(result));
        }

        return result;
    }

    /**
     * Tells whether a file exists.
     * 
     * @param path
     *            The path of the file, or null.
     * @return boolean False for null or a path where no file is.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}

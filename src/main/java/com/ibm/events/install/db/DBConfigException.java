package com.ibm.events.install.db;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Error of a database configuration command, whose message is the text of a
 * key in a message resource bundle.
 */
public class DBConfigException extends Exception {

    /**
     * Constructs the exception with the text of a message key.
     * 
     * @param messageKey
     *            The key of the message in the bundle.
     * @param bundleName
     *            The name of the resource bundle.
     * @param args
     *            The values that are formatted into the message.
     */
    public DBConfigException(String messageKey, String bundleName, Object[] args) {
        super(MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(messageKey), args));
    }
}

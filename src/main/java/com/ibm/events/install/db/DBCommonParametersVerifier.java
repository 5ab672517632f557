package com.ibm.events.install.db;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verifies the parameters that the database commands of every database type
 * share.
 */
public class DBCommonParametersVerifier {

    private static final String CLASS_NAME = DBCommonParametersVerifier.class.getName();
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    private final DBAbstractAdminCommand dbAdminCmd;

    /**
     * Constructs the verifier.
     * 
     * @param dbAdminCmd
     *            The database command whose parameters are verified.
     */
    public DBCommonParametersVerifier(DBAbstractAdminCommand dbAdminCmd) {
        this.dbAdminCmd = dbAdminCmd;
    }

    /**
     * Verifies the database port.
     * 
     * @param portObj
     *            The port, as a String or an Integer.
     * @throws DBConfigException
     *             If the port is missing, empty or not a whole number from 1
     *             to 65535.
     */
    public void verifyDBPort(Object portObj) throws DBConfigException {

        final String methodName = "verifyDBPort";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, portObj);
        }

        if (portObj == null) {
            throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "dbPort" });
        }

        String port = String.valueOf(portObj).trim();

        if (port.length() == 0) {
            throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "dbPort" });
        }

        int portNumber = 0;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            // portNumber stays 0, which is out of range
        }

        if (portNumber < 1 || portNumber > 65535) {
            throw new DBConfigException("CEIIN0701E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "dbPort", String.valueOf(portObj), "1-65535" });
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }
}

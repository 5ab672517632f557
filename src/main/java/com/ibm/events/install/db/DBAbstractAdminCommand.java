package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database administrative command for the event database: verifies the
 * command's parameters, generates the database scripts and creates or removes
 * the database. Each database type extends it.
 */
public abstract class DBAbstractAdminCommand {

    private static final String CLASS_NAME = DBAbstractAdminCommand.class.getName();
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    private final AbstractAdminCommand adminCmd;
    private final int adminCmdAction;
    private final CeiAdminTaskUtil ceiAdminTaskUtil;
    private final boolean dbActionFlag;
    private HashMap parameters = new HashMap();
    private DBAbstractJdbcProviderAdminCommand dbJdbcProviderAdminCmd = null;
    private String jdbcProviderType = null;
    private String jdbcDriverVersion = null;

    /**
     * Constructs the administration command object.
     * 
     * @param cmd
     *            The administration command's command object.
     * @param helper
     *            The administration command provider helper.
     * @param action
     *            The command action: 0 configures, any other removes.
     * @throws InvalidParameterNameException
     *             If an invalid parameter name is passed.
     * @throws DBConfigException
     *             If the createDB or removeDB flag is not true or false.
     */
    public DBAbstractAdminCommand(AbstractAdminCommand cmd, CommandProviderHelper helper, int action)
            throws InvalidParameterNameException, DBConfigException {
        this.adminCmd = cmd;
        this.adminCmdAction = action;
        this.ceiAdminTaskUtil = new CeiAdminTaskUtil(cmd, helper);

        String flagName = action == 0 ? "createDB" : "removeDB";
        Object flag = cmd.getParameter(flagName);
        boolean flagValue = false;

        if (flag instanceof Boolean) {
            flagValue = ((Boolean) flag).booleanValue();
        } else if (flag != null) {
            String text = ((String) flag).trim();
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                throw new DBConfigException("CEIIN0701E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { flagName, flag, "true false" });
            }
            flagValue = text.equalsIgnoreCase("true");
        }

        this.dbActionFlag = flagValue;
    }

    /**
     * Runs the command's action: verifies the parameters, sets up the
     * database parameters and, for the configuration action, generates the
     * scripts; then creates or removes the database when asked to.
     * 
     * @param stdOut
     *            Receives the output of the database script.
     * @param stdErr
     *            Receives the error output of the database script.
     * @return int The return code of the database script, or 0 when none ran.
     * @throws InvalidParameterNameException
     * @throws DBConfigException
     *             If a parameter is not valid or a script is missing.
     * @throws ConfigServiceException
     * @throws ConnectorException
     * @throws IOException
     * @throws InterruptedException
     */
    public int execute(StringBuffer stdOut, StringBuffer stdErr) throws InvalidParameterNameException,
            DBConfigException, ConfigServiceException, ConnectorException, IOException, InterruptedException {

        final String methodName = "execute";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, new Object[] { new Integer(adminCmdAction) });
        }

        int rc = 0;
        parameters = getInputParameters();

        if (adminCmdAction == 0) {
            verifyDBConfigParameters();
            setupDBParameters();
            generate();
            if (isCreateDatabase()) {
                rc = dbAction(0, stdOut, stdErr);
            }
        } else {
            verifyDBRemoveParameters();
            setupDBParameters();
            if (isRemoveDatabase()) {
                rc = dbAction(adminCmdAction, stdOut, stdErr);
            }
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName, new Integer(rc));
        }

        return rc;
    }

    /**
     * Returns the administration command's command object.
     * 
     * @return AbstractAdminCommand The command object.
     */
    protected AbstractAdminCommand getAdminCmd() {
        return adminCmd;
    }

    /**
     * Returns the command action.
     * 
     * @return int 0 for the configuration action, else the remove action.
     */
    protected int getAdminCmdAction() {
        return adminCmdAction;
    }

    /**
     * Returns the administrative task utility.
     * 
     * @return CeiAdminTaskUtil The utility.
     */
    protected CeiAdminTaskUtil getCeiAdminTaskUtil() {
        return ceiAdminTaskUtil;
    }

    /**
     * Tells whether the configuration action creates the database.
     * 
     * @return boolean True when createDB is set for the configuration action.
     */
    protected boolean isCreateDatabase() {
        return adminCmdAction == 0 && dbActionFlag;
    }

    /**
     * Tells whether the remove action removes the database.
     * 
     * @return boolean True when removeDB is set for the remove action.
     */
    protected boolean isRemoveDatabase() {
        return adminCmdAction != 0 && dbActionFlag;
    }

    /**
     * Returns the parameter map that getInputParameters returned.
     * 
     * @return HashMap The parameters.
     */
    protected HashMap getParameters() {
        return parameters;
    }

    /**
     * Returns a new map with the parameter values that this class took from
     * the command object.
     * 
     * @return HashMap The createDB or removeDB flag under its name.
     */
    protected HashMap getCommonInputParameters() {
        HashMap common = new HashMap();
        common.put(adminCmdAction == 0 ? "createDB" : "removeDB", Boolean.valueOf(dbActionFlag));
        return common;
    }

    /**
     * Returns the folder of the database scripts: dbscripts/ and the database
     * type name, under the folder of the user.install.root system property,
     * else under the working directory.
     * 
     * @return String The script folder.
     */
    protected String getDBScriptDir() {
        return System.getProperty("user.install.root", System.getProperty("user.dir")) + File.separator
                + "dbscripts" + File.separator + getDBTypeName();
    }

    /**
     * Returns the JDBC provider administration command, made once.
     * 
     * @return DBAbstractJdbcProviderAdminCommand The JDBC provider command.
     * @throws DBConfigException
     */
    protected DBAbstractJdbcProviderAdminCommand getDBJdbcProviderAdminCmd() throws DBConfigException {
        if (dbJdbcProviderAdminCmd == null) {
            dbJdbcProviderAdminCmd = createDBJdbcProviderAdminCmd();
        }
        return dbJdbcProviderAdminCmd;
    }

    /**
     * Returns the JDBC provider type.
     * 
     * @return String The type, or null when only the driver version was set.
     */
    protected String getJdbcProviderType() {
        return jdbcProviderType;
    }

    /**
     * Sets the JDBC provider type.
     * 
     * @param jdbcProviderType
     *            The type.
     */
    protected void setJdbcProviderType(String jdbcProviderType) {
        this.jdbcProviderType = jdbcProviderType;
    }

    /**
     * Sets the JDBC driver version.
     * 
     * @param jdbcDriverVersion
     *            The driver version.
     */
    protected void setJdbcDriverVersion(String jdbcDriverVersion) {
        this.jdbcDriverVersion = jdbcDriverVersion;
    }

    /**
     * Verifies the SA user and password in the parameter map.
     * 
     * @throws DBConfigException
     *             If saUser is missing or empty, or saPassword is missing.
     */
    protected void verifySaUserAndPassword() throws DBConfigException {

        final String methodName = "verifySaUserAndPassword";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }

        Object saUser = parameters.get("saUser");

        if (saUser == null) {
            throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "saUser" });
        } else if (((String) saUser).trim().length() == 0) {
            throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "saUser" });
        }

        // A blank SA password is allowed: dbAction then passes no sapassword argument.
        if (parameters.get("saPassword") == null) {
            throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                    new Object[] { "saPassword" });
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Generates scripts from templates on the class path.
     * 
     * @param names
     *            The names of the scripts.
     * @param substitute
     *            When true, each @KEY@ is replaced with the value of KEY in
     *            the parameter map.
     * @param templatePath
     *            The class path folder of the templates, ending with a slash.
     * @param destDir
     *            The folder that the scripts are written to, ending with a
     *            separator.
     * @throws DBConfigException
     *             If a template is not found.
     * @throws IOException
     */
    protected void generateScripts(ArrayList names, boolean substitute, String templatePath, String destDir)
            throws DBConfigException, IOException {

        final String methodName = "generateScripts";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, new Object[] { names, templatePath, destDir });
        }

        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            InputStream in = DBAbstractAdminCommand.class.getClassLoader().getResourceAsStream(templatePath + name);

            if (in == null) {
                throw new DBConfigException("CEIIN0719E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { templatePath + name });
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destDir + name),
                    "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (substitute) {
                        for (Iterator keys = parameters.entrySet().iterator(); keys.hasNext();) {
                            Map.Entry entry = (Map.Entry) keys.next();
                            if (entry.getValue() != null) {
                                line = line.replace("@" + entry.getKey() + "@", String.valueOf(entry.getValue()));
                            }
                        }
                    }
                    writer.write(line);
                    writer.newLine();
                }
            } finally {
                reader.close();
                writer.close();
            }
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Runs a command and collects its output.
     * 
     * @param command
     *            The command.
     * @param echoValues
     *            The lines written to the command's input, or null.
     * @param args
     *            The arguments of the command, or null.
     * @param stdOut
     *            Receives the output of the command.
     * @param stdErr
     *            Receives the error output of the command.
     * @return int The exit code of the command.
     * @throws IOException
     * @throws InterruptedException
     */
    protected int execCommand(String command, String[] echoValues, String[] args, StringBuffer stdOut,
            StringBuffer stdErr) throws IOException, InterruptedException {

        final String methodName = "execCommand";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, command);
        }

        ArrayList commandLine = new ArrayList();
        commandLine.add(command);
        for (int i = 0; args != null && i < args.length; i++) {
            commandLine.add(args[i]);
        }

        Process process = new ProcessBuilder(commandLine).start();
        Thread outReader = new StreamReader(process.getInputStream(), stdOut);
        Thread errReader = new StreamReader(process.getErrorStream(), stdErr);
        outReader.start();
        errReader.start();

        PrintWriter input = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
        for (int i = 0; echoValues != null && i < echoValues.length; i++) {
            input.println(echoValues[i]);
        }
        input.close();

        int rc = process.waitFor();
        outReader.join();
        errReader.join();

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName, new Integer(rc));
        }

        return rc;
    }

    /**
     * Reads a stream of a running command into a buffer.
     */
    private static class StreamReader extends Thread {

        private final InputStream in;
        private final StringBuffer buffer;

        /**
         * Constructs the reader.
         * 
         * @param in
         *            The stream.
         * @param buffer
         *            The buffer that receives the lines of the stream.
         */
        StreamReader(InputStream in, StringBuffer buffer) {
            this.in = in;
            this.buffer = buffer;
        }

        /**
         * Reads the stream to its end.
         */
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    buffer.append(line).append(System.getProperty("line.separator"));
                }
                reader.close();
            } catch (IOException e) {
                trcLogger.logp(Level.FINE, CLASS_NAME, "run", "Reading the command output failed", e);
            }
        }
    }

    /**
     * Returns the database type.
     * 
     * @return int The database type.
     */
    protected abstract int getDBType();

    /**
     * Returns the database type name.
     * 
     * @return String The database type name.
     */
    protected abstract String getDBTypeName();

    /**
     * Makes the database specific JDBC provider administration command.
     * 
     * @return DBAbstractJdbcProviderAdminCommand The JDBC provider command.
     * @throws DBConfigException
     */
    protected abstract DBAbstractJdbcProviderAdminCommand createDBJdbcProviderAdminCmd() throws DBConfigException;

    /**
     * Extracts the parameter values of the command's action.
     * 
     * @return HashMap The parameter map.
     * @throws InvalidParameterNameException
     * @throws DBConfigException
     */
    protected abstract HashMap getInputParameters() throws InvalidParameterNameException, DBConfigException;

    /**
     * Initializes the database configuration parameters.
     * 
     * @throws ConfigServiceException
     * @throws DBConfigException
     * @throws ConnectorException
     * @throws IOException
     */
    protected abstract void setupDBParameters() throws ConfigServiceException, DBConfigException,
            ConnectorException, IOException;

    /**
     * Verifies the parameters of the configuration action.
     * 
     * @throws DBConfigException
     */
    protected abstract void verifyDBConfigParameters() throws DBConfigException;

    /**
     * Verifies the parameters of the remove action.
     * 
     * @throws DBConfigException
     */
    protected abstract void verifyDBRemoveParameters() throws DBConfigException;

    /**
     * Generates the database scripts.
     * 
     * @throws ConfigServiceException
     * @throws DBConfigException
     * @throws ConnectorException
     * @throws IOException
     */
    protected abstract void generate() throws ConfigServiceException, DBConfigException, ConnectorException,
            IOException;

    /**
     * Creates or removes the database.
     * 
     * @param action
     *            The command action.
     * @param stdOut
     *            Receives the output of the database script.
     * @param stdErr
     *            Receives the error output of the database script.
     * @return int The return code of the database script.
     * @throws DBConfigException
     * @throws IOException
     * @throws InterruptedException
     */
    protected abstract int dbAction(int action, StringBuffer stdOut, StringBuffer stdErr) throws DBConfigException,
            IOException, InterruptedException;
}

package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database administrative command for the OEE database on Microsoft SQL
 * Server.
 * 
 */

public class DBSQLServerAdminCommand extends DBAbstractAdminCommand {

    private static final String COPYRIGHT = "\nAcme Confidential OCO Source Material"
            + "\n5724-I63, 5724-H88, 5655-N02, 5733-W70 (C) COPYRIGHT Acme Corp. 2003, 2004, 2005"
            + "\nThe source code for this program is not published or otherwise divested"
            + "\nof its trade secrets, irrespective of what has been deposited with the"
            + "\nU.S. Copyright Office\n";

    private static final String CLASS_NAME = DBSQLServerAdminCommand.class.getName();
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    /**
     * This is set only by getInputParameters for the configuration action. setupDBParameters
     * builds every file path from it, so getInputParameters must run first on the same object.
     */
    private String dbSystemDir = null;

    /**
     * Constructs the administration command object.
     * 
     * @param cmd
     *            The administration command's WebSphere command object.
     * @param helper
     *            The administration command provider helper, used to collect
     *            command parameters and results.
     * @param action
     *            The command action.
     * 
     * @throws InvalidParameterNameException
     *             If an invalid parameter name is passed.
     * @throws DBConfigException
     */

    public DBSQLServerAdminCommand(AbstractAdminCommand cmd, CommandProviderHelper helper, int action)
            throws InvalidParameterNameException, DBConfigException {
        super(cmd, helper, action);
    }

    /**
     * Returns the database type associated with this database configuration
     * object.
     * 
     * @return int The database type.
     */
    protected int getDBType() {
        return 7;
    }

    /**
     * Returns the database type name associated with this database
     * configuration object.
     * 
     * @return String The database type name.
     */
    protected String getDBTypeName() {
        return "SQLServer";
    }

    /**
     * Returns the concrete database specific JDBC provider administration
     * command object.
     * 
     * @return DBAbstractJdbcProviderAdminCommand The associated
     *         DBAbstractJdbcProviderAdminCommand object.
     * @throws DBConfigException
     */
    protected DBAbstractJdbcProviderAdminCommand createDBJdbcProviderAdminCmd() throws DBConfigException {
        // The provider command is bound to this object and uses the shared admin task utility.
        return new DBSQLServerJdbcProviderAdminCommand(this.getCeiAdminTaskUtil(), this);
    }

    /**
     * Extracts parameter values for command actions and variables required to
     * generate database scripts from the administration command object.
     * 
     * @return java.util.HashMap This instance's parameter map.
     * @throws InvalidParameterNameException
     * @throws DBConfigException
     */
    protected HashMap getInputParameters() throws InvalidParameterNameException, DBConfigException {

        final String methodName = "getInputParameters";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }

        HashMap parameters = getCommonInputParameters();

        if (getAdminCmdAction() == 0) { // configuration action

            String jdbcClassPath = (String) getAdminCmd().getParameter("jdbcClassPath");

            // A value made only of whitespace counts as empty and fails with CEIIN0739E.
            if (jdbcClassPath.trim().length() == 0) {
                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { "jdbcClassPath" });
            }

            parameters.put("JDBC_CLASSPATH", jdbcClassPath);

            Object dbHostNameObj = getAdminCmd().getParameter("dbHostName");

            if (((String) dbHostNameObj).trim().length() == 0) {
                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { "dbHostName" });
            }
            // The host name is stored as given, without trimming.
            parameters.put("DB_HOST_NAME", dbHostNameObj);

            Object portObj = getAdminCmd().getParameter("dbPort");
            DBCommonParametersVerifier commonParametersVerifier = new DBCommonParametersVerifier(this);
            commonParametersVerifier.verifyDBPort(portObj);

            // The port is stored as its string form for script generation.
            parameters.put("DB_INSTANCE_PORT", String.valueOf(portObj));

            Object instancePrefixObj = getAdminCmd().getParameter("ceiInstancePrefix");

            // A missing prefix defaults to ceiinst1, but a blank one is rejected. The prefix must
            // be settled here because the default dbSystemDir below is built from it.
            if (instancePrefixObj == null) {
                instancePrefixObj = "ceiinst1";
            } else if (((String) instancePrefixObj).trim().length() == 0) {
                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "ceiInstancePrefix" });
            }

            parameters.put("ceiInstancePrefix", instancePrefixObj);

            // The prefix is read back from the map so that the default and the given value follow
            // the same path.
            String ceiInstancePrefix = (String) parameters.get("ceiInstancePrefix");

            // Setup the root db system directory, any default param dir
            // names will be relative to the dbSystemDir
            Object dbPathObj = getAdminCmd().getParameter("dbPath");

            /* No null check as it is OPTIONAL */
            if ((dbPathObj != null) && (((String) dbPathObj).trim().length() == 0)) {
                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "dbPath" });
            }

            // The default directory is the fixed install root plus the instance prefix plus
            // sqlserver_data, so prefix ceiinst1 gives ...\ceiinst1\sqlserver_data. A blank dbPath
            // was already rejected above, so only a missing dbPath reaches the default branch. A
            // given path is trimmed and passed through FileUtils.fixFilePath.
            dbSystemDir = (dbPathObj == null || ((String) dbPathObj).trim().length() <= 0) ? "c:\\program files\\Acme\\event"
                    + File.separator + ceiInstancePrefix
                    + File.separator + "sqlserver_data" : FileUtils
                    .fixFilePath(((String) dbPathObj).trim());
            parameters.put("DB_SYSTEM_DIR", dbSystemDir);

            Object dbUserObj = getAdminCmd().getParameter("dbUser");

            if (((String) dbUserObj).trim().length() == 0) {
                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { "dbUser" });
            }

            // The database user is also stored as the schema name.
            parameters.put("dbUser", dbUserObj);
            parameters.put("schema", dbUserObj);

            Object dbPasswdObj = getAdminCmd().getParameter("dbPassword");

            // For the password, both null and blank fail with CEIIN0702E, while the other required
            // values use CEIIN0739E for blank.
            if ((dbPasswdObj == null) || (((String) dbPasswdObj).trim().length() == 0)) {
                throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "dbPassword" });
            }

            parameters.put("dbPassword", dbPasswdObj);

            // The provider type is copied, trimmed, only when it was given. Its absence is handled
            // in verifyDBConfigParameters.
            if(getAdminCmd().getParameter("jdbcProviderType") != null){
              parameters.put("jdbcProviderType",
                  ((String) getAdminCmd().getParameter("jdbcProviderType")).trim());
            }

        } else {

            // For other actions only dbUser is carried over. It is checked in
            // verifyDBRemoveParameters when the database is removed.
            parameters.put("dbUser", getAdminCmd().getParameter("dbUser"));
        } // end if-else

        // The database server name is needed to create or remove the database
        if (isCreateDatabase() || isRemoveDatabase()) {

            Object serverNameObj = getAdminCmd().getParameter("dbServerName");

            // A missing server name fails with CEIIN0702E and a blank one fails with CEIIN0739E.
            // The name is only required when creating or removing the database.
            if (serverNameObj == null) {

                throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "dbServerName" });
            } else if (((String) serverNameObj).trim().length() == 0) {

                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "dbServerName" });
            }

            parameters.put("dbServerName", serverNameObj);
        }

        // Pass the SA user and password for SQL Server
        parameters.put("saUser", getAdminCmd().getParameter("saUser"));
        parameters.put("saPassword", getAdminCmd().getParameter("saPassword"));

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }

        return parameters;
    }

    /**
     * Initializes (or reinitializes) database configuration parameters.
     * 
     * @throws ConfigServiceException
     * @throws DBConfigException
     * @throws ConnectorException
     * @throws IOException
     */
    protected void setupDBParameters() throws ConfigServiceException, DBConfigException, ConnectorException, IOException {

        final String methodName = "setupDBParameters";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }

        if (getAdminCmdAction() == 0) { // configuration action

            // The names are upper-cased and the sizes are stored as strings because they are
            // substituted into the generated scripts as text.
            getParameters().put("EVENT_SYSTEM_NAME", "event_system".toUpperCase());
            getParameters().put("EVENT_BASE_NAME", "event_base".toUpperCase());
            getParameters().put("EVENT_BASE_SIZE", "20");
            getParameters().put("EVENT_EXTENDED_NAME", "event_extended".toUpperCase());
            getParameters().put("EVENT_EXTENDED_SIZE", "50");
            getParameters().put("EVENT_INDEXES_NAME", "event_indexes".toUpperCase());
            getParameters().put("EVENT_INDEXES_SIZE", "5");
            getParameters().put("EVENT_TEXT_NAME", "event_text".toUpperCase());
            getParameters().put("EVENT_TEXT_SIZE", "20");
            getParameters().put("EVENT_CATALOG_NAME", "event_catalog".toUpperCase());
            getParameters().put("EVENT_CATALOG_SIZE", "10");
            getParameters().put("LOG1_NAME", "event_log1".toUpperCase());
            getParameters().put("LOG2_NAME", "event_log2".toUpperCase());
            getParameters().put("LOG3_NAME", "event_log3".toUpperCase());
            getParameters().put("LOG_INITIAL_SIZE", "20");
            getParameters().put("LOG_MAXIMUM_SIZE", "30");
      
            // The provider names stored here are the same strings used as templates below, so a
            // change to one must be made to the other.
            if(getParameters().get("jdbcProviderType") != null && getParameters().get("jdbcProviderType").equals("datadirectjdbc")){
              getParameters().put("JDBC_PROVIDER", "DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)");
            } else{
              getParameters().put("JDBC_PROVIDER", "Microsoft SQL Server JDBC Driver (XA)");
            }

            // Setup DB's full path now 
            String eventSystemPath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_SYSTEM_NAME");
            getParameters().put("EVENT_SYSTEM_PATH", eventSystemPath);

            String eventBasePath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_BASE_NAME");
            getParameters().put("EVENT_BASE_PATH", eventBasePath);

            String eventExtendedPath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_EXTENDED_NAME");
            getParameters().put("EVENT_EXTENDED_PATH", eventExtendedPath);

            String eventIndexesPath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_INDEXES_NAME");
            getParameters().put("EVENT_INDEXES_PATH", eventIndexesPath);

            String eventTextPath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_TEXT_NAME");
            getParameters().put("EVENT_TEXT_PATH", eventTextPath);

            String eventCatalogPath = dbSystemDir + File.separator
                    + getParameters().get("EVENT_CATALOG_NAME");
            getParameters().put("EVENT_CATALOG_PATH", eventCatalogPath);

            String log1Path = dbSystemDir + File.separator
                    + getParameters().get("LOG1_NAME");
            getParameters().put("LOG1_PATH", log1Path);

            String log2Path = dbSystemDir + File.separator
                    + getParameters().get("LOG2_NAME");
            getParameters().put("LOG2_PATH", log2Path);

            String log3Path = dbSystemDir + File.separator
                    + getParameters().get("LOG3_NAME");
            getParameters().put("LOG3_PATH", log3Path);

            // Ensure the script directory exists
            new File(getDBScriptDir()).mkdirs();
        } // end if

        // The JDBC provider template is set for every action
        DBAbstractJdbcProviderAdminCommand jdbcAdmCmd = getDBJdbcProviderAdminCmd();
        
        // getJdbcProviderType is set only through setJdbcProviderType in verifyDBConfigParameters.
        // When no type was given it stays unset, and the Microsoft template is used. The cast
        // relies on the provider command being the DBSQLServerJdbcProviderAdminCommand built in
        // createDBJdbcProviderAdminCmd.
        if (getJdbcProviderType() != null && getJdbcProviderType().equals("datadirectjdbc")){
          ((DBSQLServerJdbcProviderAdminCommand) jdbcAdmCmd)
          .setJdbcProviderTemplate("DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)");
        } else {
          ((DBSQLServerJdbcProviderAdminCommand) jdbcAdmCmd)
          .setJdbcProviderTemplate("Microsoft SQL Server JDBC Driver (XA)");
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.logp(Level.FINER, CLASS_NAME, methodName, "The JDBC provider was set to: "
                    + jdbcAdmCmd.getJdbcProviderTemplate());
        }

        if (trcLogger.isLoggable(Level.FINER)) {

            String location = getDBScriptDir();
            trcLogger.logp(Level.FINE, CLASS_NAME, methodName,
                    "JDBC Provider/datasource output dir for sqlServer is " + location);

            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Verifies that the parameter values set for an OEE remove data or
     * installation configuration action is valid.
     * 
     * @throws DBConfigException
     *             Thrown if any of the parameters specified for a create
     *             database or uncreate database action is invalid.
     */
    protected void verifyDBConfigParameters() throws DBConfigException {

        final String methodName = "verifyDBConfigParameters";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }
        // SA credentials are required only when the database is being created.
        if (isCreateDatabase()) {
            verifySaUserAndPassword();
        }

        Object jdbcProviderType = getParameters().get("jdbcProviderType");

        // A missing type selects the Microsoft driver through setJdbcDriverVersion. A blank value
        // fails with CEIIN0739E. The accepted values are compared after trimming.
        if (jdbcProviderType == null){
          // Use the default Microsoft JDBC driver
          setJdbcDriverVersion("microsoftjdbc");

        } else if(((String) jdbcProviderType).trim().length() == 0) {
          throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages",
              new Object[] { "jdbcProviderType" });
        } else if (((String) jdbcProviderType).trim().equals("microsoftjdbc")
              || ((String) jdbcProviderType).trim().equals("datadirectjdbc")) {
          
          setJdbcProviderType((String) jdbcProviderType);
        } else {
          // The valid values are joined with single spaces, giving "microsoftjdbc datadirectjdbc"
          // for CEIIN0701E. The error also carries the parameter name and the rejected value.
          StringBuffer validValuesString = new StringBuffer();
          String[] validValues = new String[] { "microsoftjdbc",
              "datadirectjdbc" };
          for (int i = 0; i < validValues.length; i++) {
            if (i == 0) {
              validValuesString.append(validValues[i]);
            } else {
              validValuesString.append(" ").append(validValues[i]);
            }
          }
          throw new DBConfigException("CEIIN0701E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] {
              "jdbcProviderType", jdbcProviderType,
              validValuesString.toString() });
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Verifies that the parameter values set for an OEE remove database action
     * is valid.
     * 
     * @throws DBConfigException
     *             Thrown if any of the parameters specified for a remove data
     *             action is invalid.
     */
    protected void verifyDBRemoveParameters() throws DBConfigException {

        final String methodName = "verifyDBRemoveParameters";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }

        if (isRemoveDatabase()) {

            verifySaUserAndPassword();

            // The user is validated from the parameter map, where getInputParameters stored the
            // command's dbUser value.
            Object obj = getParameters().get("dbUser");

            // A missing user fails with CEIIN0702E and a blank one fails with CEIIN0739E.
            if (obj == null) {
                throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
                        new Object[] { "dbUser" });
            } else if (((String) obj).trim().length() == 0) {

                throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] {
                        "dbUser" });
            }

            getParameters().put("dbUser", obj);
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Helper method for generating SQL scripts required for creating and
     * deleting the OEE database.
     * 
     * @throws ConfigServiceException
     * @throws DBConfigException
     *             If the scripts cannot be made executable.
     * @throws IOException
     * @throws ConnectorException
     */
    protected void generate() throws ConfigServiceException, DBConfigException, ConnectorException, IOException {

        final String methodName = "generate";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName);
        }

        if (trcLogger.isLoggable(Level.FINE)) {
            trcLogger.logp(Level.FINE, CLASS_NAME, methodName, "generating SQLSERVER dll scripts");
        }

        // List of db script names to generate
        ArrayList scriptsToGenerate = new ArrayList();
        ArrayList scriptsToSetExec = new ArrayList();
        // The template path ends with a slash and the destination ends with a separator, so script
        // names can be appended directly.
        String dbTemplatePath = "dbconfig/sqltemplates/sqlserver/";
        String dbDestDir = getDBScriptDir() + File.separator;

        // The SQL scripts and both bat files are generated in one pass, which dbAction depends on
        // to find cr_event_mssql.bat and rm_event_mssql.bat.
        scriptsToGenerate.add("cr_db.mssql");
        scriptsToGenerate.add("cr_tbl.mssql");
        scriptsToGenerate.add("ins_metadata.mssql");
        scriptsToGenerate.add("catalogSeed.mssql");
        scriptsToGenerate.add("cr_tbl_catalog.mssql");
        scriptsToGenerate.add("cr_stored_procedure.mssql");

        if (trcLogger.isLoggable(Level.FINE)) {
            trcLogger.logp(Level.FINE, CLASS_NAME, methodName, "generating bat scripts");
        }
        scriptsToGenerate.add("cr_event_mssql.bat");
        scriptsToGenerate.add("rm_event_mssql.bat");

        // Start generation of SQL scripts
        generateScripts(scriptsToGenerate, true, dbTemplatePath, dbDestDir);

        // Make the scripts listed in scriptsToSetExec executable
        if (FileUtils.setExecutable(scriptsToSetExec) == false) {
            // CEIIN0707E reports the failure with the database type name.
            throw new DBConfigException("CEIIN0707E",
                    "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { "SQLServer" });
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Helper method for creating or deleting the OEE database.
     * 
     * @param action
     *            The OEE database administration configuration action to
     *            perform.
     * @param stdOut
     *            The StringBuffer that the stdout output of the command will be
     *            returned in.
     * @param stdErr
     *            The StringBuffer that the stderr output of the command will be
     *            returned in.
     * 
     * @return int The return code from execution of the bat script.
     * 
     * @throws DBConfigException
     *             If the bat script for this action is not found.
     * @throws IOException
     * @throws InterruptedException
     */
    protected int dbAction(int action, StringBuffer stdOut, StringBuffer stdErr) throws DBConfigException, IOException,
            InterruptedException {

        final String methodName = "dbAction";

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.entering(CLASS_NAME, methodName, new Object[] { new Integer(action) });
        }

        int rc = 0;
        String tempCmd = null;
        String filePath = null;
        String[] echoValues = null;
        String[] argValues = null;

        String server = (String) getParameters().get("dbServerName");
        String dbUser = (String) getParameters().get("dbUser");
        String saUser = (String) getParameters().get("saUser");
        String saPassword = (String) getParameters().get("saPassword");
        Object dbPassword = getParameters().get("dbPassword");

        // The command and its arguments are built only on Windows. Elsewhere filePath, tempCmd and
        // argValues stay null.
        if (OSInfo.isWindows()) {

            // Action 0 runs the create script and any other action runs the remove script. Both
            // scripts are written by generate.
            filePath = action == 0 ? getDBScriptDir() + File.separator
                    + "cr_event_mssql.bat" : getDBScriptDir()
                    + File.separator + "rm_event_mssql.bat";

            // The script path is quoted because it can contain spaces, as the default data
            // directory does.
            tempCmd = "\"" + filePath + "\"";
            if (trcLogger.isLoggable(Level.FINE)) {
                trcLogger.logp(Level.FINE, CLASS_NAME, methodName, "Run command: " + tempCmd);
            }

            // The empty-password test uses the default locale's Collator rather than
            // String.equals.
            Collator collator = Collator.getInstance();

            // Four argument layouts are possible. Create (action 0) passes the quoted dbPassword
            // as the second argument and remove leaves it out. The quoted sapassword argument is
            // added only when the trimmed SA password is not empty. For example, create with an SA
            // password gives: dbUser "pw" server=S sauser=U sapassword="p".
            if (collator.equals("", saPassword.trim()) && action == 0) {
                argValues = new String[] {
                        dbUser,
                        "\"" + dbPassword + "\"",
                        "server=" + server,
                        "sauser=" + saUser };
            } else if (collator.equals("", saPassword.trim()) && action != 0) {
                argValues = new String[] {
                        dbUser,
                        "server=" + server,
                        "sauser=" + saUser };
            } else if (!collator.equals("", saPassword.trim()) && action == 0) {
                argValues = new String[] {
                        dbUser,
                        "\"" + dbPassword + "\"",
                        "server=" + server,
                        "sauser=" + saUser,
                        "sapassword=\"" + saPassword + "\"" };
            } else if (!collator.equals("", saPassword.trim()) && action != 0) {
                argValues = new String[] {
                        dbUser,
                        "server=" + server,
                        "sauser=" + saUser,
                        "sapassword=\"" + saPassword + "\"" };
            }
        }

        // If the script is missing, CEIIN0719E is thrown naming the full path, so generate must
        // have run beforehand.
        if (FileUtils.exists(filePath)) {

            // The return code of the script is passed back unchanged, and its output goes to
            // stdOut and stdErr.
            rc = execCommand(tempCmd, echoValues, argValues, stdOut, stdErr);
        } else {

            throw new DBConfigException("CEIIN0719E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { filePath });
        }

        if (trcLogger.isLoggable(Level.FINER)) {
            trcLogger.exiting(CLASS_NAME, methodName, new Integer(rc));
        }

        return rc;
    }
}

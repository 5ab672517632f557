package com.ibm.events.install.db;

/**
 * The JDBC provider administration command for Microsoft SQL Server.
 */
public class DBSQLServerJdbcProviderAdminCommand extends DBAbstractJdbcProviderAdminCommand {

    /**
     * Constructs the JDBC provider administration command.
     * 
     * @param ceiAdminTaskUtil
     *            The administrative task utility of the database command.
     * @param dbAdminCmd
     *            The database command that this command belongs to.
     */
    public DBSQLServerJdbcProviderAdminCommand(CeiAdminTaskUtil ceiAdminTaskUtil, DBAbstractAdminCommand dbAdminCmd) {
        super(ceiAdminTaskUtil, dbAdminCmd);
    }

    /**
     * Sets the JDBC provider template.
     * 
     * @param jdbcProviderTemplate
     *            The name of the template.
     */
    public void setJdbcProviderTemplate(String jdbcProviderTemplate) {
        this.jdbcProviderTemplate = jdbcProviderTemplate;
    }
}

package com.ibm.events.install.db;

/**
 * The JDBC provider administration command of a database command: it holds
 * the JDBC provider template that the database type uses.
 */
public abstract class DBAbstractJdbcProviderAdminCommand {

    private final CeiAdminTaskUtil ceiAdminTaskUtil;
    private final DBAbstractAdminCommand dbAdminCmd;

    /** The name of the JDBC provider template. */
    protected String jdbcProviderTemplate = null;

    /**
     * Constructs the JDBC provider administration command.
     * 
     * @param ceiAdminTaskUtil
     *            The administrative task utility of the database command.
     * @param dbAdminCmd
     *            The database command that this command belongs to.
     */
    public DBAbstractJdbcProviderAdminCommand(CeiAdminTaskUtil ceiAdminTaskUtil, DBAbstractAdminCommand dbAdminCmd) {
        this.ceiAdminTaskUtil = ceiAdminTaskUtil;
        this.dbAdminCmd = dbAdminCmd;
    }

    /**
     * Returns the JDBC provider template.
     * 
     * @return String The name of the template, or null when none was set.
     */
    public String getJdbcProviderTemplate() {
        return jdbcProviderTemplate;
    }
}

package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

/**
 * The administrative task utility that a database command shares with its
 * JDBC provider command: it holds the server's command object and helper.
 */
public class CeiAdminTaskUtil {

    private final AbstractAdminCommand adminCmd;
    private final CommandProviderHelper helper;

    /**
     * Constructs the utility.
     * 
     * @param adminCmd
     *            The administration command's command object.
     * @param helper
     *            The administration command provider helper.
     */
    public CeiAdminTaskUtil(AbstractAdminCommand adminCmd, CommandProviderHelper helper) {
        this.adminCmd = adminCmd;
        this.helper = helper;
    }
}

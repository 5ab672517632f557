package example;

import com.ibm.events.install.db.DBConfigException;
import com.ibm.events.install.db.DBSQLServerAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

/**
 * Example that does the application server's part: it makes the command
 * object and the helper that the server's admin command framework would hand
 * in, and runs the SQL Server database command with them.
 * 
 * Arguments: the action (0 configures, 1 removes), then -name value pairs
 * that become the command's parameters.
 */
public class RunAdminCommand {

    /**
     * Runs the command.
     * 
     * @param args
     *            The action, then -name value pairs.
     * @throws Exception
     *             If the command fails other than with a DBConfigException.
     */
    public static void main(String[] args) throws Exception {
        int action = Integer.parseInt(args[0]);
        AbstractAdminCommand cmd = new AbstractAdminCommand() {
        };
        for (int i = 1; i + 1 < args.length; i += 2) {
            cmd.setParameter(args[i].substring(1), args[i + 1]);
        }

        StringBuffer stdOut = new StringBuffer();
        StringBuffer stdErr = new StringBuffer();
        try {
            int rc = new DBSQLServerAdminCommand(cmd, new CommandProviderHelper(), action).execute(stdOut, stdErr);
            System.out.print(stdOut);
            System.err.print(stdErr);
            System.out.println("Return code: " + rc);
        } catch (DBConfigException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}

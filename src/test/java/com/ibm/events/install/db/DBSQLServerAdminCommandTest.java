/*
 * Tests drive the SQL Server database command through execute, as the server would, and check
 * three things: the scripts written under a temporary install root, the provider template it
 * picks, and the messages of the DBConfigException it ends in. setUp points the script folder at
 * the temporary folder. command builds a command from valid configure values plus name and value
 * changes. failure runs it and returns the exception message. Each rule test adds one parameter at
 * a time, so each failure moves on to the next check.
 */
package com.ibm.events.install.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the SQL Server database command through execute, as the server runs it.
 */
public class DBSQLServerAdminCommandTest {

    private static final String[] SCRIPTS = { "cr_db.mssql", "cr_tbl.mssql", "ins_metadata.mssql",
            "catalogSeed.mssql", "cr_tbl_catalog.mssql", "cr_stored_procedure.mssql", "cr_event_mssql.bat",
            "rm_event_mssql.bat" };

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so these buffers start empty per test, but they
     * collect output across every run inside one test.
     */
    private final StringBuffer out = new StringBuffer();
    private final StringBuffer err = new StringBuffer();
    private File scriptDir;

    @Before
    public void setUp() {
        // getDBScriptDir reads user.install.root before user.dir, so generated scripts land in the
        // temporary folder; the property is JVM-wide and stays set after the test.
        System.setProperty("user.install.root", root.getRoot().getPath());
        // Mirrors getDBScriptDir: install root, dbscripts, then the type name, which the test
        // expects to be SQLServer.
        scriptDir = new File(root.getRoot(), "dbscripts" + File.separator + "SQLServer");
    }

    /** Makes the command from good configure values, changed by name and value pairs (null removes). */
    private DBSQLServerAdminCommand command(int action, Object[] changes) throws Exception {
        // An empty anonymous subclass is enough to carry the parameters without a running server.
        AbstractAdminCommand cmd = new AbstractAdminCommand() {
        };
        cmd.setParameter("jdbcClassPath", "/opt/mssql/jdbc");
        cmd.setParameter("dbHostName", "dbhost");
        cmd.setParameter("dbPort", new Integer(1433));
        cmd.setParameter("dbPath", root.getRoot().getPath() + "/data");
        cmd.setParameter("dbUser", "ceiuser");
        cmd.setParameter("dbPassword", "secret");
        for (int i = 0; i < changes.length; i += 2) {
            cmd.setParameter((String) changes[i], changes[i + 1]);
        }
        return new DBSQLServerAdminCommand(cmd, new CommandProviderHelper(), action);
    }

    /** Runs the command and returns the message of the DBConfigException it must end in. */
    private String failure(int action, Object[] changes) throws Exception {
        try {
            // The constructor runs inside this try too, so a bad createDB or removeDB flag also
            // comes back as a message.
            command(action, changes).execute(out, err);
        } catch (DBConfigException e) {
            return e.getMessage();
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no DBConfigException");
        return null;
    }

    private String read(String script) throws Exception {
        // Read as UTF-8 because generateScripts writes UTF-8.
        return new String(Files.readAllBytes(new File(scriptDir, script).toPath()), "UTF-8");
    }

    @Test
    public void configureWritesTheScriptsAndPicksTheProviderTemplate() throws Exception {
        DBSQLServerAdminCommand cmd = command(0, new Object[0]);
        assertEquals(0, cmd.execute(out, err));

        for (int i = 0; i < SCRIPTS.length; i++) {
            // generateScripts skips null-valued parameters, so any @KEY@ left here means a
            // parameter the template needs was never set.
            assertFalse(SCRIPTS[i], Pattern.compile("@\\w+@").matcher(read(SCRIPTS[i])).find());
        }
        // dbPath was given with a slash, so this expects it converted to this system's separator.
        String base = root.getRoot().getPath() + File.separator + "data" + File.separator + "EVENT_BASE";
        assertTrue(read("cr_db.mssql").contains("(NAME = EVENT_BASE, FILENAME = N'" + base
                + ".ndf', SIZE = 20MB)"));
        assertTrue(read("cr_tbl.mssql").contains("CREATE TABLE [ceiuser].EVENTS"));
        assertTrue(read("rm_event_mssql.bat").contains("DROP DATABASE [ceiinst1]"));
        // The dbPassword value must not leak into the creation script.
        assertFalse(read("cr_db.mssql").contains("secret"));
        assertEquals("Microsoft SQL Server JDBC Driver (XA)", cmd.getDBJdbcProviderAdminCmd().getJdbcProviderTemplate());

        // The trailing space shows the type is expected to be trimmed; this second run overwrites
        // the same script folder, so the read below sees its output.
        cmd = command(0, new Object[] { "jdbcProviderType", "datadirectjdbc " });
        cmd.execute(out, err);
        assertEquals("DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)", cmd.getDBJdbcProviderAdminCmd()
                .getJdbcProviderTemplate());
        assertTrue(read("ins_metadata.mssql").contains("N'DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)'"));
    }

    @Test
    public void configureRules() throws Exception {
        // A blank value counts as empty (0739E), while a null one counts as missing (0702E).
        assertEquals("CEIIN0739E: The parameter dbHostName is empty.", failure(0, new Object[] { "dbHostName", " " }));
        assertEquals("CEIIN0702E: The required parameter dbPassword is missing.",
                failure(0, new Object[] { "dbPassword", null }));
        assertEquals("CEIIN0701E: The parameter jdbcProviderType has the value db2, which is not valid. "
                + "Valid values: microsoftjdbc datadirectjdbc", failure(0, new Object[] { "jdbcProviderType", "db2" }));
        assertEquals("CEIIN0701E: The parameter dbPort has the value 65536, which is not valid. Valid values: 1-65535",
                failure(0, new Object[] { "dbPort", "65536" }));
        // Non-numeric text gets the same range message as 65536, just as verifyDBPort reports when
        // parseInt fails and portNumber stays 0.
        assertEquals("CEIIN0701E: The parameter dbPort has the value 14x3, which is not valid. Valid values: 1-65535",
                failure(0, new Object[] { "dbPort", "14x3" }));
        assertEquals("CEIIN0739E: The parameter dbPort is empty.", failure(0, new Object[] { "dbPort", "" }));

        DBSQLServerAdminCommand cmd = command(0, new Object[] { "dbPath", null });
        cmd.execute(out, err);
        assertTrue(((String) cmd.getParameters().get("DB_SYSTEM_DIR")).endsWith(File.separator + "ceiinst1"
                + File.separator + "sqlserver_data"));
    }

    @Test
    public void createDatabase() throws Exception {
        // createDB works as a Boolean or as the text true.
        assertEquals("CEIIN0702E: The required parameter dbServerName is missing.",
                failure(0, new Object[] { "createDB", Boolean.TRUE }));
        assertEquals("CEIIN0702E: The required parameter saUser is missing.",
                failure(0, new Object[] { "createDB", "true", "dbServerName", "dbhost" }));
        // An empty saPassword passes, since verifySaUserAndPassword rejects only null; execute
        // runs generate before dbAction, so the batch file exists even though creation failed.
        assertEquals("CEIIN0719E: The script null was not found.", failure(0, new Object[] { "createDB", "true",
                "dbServerName", "dbhost", "saUser", "sa", "saPassword", "" }));
        assertTrue(new File(scriptDir, "cr_event_mssql.bat").exists());
    }

    @Test
    public void removeDatabase() throws Exception {
        Object[] remove = { "removeDB", "true", "dbServerName", "dbhost", "saUser", "sa", "saPassword", "pw" };
        assertEquals("CEIIN0719E: The script null was not found.", failure(1, remove));
        // The last element is saPassword's value; null makes it missing.
        remove[remove.length - 1] = null;
        assertEquals("CEIIN0702E: The required parameter saPassword is missing.", failure(1, remove));
        assertEquals("CEIIN0739E: The parameter dbUser is empty.", failure(1, new Object[] { "removeDB", Boolean.TRUE,
                "dbServerName", "dbhost", "saUser", "sa", "saPassword", "", "dbUser", "" }));
        // Without removeDB, isRemoveDatabase is false, dbAction is skipped and the return code is
        // 0 even with no dbServerName.
        assertEquals(0, command(1, new Object[] { "dbServerName", null }).execute(out, err));
    }

    @Test
    public void execCommandRunsAProcess() throws Exception {
        // sh reads the echoed line from its input, which execCommand closes after writing so read
        // does not block; exit 3 becomes the returned code.
        int rc = command(0, new Object[0]).execCommand("sh", new String[] { "world" }, new String[] { "-c",
                "read v; echo hello $v; echo oops >&2; exit 3" }, out, err);
        assertEquals(3, rc);
        assertEquals("hello world", out.toString().trim());
        assertEquals("oops", err.toString().trim());
    }
}

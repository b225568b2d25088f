/*
 * Checks the started web app: both front ends report version 1.0.4, and DatabaseManager creates
 * and drops the tables. The result is confirmed by reading the database directly through JDBC with
 * the Hibernate connection settings.
 */
package at.gv.egiz.strafregister;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/** The started web application answers its version and manages its tables. */
public class StartTest extends WebAppTestBase {

    @Test
    public void versionOfBackOfficeAndRequest() throws Exception {
        assertTrue(get("AntragEditor.do?action=version").contains("<body>1.0.4</body>"));
        assertTrue(get("RequestEditor.do?action=version").contains("<body>1.0.4</body>"));
    }

    @Test
    public void databaseManagerCreatesAndDropsTables() throws Exception {
        // The create page also lists the Hibernate settings, which is why "hibernate.dialect"
        // appears on it.
        String page = get("DatabaseManager?action=create");
        assertTrue(page.contains("Die Tabellen wurden erfolgreich erzeugt."));
        assertTrue(page.contains("hibernate.dialect"));
        assertTrue(tableExists());

        page = get("DatabaseManager?action=drop");
        assertTrue(page.contains("Die Tabellen wurden erfolgreich gel"));
        // The tables are created again afterwards so that later tests find them.
        assertFalse(tableExists());
        get("DatabaseManager?action=create");
    }

    private static boolean tableExists() throws Exception {
        Properties p = SRBConfiguration.getHibernateProperties();
        try (Connection c = DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
                p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
             ResultSet rs = c.getMetaData().getTables(null, null, "eingangsdaten", null)) {
            // True as soon as the metadata lists a table with exactly this name.
            return rs.next();
        }
    }
}

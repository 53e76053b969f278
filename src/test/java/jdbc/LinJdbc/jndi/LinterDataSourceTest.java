/*
 * Tests LinterDataSource against LinterDriver, which maps each jdbc:Linter:server:port:database
 * URL to an H2 in-memory database that lives as long as the JVM. A database outlives its test and
 * is shared by every DataSource with the same server, port and database. Each test therefore uses
 * its own server name (db1, db2, db3) to stay apart.
 */
package jdbc.LinJdbc.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import jdbc.LinJdbc.LinterDriver;

public class LinterDataSourceTest
{
	/**
	 * The user is always sa and only the password varies, which the wrong-password test relies on.
	 */
	static LinterDataSource dataSource(String server, int port, String database, String password) throws SQLException
	{
		LinterDataSource ds = new LinterDataSource();
		ds.setServerName(server);
		ds.setPortNumber(port);
		ds.setDatabaseName(database);
		ds.setUser("sa");
		ds.setPassword(password);
		return ds;
	}

	@Test
	public void connectsAndSecondDataSourceReadsWhatFirstWrote() throws SQLException
	{
		LinterDataSource ds = dataSource("db1", 1063, "shop", "secret");
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log, true));
		try (Connection c = ds.getConnection()) {
			c.createStatement().execute("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))");
			PreparedStatement insert = c.prepareStatement("INSERT INTO item VALUES (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "apple");
			insert.executeUpdate();
			insert.setInt(1, 2);
			insert.setString(2, "pear");
			insert.executeUpdate();
		}
		// The whole log must equal one trace line with no line break, so the DataSource logs
		// exactly once for its one connection.
		assertEquals("Connecting as sa to jdbc:Linter:db1:1063:shop", log.toString());

		// A fresh DataSource without a log writer reaches the same H2 database, because its URL
		// names the same server:port:database.
		try (Connection c = dataSource("db1", 1063, "shop", "secret").getConnection();
		     ResultSet rs = c.createStatement().executeQuery("SELECT name FROM item ORDER BY id")) {
			assertTrue(rs.next());
			assertEquals("apple", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("pear", rs.getString(1));
		}
	}

	@Test
	public void explicitUrlWinsOverPropertiesSetLater() throws SQLException
	{
		LinterDataSource ds = new LinterDataSource();
		// The URL set here must stay in force: the later server, port and database setters change
		// neither the connection target nor getURL.
		ds.setURL("jdbc:Linter:db2:1063:explicit");
		ds.setServerName("other");
		ds.setPortNumber(9);
		ds.setDatabaseName("elsewhere");
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log, true));
		ds.getConnection("sa", "pw").close();
		assertEquals("Connecting as sa to jdbc:Linter:db2:1063:explicit", log.toString());
		assertEquals("jdbc:Linter:db2:1063:explicit", ds.getURL());
	}

	@Test
	public void manyDataSourcesRegisterOneDriver() throws SQLException
	{
		new LinterDataSource();
		new LinterDataSource();
		// Building two DataSources must leave exactly one LinterDriver registered with
		// DriverManager.
		assertEquals(1, DriverManager.drivers().filter(d -> d instanceof LinterDriver).count());
	}

	@Test
	public void wrongPasswordIsRefused() throws SQLException
	{
		// This first connection creates guarded with the password right, so the second attempt, as
		// the same user with wrong, must throw SQLException.
		dataSource("db3", 1063, "guarded", "right").getConnection().close();
		assertThrows(SQLException.class, () -> dataSource("db3", 1063, "guarded", "wrong").getConnection());
	}
}

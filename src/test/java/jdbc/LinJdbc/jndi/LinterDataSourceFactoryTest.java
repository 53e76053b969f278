/*
 * Checks that a LinterDataSource survives the JNDI round trip. Its Reference, handed to
 * NamingManager, must give back a LinterDataSource with the same URL and user that reaches the
 * same database. A hand-built Reference that uses the alias names host, node and port must be read
 * too.
 */
package jdbc.LinJdbc.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;

import org.junit.Test;

public class LinterDataSourceFactoryTest
{
	private static final String FACTORY = "jdbc.LinJdbc.jndi.LinterDataSourceFactory";

	@Test
	public void referenceRebuildsDataSourceOnTheSameDatabase() throws Exception
	{
		LinterDataSource ds = LinterDataSourceTest.dataSource("jndi1", 1063, "books", "secret");
		try (Connection c = ds.getConnection()) {
			c.createStatement().execute("CREATE TABLE book (title VARCHAR(20))");
			c.createStatement().execute("INSERT INTO book VALUES ('Dune')");
		}

		LinterDataSource rebuilt = (LinterDataSource)NamingManager.getObjectInstance(ds.getReference(), null, null, null);
		assertEquals(ds.getURL(), rebuilt.getURL());
		// This read works only if the Reference also carried the password, because the database
		// was created with "secret" and refuses a wrong one.
		assertEquals("sa", rebuilt.getUser());
		try (Connection c = rebuilt.getConnection();
		     ResultSet rs = c.createStatement().executeQuery("SELECT title FROM book")) {
			rs.next();
			assertEquals("Dune", rs.getString(1));
		}
	}

	@Test
	public void aliasesAreReadAndOtherClassNamesGiveNull() throws Exception
	{
		Reference ref = new Reference("jdbc.LinJdbc.jndi.LinterDataSource", FACTORY, null);
		ref.add(new StringRefAddr("user", "u"));
		ref.add(new StringRefAddr("password", "p"));
		ref.add(new StringRefAddr("host", "h"));
		ref.add(new StringRefAddr("node", "n"));
		ref.add(new StringRefAddr("port", "5"));
		LinterDataSource ds = (LinterDataSource)NamingManager.getObjectInstance(ref, null, null, null);
		// host h, port 5 and node n fill the server:port:database slots in that order, so node
		// supplies the database name.
		assertEquals("jdbc:Linter:h:5:n", ds.getURL());
		assertEquals("u", ds.getUser());
		assertEquals("p", ds.getPassword());

		// For a class name other than LinterDataSource the factory answers null, and NamingManager
		// passes that null back.
		assertNull(NamingManager.getObjectInstance(new Reference("java.lang.String", FACTORY, null), null, null, null));
	}
}

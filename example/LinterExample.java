import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.spi.NamingManager;
import javax.sql.DataSource;

import jdbc.LinJdbc.jndi.LinterDataSource;

/**
 * Configure a LinterDataSource, write and read a few rows, then rebuild it from its JNDI
 * Reference, as a JNDI provider does on lookup, and read the same rows through the copy.
 */
public class LinterExample
{
	// The DataSource's log writer; its trace adds no line break, so one follows each connection.
	static PrintWriter out = new PrintWriter(System.out, true);

	public static void main(String[] args) throws Exception
	{
		LinterDataSource ds = new LinterDataSource();
		ds.setServerName("localhost");
		ds.setPortNumber(4000);
		ds.setDatabaseName("demo");
		ds.setUser("demo");
		ds.setPassword("secret");
		ds.setLogWriter(out);
		try (Connection c = ds.getConnection()) {
			out.println();
			c.createStatement().execute("CREATE TABLE fruit (id INT PRIMARY KEY, name VARCHAR(20))");
			PreparedStatement insert = c.prepareStatement("INSERT INTO fruit VALUES (?, ?)");
			String[] names = { "apple", "pear", "plum" };
			for (int i = 0; i < names.length; i++) {
				insert.setInt(1, i + 1);
				insert.setString(2, names[i]);
				insert.executeUpdate();
			}
		}
		print("Read through the DataSource:", ds);
		DataSource rebuilt = (DataSource)NamingManager.getObjectInstance(ds.getReference(), null, null, null);
		print("Read through the DataSource rebuilt from its Reference:", rebuilt);
	}

	static void print(String title, DataSource ds) throws Exception
	{
		try (Connection c = ds.getConnection();
		     ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM fruit ORDER BY id")) {
			if (ds.getLogWriter() != null)
				out.println();
			out.println(title);
			while (rs.next())
				out.println("  " + rs.getInt(1) + " " + rs.getString(2));
		}
	}
}

package jdbc.LinJdbc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the database's own JDBC driver and its server, which can't be had here. It
 * accepts the URLs that LinterDataSource builds, "jdbc:Linter:server:port:database", and hands
 * each connection on to an H2 in-memory database, one for each server:port:database, kept while
 * the JVM runs. The user and password are passed on, so H2 creates the database with the first
 * connection's user and refuses a later one with a wrong password.
 */
public class LinterDriver implements Driver
{
	private static final String PREFIX = "jdbc:Linter:";

	public Connection connect(String url, Properties info) throws SQLException
	{
		// Another driver's URL: null, so that DriverManager goes on to its other drivers.
		if (!acceptsURL(url))
			return null;
		// The server:port:database part is encoded, so that it names the H2 database and
		// nothing in it is read as an H2 setting.
		String name = URLEncoder.encode(url.substring(PREFIX.length()), StandardCharsets.UTF_8);
		return org.h2.Driver.load().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", info);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}

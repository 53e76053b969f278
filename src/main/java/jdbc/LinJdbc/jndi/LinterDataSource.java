package jdbc.LinJdbc.jndi;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import jdbc.LinJdbc.LinterDriver;

/**
 * DataSource that connects through DriverManager, building the URL
 * "jdbc:Linter:server:port:database" from its properties unless an explicit URL was set. It is
 * Referenceable so it can be bound in JNDI and rebuilt by LinterDataSourceFactory from the
 * Reference.
 */
public class LinterDataSource implements DataSource,Serializable, Referenceable
{
					
	/**
	 * Create a Linter DataSource.
	 */
	public LinterDataSource() throws java.sql.SQLException{
		
		// The first instance registers the one LinterDriver with DriverManager; later ones,
		// including each instance the factory creates, share it.
		synchronized (LinterDataSource.class) {
			if (m_driver == null) {
				m_driver=new LinterDriver();
				DriverManager.registerDriver(m_driver);
			}
		}
	}

	/**
	 * Provide a set of Reference properties for a derived class of
	 * LinterDataSource to augment.
	 *
	 * @param	ref	Provide the set of properties here.
	 */
	protected void addRefProperties(Reference ref)
	{
		// Only set properties are stored: null strings and a zero port are left out, so the
		// factory keeps its defaults for them. The key names here are the primary names the
		// factory reads.
		if (m_url != null)
			ref.add(new StringRefAddr("url", m_url));
                if (m_user != null)
			ref.add(new StringRefAddr("userName", m_user));
                if (m_password != null)
			ref.add(new StringRefAddr("passWord", m_password));
                if (m_description != null)
			ref.add(new StringRefAddr("description", m_description));
                if (m_serverName != null)
			ref.add(new StringRefAddr("serverName", m_serverName));
                if (m_databaseName != null) 
			ref.add(new StringRefAddr("databaseName", m_databaseName));
                // A port of 0 means unset, so it is left out of the Reference.
                if (m_portNumber != 0)
		        ref.add(new StringRefAddr("portNumber", Integer.toString (m_portNumber)));
	}
	
	/**
	 * Copy the connection properties of this DataSource into
	 * another LinterDataSource.  This method does not synchronize the
	 * 'other' DataSource's monitor.
	 */
	void copy(LinterDataSource ds) throws java.sql.SQLException
	{
		ds.setUser(m_user);
		ds.setPassword(m_password);
		// The URL is built before it is passed on, so the other DataSource gets the derived URL.
		// Because setURL marks a non-null URL as explicit, later server, port or database changes
		// on the copy no longer affect its URL.
		makeURL(); 
		ds.setURL(m_url);
	}
	
	public synchronized Connection getConnection() throws SQLException
	{
		// Uses the stored user and password, which may be null if they were never set.
		return getConnection(m_user, m_password);
	}
	
	public synchronized Connection getConnection(String user, String password)
	                                             throws SQLException
	{
		// The URL is rebuilt on every call so that server, port and database changes made since
		// the last call take effect. This does nothing once a URL is explicit.
		makeURL();
		trace("Connecting as " + user + " to " + m_url);
		return DriverManager.getConnection(m_url, user, password);
	}
	
	/**
	 * Get the name of this data source, which is a `user friendly'
	 * description of this data source.
	 *
	 * @return the name of this data source.
	 * @see #setDataSourceName
	 */
	public synchronized String getDataSourceName()
	{
		return m_dataSourceName;
	}
	
	/**
	 * Get the database name of this Linter database server.
	 *
	 * @return the name of the database running on the LinterDataSource's server.
	 * @see #setDatabaseName
	 */
	public synchronized String getDatabaseName()
	{
		return m_databaseName;
	}
	
	/**
	 * Get the description for this Linter data source.
	 *
	 * @return the description of the Linter DataSource object.
	 * @see #setDescription
	 */
	public synchronized String getDescription()
	{
		return m_description;
	}
	
	/**
	 * Get the PrintWriter used for logging by this data source.
	 *
	 * @return the log writer of this data source.
	 * @see #setLogWriter
	 */
	public synchronized PrintWriter getLogWriter()
	{
		return m_pw;
	}
	
	/**
	 * Get the time in seconds that this data source will wait while
	 * attempting to connect to a database.
	 *
	 * @return the login timeout, in seconds.
	 * @see #setLoginTimeout
	 */
	public synchronized int getLoginTimeout() 
	{
		return m_timeout;
	}
	
	/**
	 * Get the parent Logger of this data source.  It traces to its log
	 * writer, not to java.util.logging.
	 *
	 * @exception SQLFeatureNotSupportedException always.
	 * @see #setLogWriter
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("LinterDataSource does not use java.util.logging");
	}

	/**
	 * Get the password of the Linter user that will be used for making
	 * connections.  See also getUser.
	 *
	 * @return the password of the Linter user for database connections.
	 * @see #getUser
	 * @see #setPassword 
	 */
	protected synchronized String getPassword()
	{
		return m_password;
	}
	
	/**
	 * Get the port where the Linter server for this data source
	 * expects to run.
	 *
	 * @return the port for communicating with the Linter server.
	 * @see #setPortNumber
	 */
	public synchronized int getPortNumber()
	{
		return m_portNumber;
	}

    /**
     * Get the properties of this data source as a JNDI Reference.
     */
    public synchronized Reference getReference () throws NamingException
    {
        // The factory only rebuilds objects whose class name is exactly LinterDataSource. For a
        // subclass, getClass().getName() differs and the factory returns null.
        Reference ref = new Reference (getClass ().getName (), "jdbc.LinJdbc.jndi.LinterDataSourceFactory", null);
        addRefProperties (ref);
        return ref;
    }
	
	/**
	 * Get the server name where the Linter database for this data
	 * source is running.
	 *
	 * @return the server on which the Linter database is running.
	 * @see #setServerName
	 */
	public synchronized String getServerName()
	{
		return m_serverName;
	}

	/**
	 * Get the JDBC URL for the Linter data source this
	 * LinterDataSource will connect to.
	 *
	 * @return the URL of the Linter data source.
	 * @see #setURL
	 */
	public synchronized String getURL() throws SQLException
	{
		if(!m_url_explicit)
			makeURL();
		return m_url;
	}
	
	/**
	 * Get the Linter user that will be used for making
	 * connections.  See also getPassword.
	 *
	 * @return the Linter user for database connections.
	 * @see #getPassword
	 * @see #setUser 
	 */
	public synchronized String getUser()
	{
		return m_user;
	}
	
	/**
	 * Tell whether this data source is an object of the given type.  It
	 * wraps no other object.
	 *
	 * @param iface the type asked for.
	 * @return true if this data source is an instance of iface.
	 * @see #unwrap
	 */
	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}

	/** 
	 * Build the JDBC URL for the Linter data source this
	 * LinterDataSource will connect to from the attributes of the
	 * DataSource.
	 * If the URL is set explicitly by the user, then it takes precedence
	 * over all of the other properties.
	 */
	private void makeURL() 
	{
		if (m_url_explicit) return;
		// With server "db1", port 0 and the default database, this gives
		// "jdbc:Linter:db1:0:local". An unset server yields the text "null" in the URL.
		m_url = "jdbc:Linter:" + 
			m_serverName + ":" + 
			m_portNumber + ":" +
			m_databaseName;
	}

	/**
	 * Set the name of this data source, which is a `user friendly'
	 * description of this data source.
	 *
	 * @param name the name for this data source.
	 * @see #getDataSourceName
	 */
	public synchronized void setDataSourceName(String name)
	{
		m_dataSourceName = name;
	}
	
	/**
	 * Set the database name for this Linter data source.
	 *
	 * @param name the database name for this data source.
	 * @see #getDatabaseName
	 */
	public synchronized void setDatabaseName(String name)
	{
		m_databaseName = name;
	}
	
	/**
	 * Set the description for this Linter data source.
	 *
	 * @param desc the description for this data source.
	 * @see #getDescription
	 */
	public synchronized void setDescription(String desc)
	{
		m_description = desc;
	}
	
	/**
	 * Set the PrintWriter used for logging by DataSource objects and
	 * their associated objects.
	 *
	 * @param pw the PrintWriter for this Linter DataSource
	 * @see #getLogWriter
	 */
	public synchronized void setLogWriter(PrintWriter pw)
	{
		m_pw = pw;
	}
	
	/**
	 * Set the time in seconds that this data source will wait while
	 * attempting to connect to a database.
	 *
	 * @param seconds the login timeout, in seconds.
	 * @see #getLoginTimeout 
	 */
	public synchronized void setLoginTimeout(int seconds)
	{
		m_timeout = seconds;
	}

	/**
	 * Set the password for this Linter data source.  See also
	 * setUser.
	 *
	 * @param pass pass the Linter user's password.
	 * @see #getPassword
	 * @see #setUser
	 */
	public synchronized void setPassword(String pass)
	{
		m_password = pass;
	}
	
	/**
	 * Set the port where the Linter server for this data source
	 * expects to run.
	 *
	 * @param p the port for communicating with the Linter server.
	 * @see #getPortNumber
	 */
	public synchronized void setPortNumber(int p)
	{
		m_portNumber = p;
	}
	
	/**
	 * Set the server name where the Linter database for this data
	 * source is running.
	 *
	 * @param serverName the server on which the Linter database
	 * is running.
	 * @see #getServerName
	 */
	public synchronized void setServerName(String serverName)
	{
		m_serverName = serverName;
	}

	/**
	 * Set the JDBC URL for the Linter data source this
	 * LinterDataSource will connect to.  Note that if this method is set
	 * with a non-null URL, it will override the serverName, port and
	 * databaseName properties.
	 *
	 * @param url the URL of the Linter data source.
	 * @see #getURL
	 */
	public synchronized void setURL(String url) 
	{
		// A null URL clears the explicit flag, so makeURL builds the URL from the properties again.
		m_url = url;
		m_url_explicit = (m_url != null);
	}
	
	/**
	 * Set the Linter user that will be used for making
	 * connections.  Note that until this method is called, this
	 * class will return null if asked for the user name.  If you
	 * do not use this method to set the user name, then any
	 * connections returned by getConnection will connect as null.
	 *
	 * @param user pass the Linter user for database connections.
	 * @see #getUser
	 * @see #setPassword 
	 */
	public synchronized void setUser(String user)
	{
		m_user = user;
	}
	
	/**
	 * Trace to the given PrintWriter.
	 */
	protected void trace(String str)
	{
		// Tracing is silent without a log writer, and no line break is added.
		if (m_pw != null)
			m_pw.print(str);
	}
	
	/**
	 * Return this data source as the given type.  It wraps no other
	 * object.
	 *
	 * @param iface the type asked for.
	 * @return this data source, if it is an instance of iface.
	 * @exception SQLException if it is not.
	 * @see #isWrapperFor
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (isWrapperFor(iface))
			return iface.cast(this);
		throw new SQLException("LinterDataSource is not a " + iface.getName());
	}
	
	///////////////////////////////////////////////////////////////////////
	/* Variables                                                         */
	///////////////////////////////////////////////////////////////////////
	private static LinterDriver m_driver;
	protected PrintWriter m_pw = null;
	protected int m_timeout = 0;
	/**
	 * Because this default is non-null, databaseName is always written to the Reference unless it
	 * is set to null.
	 */
	protected String m_databaseName = "local";
	protected String m_dataSourceName = "LinterDataSource";
	protected String m_description = null;
	protected String m_password=null;
	/**
	 * 0 means no port has been set.
	 */
	protected int m_portNumber = 0;
    	protected String m_user = null;
	protected String m_serverName=null;
        protected String m_url=null;
	private boolean m_url_explicit=false;	
}

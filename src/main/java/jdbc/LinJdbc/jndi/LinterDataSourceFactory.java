/*
 * Rebuilds a LinterDataSource from a JNDI Reference, reversing the data source's getReference and
 * addRefProperties. It checks the reference's class name and creates a new data source, whose
 * constructor registers the shared driver on first use. It then hands each string address it finds
 * to the matching setter, accepting an alias name for most keys. Absent addresses leave the data
 * source's defaults in place.
 */
package jdbc.LinJdbc.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class LinterDataSourceFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj,
	                                Name name,
	                                Context nameCtx,
	                                Hashtable environment)
		throws Exception
	{
		// obj must be a Reference; any other object makes this cast throw.
		Reference ref = (Reference)obj;
		LinterDataSource ds = null;
		// Any other class name returns null, which tells JNDI this factory cannot build the
		// object.
		if(ref.getClassName().equals("jdbc.LinJdbc.jndi.LinterDataSource")) {
                  ds = new LinterDataSource ();
			if(ds != null) {
				StringRefAddr urlAddr = (StringRefAddr)ref.get("url");
				// A url address sets the URL as explicit, so it overrides serverName, portNumber
				// and databaseName when connecting.
				if(urlAddr != null) ds.setURL((String)urlAddr.getContent());
				StringRefAddr usernameAddr = (StringRefAddr)ref.get("userName");
                                // also accept the alias "user"
				if(usernameAddr == null) usernameAddr = (StringRefAddr)ref.get("user");
				if(usernameAddr != null) ds.setUser((String)usernameAddr.getContent());
				StringRefAddr passwordAddr = (StringRefAddr)ref.get("passWord");
                                // also accept the alias "password"
				if(passwordAddr == null) passwordAddr = (StringRefAddr)ref.get("password");
				if(passwordAddr != null) ds.setPassword((String)passwordAddr.getContent());
				StringRefAddr descriptionAddr = (StringRefAddr)ref.get("description");
				if(descriptionAddr != null) ds.setDescription((String)descriptionAddr.getContent());
				StringRefAddr serverNameAddr = (StringRefAddr)ref.get("serverName");
                                // also accept the alias "host"
				if(serverNameAddr == null) serverNameAddr = (StringRefAddr)ref.get("host");
				if(serverNameAddr != null) ds.setServerName((String)serverNameAddr.getContent());
				StringRefAddr databaseNameAddr = (StringRefAddr)ref.get("databaseName");
                                // also accept the alias "node"
				if(databaseNameAddr == null) databaseNameAddr = (StringRefAddr)ref.get("node");
				if(databaseNameAddr != null) ds.setDatabaseName((String)databaseNameAddr.getContent());
				StringRefAddr portNumberAddr = (StringRefAddr)ref.get("portNumber");
                                // also accept the alias "port"
				if(portNumberAddr == null) portNumberAddr = (StringRefAddr)ref.get("port");
				// The port arrives as decimal text, as addRefProperties writes it; non-numeric
				// text makes parseInt throw out of this method.
				if(portNumberAddr != null) ds.setPortNumber(Integer.parseInt((String)portNumberAddr.getContent()));
			}
		}

		return ds;
	}
}

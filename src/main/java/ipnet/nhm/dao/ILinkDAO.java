/*
 * Holds only a JDBC Connection through its setter and getter.
 */
package ipnet.nhm.dao;

import java.sql.Connection;

public interface ILinkDAO {

	public void setConnection(Connection conn);

	public Connection getConnection();

}

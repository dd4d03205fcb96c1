/*
 * Holds the JDBC connection for link data access behind ILinkDAO; it only stores and returns that
 * connection and runs no queries.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.dao.ILinkDAO;

import java.sql.Connection;

/**
 * 链路实体的oracle des接口实现类
 */
public class LinkDaoImpl implements ILinkDAO {

	private Connection conn = null;

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.ILinkDAO#setConnection(java.sql.Connection)
	 */
	public void setConnection(Connection conn) {
		this.conn = conn;

	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.ILinkDAO#getConnection()
	 */
	public Connection getConnection() {
		return conn;
	}

}

/*
 * Contract for loading every RM and every PM dataset into maps with String keys, using a JDBC
 * Connection supplied through setConnection.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.RMDataset;

import java.sql.Connection;
import java.util.HashMap;

public interface IDatasetDAO {
    public void setConnection(Connection conn);

    public Connection getConnection();

    public HashMap<String, RMDataset> loadAllRMDataset();

    public HashMap<String, PMDataset> loadAllPMDataset();
}

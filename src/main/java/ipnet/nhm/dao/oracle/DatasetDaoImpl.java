/*
 * Reads dataset definitions into maps keyed by dataset ID text. PM datasets come from
 * NHM.NHM_DATASET_INFO with their filter and KPI list parsed, and RM datasets come from
 * RM.CTL_DATASET_LIST. The connection comes from the constructor or setConnection and must be set
 * before either load. On any exception the error is logged and the map holds only the rows read
 * before it.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.dao.IDatasetDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatasetDaoImpl implements IDatasetDAO  {

	private static final Log logger = LogFactory.getLog(DatasetDaoImpl.class);

	/**
	 * Null until the constructor or setConnection sets it; both loads use it directly.
	 */
	private Connection conn = null;

	public DatasetDaoImpl()
	{

	};

	public DatasetDaoImpl(Connection conn)
	{
		setConnection(conn);
	}

	public void setConnection(Connection conn)
	{
		this.conn = conn;
	}

	public Connection getConnection()
	{
		return conn;
	}

	/**
	 * 从数据库获取所有的pm数据集定义
	 */
	public HashMap<String, PMDataset> loadAllPMDataset()
	{
		String sql = "select DATASET_ID ,DATASET_DESCR, NEED_INSTANCE, KPI_LIST ,INSTANCE_FETCH_METHOD,INSTANCE_FILTER  from NHM.NHM_DATASET_INFO";

		HashMap<String, PMDataset> result = new HashMap<String, PMDataset>();

		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			PMDataset ds;
			String kpiListString;
			rs = st.executeQuery(sql);
			String[] items;
			String filter;
			while (rs.next())
			{
				ds = new PMDataset();
				ds.setDatasetId((rs.getInt("DATASET_ID")));
				ds.setDescription(rs.getString("DATASET_DESCR"));
				ds.setNeedInstance((rs.getInt("NEED_INSTANCE") != 0));
				ds.setFetchMethod(rs.getString("INSTANCE_FETCH_METHOD"));

				filter = rs.getString("INSTANCE_FILTER");
				// A null column, or the text null in any case, becomes an empty filter; anything
				// else is wrapped, so a=1 or b=2 becomes (a=1 or b=2).
				if (filter == null || filter.equalsIgnoreCase("null"))
				{
					filter = "";
				} else
				{
					filter = "(" + filter + ")";
				}
				ds.setInstanceFilter(filter);

				kpiListString = rs.getString("KPI_LIST");
				// A null or blank list leaves the KPI list unset; items are split on commas
				// without trimming, so "a, b" gives "a" and " b", and split drops trailing empty
				// items.
				if (!(kpiListString == null || kpiListString.trim().equalsIgnoreCase("")))
				{
					items = kpiListString.split(",");
					ArrayList<String> kpiList = new ArrayList<String>();

					for (String item : items)
					{
						kpiList.add(item);
					}

					ds.setKpiList(kpiList);
				}

				// The int ID is turned into text for the key, so 7 is stored as "7"; a repeated ID
				// keeps the last row.
				result.put(String.valueOf(ds.getDatasetId()), ds);
			}

			rs.close();
			st.close();
			logger.debug("Load total " + result.size() + " pm dataset definition.");

		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return result;

	}

	/**
	 * 从数据库获取所有 RM 数据集定义
	 */
	public HashMap<String, RMDataset> loadAllRMDataset()
	{
		String sql = "select DATASET_ID ,DATASET_DESCR from RM.CTL_DATASET_LIST";
		logger.info(sql);
		HashMap<String, RMDataset> result = new HashMap<String, RMDataset>();

		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			RMDataset ds;
			rs = st.executeQuery(sql);
			while (rs.next())
			{
				ds = new RMDataset();
				ds.setDatasetId((rs.getString("DATASET_ID")));
				ds.setDescription(rs.getString("DATASET_DESCR"));
				// Keyed by the ID text exactly as read, with no trimming.
				result.put(ds.getDatasetId(), ds);
			}

			rs.close();
			st.close();
			logger.debug("Load total " + result.size() + " rm dataset definition.");
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return result;
	}
}

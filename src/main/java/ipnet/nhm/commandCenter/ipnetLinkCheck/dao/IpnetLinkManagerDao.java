/*
 * Data access for link records: it reads customer link requests from rm_link_ip_manager, looks up
 * an interface and its device by interface IP to build a link, upserts links and their
 * collection-instance mappings, and writes task status back. Each data method goes through the
 * JdbcTemplate inherited from JdbcDaoSupport, so a DataSource or template must be injected before
 * any call. Statements are fixed SQL strings with positional placeholders, and row mappers read
 * columns by position. The MERGE ... FROM dual statements make link and mapping writes repeatable
 * per key. Lookups return the first matching row or null, and batch writes bind one statement per
 * list element.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.dao;

import ipnet.nhm.commandCenter.ipnetLinkCheck.data.NhmLinkCollectMap;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmInterfaceLink;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmLinkGroup;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmLinkIpManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class IpnetLinkManagerDao extends JdbcDaoSupport{

	/**
	 * Reads all columns with select *, so RmLinkIpManagerMapper depends on the table's physical
	 * column order.
	 */
	private static final String selectRmLinkIpManagerSql = " select * from rm.rm_link_ip_manager ";
	private static final String updateRMLinkIpManagerSql = " update rm.rm_link_ip_manager set task_status = ? where customer_name = ? ";
	/**
	 * Placeholder order is status, link id, then customer name, which is why the three-argument
	 * update builds its params in that order.
	 */
	private static final String updateRMLinkIpManagerSqlTwo = " update rm.rm_link_ip_manager set task_status = ?, link_id = ? where customer_name = ? ";
	private static final String deleteNhmLinkCollectMapSql = " delete from nhm.nhm_linkcollect_map t where t.link_uuid = ? ";
	/**
	 * Joins each interface to its device on device_id; the two ip_addr columns come back at
	 * positions 4 (interface) and 5 (device) and are told apart only by position.
	 */
	private static final String selectRmInterfaceLinkSql = " select t.if_display_speed, t.if_speed, t.if_name, t.ip_addr, d.ip_addr, t.id, d.sys_name, d.city from rm.rm_interface t, rm.rm_device d where t.ip_addr = ? and t.device_id = d.device_id ";
	/**
	 * Upserts one link keyed on ID: a matching row has its other 19 columns overwritten, otherwise
	 * a new row is inserted. Placeholders 1 to 20 are the aliases in the USING select, in that
	 * order.
	 */
	private static final String insertRmInterfaceLinksql = " MERGE INTO rm.rm_interface_link A " + 
			  " USING (select ? ID ,? LINK_GROUP_NAME, ? LINK_DESCR, ? NAME, ? BANDWIDTH, ? IF_DISPLAY_SPEED, ? REAL_BANDWIDTH, ? DEAULT_TOPO, ? LEFT_IF_NAME, ? LEFT_IF_IP_ADDR, ? LEFT_DEVICE_IP_ADDR, ? LEFT_ID, ? LEFT_DEVICE_NAME , ? RIGHT_IF_NAME , ? RIGHT_ID, ? RIGHT_DEVICE_NAME, ? RIGHT_IF_IP_ADDR, ? RIGHT_DEVICE_IP_ADDR, ? OBJSEVERITY, ? LINK_AREA from dual) B " + 
			  " ON (A.ID=B.ID) " + 
			  " WHEN MATCHED THEN UPDATE SET "+
			  " A.LINK_GROUP_NAME= B.LINK_GROUP_NAME, A.LINK_DESCR= B.LINK_DESCR, A.NAME= B.NAME, A.BANDWIDTH= B.BANDWIDTH, A.IF_DISPLAY_SPEED= B.IF_DISPLAY_SPEED, A.REAL_BANDWIDTH= B.REAL_BANDWIDTH, A.DEAULT_TOPO= B.DEAULT_TOPO, A.LEFT_IF_NAME= B.LEFT_IF_NAME, A.LEFT_IF_IP_ADDR= B.LEFT_IF_IP_ADDR, A.LEFT_DEVICE_IP_ADDR= B.LEFT_DEVICE_IP_ADDR, A.LEFT_ID= B.LEFT_ID, A.LEFT_DEVICE_NAME= B.LEFT_DEVICE_NAME, A.RIGHT_IF_NAME= B.RIGHT_IF_NAME, A.RIGHT_ID= B.RIGHT_ID, A.RIGHT_DEVICE_NAME= B.RIGHT_DEVICE_NAME, A.RIGHT_IF_IP_ADDR= B.RIGHT_IF_IP_ADDR, A.RIGHT_DEVICE_IP_ADDR= B.RIGHT_DEVICE_IP_ADDR, A.OBJSEVERITY= B.OBJSEVERITY, A.LINK_AREA= B.LINK_AREA " + 
			  " WHERE A.ID = B.ID " + 
			  " WHEN NOT MATCHED THEN INSERT " + 
			  " ( ID, LINK_GROUP_NAME, LINK_DESCR, NAME, BANDWIDTH, IF_DISPLAY_SPEED, REAL_BANDWIDTH, DEAULT_TOPO, LEFT_IF_NAME, LEFT_IF_IP_ADDR, LEFT_DEVICE_IP_ADDR, LEFT_ID, LEFT_DEVICE_NAME, RIGHT_IF_NAME, RIGHT_ID, RIGHT_DEVICE_NAME, RIGHT_IF_IP_ADDR, RIGHT_DEVICE_IP_ADDR, OBJSEVERITY, LINK_AREA  ) " + 
			  " VALUES " + 
			  " ( B.ID,  B.LINK_GROUP_NAME, B.LINK_DESCR, B.NAME, B.BANDWIDTH, B.IF_DISPLAY_SPEED, B.REAL_BANDWIDTH, B.DEAULT_TOPO, B.LEFT_IF_NAME, B.LEFT_IF_IP_ADDR, B.LEFT_DEVICE_IP_ADDR, B.LEFT_ID, B.LEFT_DEVICE_NAME, B.RIGHT_IF_NAME, B.RIGHT_ID, B.RIGHT_DEVICE_NAME, B.RIGHT_IF_IP_ADDR, B.RIGHT_DEVICE_IP_ADDR, B.OBJSEVERITY, B.LINK_AREA )";
	/**
	 * Keyed on LINK_UUID, so each link holds at most one mapping row; writing the same link again
	 * replaces its INSTANCE_UUID.
	 */
	private static final String createrOrUpdateMapsql = " MERGE INTO nhm.nhm_linkcollect_map A " + 
			                                                " USING (select ? INSTANCE_UUID ,? LINK_UUID from dual) B " + 
			                                                " ON (A.LINK_UUID=B.LINK_UUID) " + 
			                                                " WHEN MATCHED THEN UPDATE SET " + 
			                                                " A.INSTANCE_UUID= B.INSTANCE_UUID  WHERE A.LINK_UUID = B.LINK_UUID " + 
			                                                " WHEN NOT MATCHED THEN INSERT " + 
			                                                " ( INSTANCE_UUID, LINK_UUID ) VALUES ( B.INSTANCE_UUID,  B.LINK_UUID )";
	/**
	 * Plain insert with no existence check, unlike the MERGE statements above.
	 */
	private static final String createrRmLinkGroupSql = " insert into rm.rm_link_group t ( id, group_name, parent_group_name) values ( ?, ?, ?) ";
	private static final String selectRmLinkGroupSql = " select t.id, t.group_name, t.parent_group_name from rm.rm_link_group t where t.group_name = ? ";
	private static final String selectLinkSql = " select t.id from rm.rm_interface_link t where t.left_if_ip_addr = ? "; 
	private static final String deleteRmLinkSql = " delete from rm.rm_interface_link t where t.id = ? ";
	
	
	/**
	 * Returns the first group whose name equals the argument, or null when none matches; with
	 * several rows of the same name, which one comes first depends on the database since the query
	 * has no ORDER BY.
	 */
	public  RmLinkGroup selectRmLinkGroup(String link_group_name) throws Exception {
		
		Object[] params = new Object[]{link_group_name};
		
		ArrayList<RmLinkGroup> list = (ArrayList<RmLinkGroup>) this.getJdbcTemplate().query(selectRmLinkGroupSql, params, new RmLinkGroupMapper());
		
		if(list.size() == 0){
			return null;
		}
		
		return list.get(0);
	}
	
	/**
	 * Maps the three selected columns by position: id, group name, parent group name.
	 */
	private static final class RmLinkGroupMapper implements RowMapper<RmLinkGroup>{

		@Override
		public RmLinkGroup mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			
			RmLinkGroup act = new RmLinkGroup();
			
			act.setId(rs.getString(1));
			act.setLink_group_name(rs.getString(2));
			act.setParent_group_name(rs.getString(3));
			
			return act;
		}
	}
	
	/**
	 * Inserts one row per list element in a single JDBC batch; a null id or name is stored as an
	 * empty string rather than NULL.
	 */
	public void createrRmLinkGroup(final ArrayList<RmLinkGroup> rmLinkGroups) throws Exception {
		
		this.getJdbcTemplate().batchUpdate(createrRmLinkGroupSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				RmLinkGroup data = rmLinkGroups.get(i);
				
				ps.setString(1 , data.getId() == null ? "" : data.getId());
				ps.setString(2 , data.getLink_group_name() == null ? "" : data.getLink_group_name());
				ps.setString(3 , data.getParent_group_name() == null ? "" : data.getParent_group_name());

			}
			
			@Override
			public int getBatchSize() {
				return rmLinkGroups.size();
			}
		});
	}
	
	/**
	 * Returns every row of rm_link_ip_manager with no filter; an empty table gives an empty list.
	 */
	public  ArrayList<RmLinkIpManager> selectRmLinkIpManagers() throws Exception {
		
		ArrayList<RmLinkIpManager> list = (ArrayList<RmLinkIpManager>) this.getJdbcTemplate().query(selectRmLinkIpManagerSql, new RmLinkIpManagerMapper());
		
		return list;
	}
	
	/**
	 * Positions 1 to 7 must be customer_name, customer_ip, office_ip, link_id, request_action,
	 * task_status and link_group_name in the table's column order.
	 */
	private static final class RmLinkIpManagerMapper implements RowMapper<RmLinkIpManager>{

		@Override
		public RmLinkIpManager mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			
			RmLinkIpManager act = new RmLinkIpManager();
			
			act.setCustomer_name(rs.getString(1));
			act.setCustomer_ip(rs.getString(2));
			act.setOffice_ip(rs.getString(3));
			act.setLink_id(rs.getString(4));
			// getInt yields 0 for a SQL NULL, so a missing action or status reads as 0.
			act.setRequest_action(rs.getInt(5));
			act.setTask_status(rs.getInt(6));
			act.setLink_group_name(rs.getString(7));

			return act;
		}
	}
	
	/**
	 * Sets status and link id on every row with this customer name, not just one; the params array
	 * follows the SQL placeholder order, not the argument order.
	 */
	public void updateRMLinkIpManager(int task_status, String customer_name , String link_id) throws Exception {
		
		Object[] params = new Object[]{task_status, link_id, customer_name};
		
		this.getJdbcTemplate().update(updateRMLinkIpManagerSqlTwo, params);
		
	}
	
/**
 * Status-only variant that leaves link_id unchanged on the matched rows.
 */
public void updateRMLinkIpManager(int task_status, String customer_name) throws Exception {
		
		Object[] params = new Object[]{task_status, customer_name};
		
		this.getJdbcTemplate().update(updateRMLinkIpManagerSql, params);
		
	}
	
/**
 * Returns the first interface/device row for the given interface IP, or null if none; only the
 * left-side fields, name and bandwidths are filled, while the id and right-side fields stay unset.
 */
public  RmInterfaceLink selectRmInterfaceLink(String office_ip) throws Exception {
		
		Object[] params = new Object[]{office_ip};
		
		ArrayList<RmInterfaceLink> list = (ArrayList<RmInterfaceLink>) this.getJdbcTemplate().query(selectRmInterfaceLinkSql, params, new RmInterfaceLinkMapper());
		
		if(list.size() == 0){
			return null;
		}
		
		return list.get(0);
	}
	
	private static final class RmInterfaceLinkMapper implements RowMapper<RmInterfaceLink>{

		@Override
		public RmInterfaceLink mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			
			RmInterfaceLink act = new RmInterfaceLink();
			
			act.setIf_display_speed(rs.getString(1));
			// Interface speed (column 2) fills both bandwidth and real bandwidth; getLong turns a
			// NULL speed into 0.
			act.setBandwidth(rs.getLong(2));
			act.setReal_bandwidth(rs.getLong(2));
			act.setLeft_if_name(rs.getString(3));
			act.setLeft_if_ip_addr(rs.getString(4));
			// Column 5 is the device's ip_addr, while column 4 was the interface's own address.
			act.setLeft_device_ip_addr(rs.getString(5));
			act.setLeft_id(rs.getString(6));
			act.setLeft_device_name(rs.getString(7));
			// Column 8 is the device's city, stored as the link name.
			act.setName(rs.getString(8));
			
			return act;
		}
	}
	
	/**
	 * Upserts every link in one batch; null strings become empty strings except the id, which is
	 * bound as is because it is the MERGE key.
	 */
	public void createOrUpdateLink(final ArrayList<RmInterfaceLink> rmInterfaceLinks) throws Exception {
		
		this.getJdbcTemplate().batchUpdate(insertRmInterfaceLinksql, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				RmInterfaceLink data = rmInterfaceLinks.get(i);
				ps.setString(1 , data.getId());
				ps.setString(2 , data.getLink_group_name() == null ? "" : data.getLink_group_name());
				ps.setString(3 , data.getLink_descr() == null ? "" : data.getLink_descr());
				ps.setString(4 , data.getName() == null ? "" : data.getName());
				ps.setLong(5 , data.getBandwidth());
				ps.setString(6 , data.getIf_display_speed() == null ? "" : data.getIf_display_speed());
				ps.setLong(7 , data.getReal_bandwidth());
				ps.setString(8 , data.getDeault_topo() == null ? "" : data.getDeault_topo());
				ps.setString(9 , data.getLeft_if_name() == null ? "" : data.getLeft_if_name());
				ps.setString(10 , data.getLeft_if_ip_addr() == null ? "" : data.getLeft_if_ip_addr());
				ps.setString(11 , data.getLeft_device_ip_addr() == null ? "" : data.getLeft_device_ip_addr());
				ps.setString(12 , data.getLeft_id() == null ? "" : data.getLeft_id());
				ps.setString(13 , data.getLeft_device_name() == null ? "" : data.getLeft_device_name());
				ps.setString(14 , data.getRight_if_name() == null ? "" : data.getRight_if_name());
				// Indexes 17 and 18 are bound before 15 and 16; binding order does not matter,
				// only that each index matches its alias: 15 RIGHT_ID, 16 RIGHT_DEVICE_NAME, 17
				// RIGHT_IF_IP_ADDR, 18 RIGHT_DEVICE_IP_ADDR.
				ps.setString(17 , data.getRight_if_ip_addr() == null ? "" : data.getRight_if_ip_addr());
				ps.setString(18 , data.getRight_device_ip_addr() == null ? "" : data.getRight_device_ip_addr());
				ps.setString(15 , data.getRight_id() == null ? "" : data.getRight_id());
				ps.setString(16, data.getRight_device_name() == null ? "" : data.getRight_device_name());
				ps.setLong(19 , data.getObjseverity());
				ps.setString(20 , data.getLink_area() == null ? "" : data.getLink_area());
				
			}
			
			@Override
			public int getBatchSize() {
				return rmInterfaceLinks.size();
			}
		});
	}
	
	/**
	 * Deletes the interface link row with this id; when no row matches the update affects zero
	 * rows and nothing fails.
	 */
	public void deleteRmLink(String link_id) throws Exception {
		
		Object[] params = new Object[]{link_id};
		
		this.getJdbcTemplate().update(deleteRmLinkSql, params);
		
	}
	
	/**
	 * The argument is matched against link_uuid, removing the mapping row written by
	 * createrOrUpdateMap for that link.
	 */
	public void deleteNhmLinkCollectMap(String link_id) throws Exception {
		
		Object[] params = new Object[]{link_id};
		
		this.getJdbcTemplate().update(deleteNhmLinkCollectMapSql, params);
		
	}
	
	/**
	 * Upserts one mapping per element in a single batch; values are bound unchanged, so null uuids
	 * reach the database as NULL rather than empty strings.
	 */
	public void createrOrUpdateMap(final ArrayList<NhmLinkCollectMap> nhmLinkCollectMaps) throws Exception {
		
		this.getJdbcTemplate().batchUpdate(createrOrUpdateMapsql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				NhmLinkCollectMap data = nhmLinkCollectMaps.get(i);
				ps.setString(1, data.getInstance_uuid());
				ps.setString(2, data.getLink_uuid());
			}
			
			@Override
			public int getBatchSize() {
				return nhmLinkCollectMaps.size();
			}
		});
	}
	
 /**
  * Returns the ids of all links whose left interface IP equals the argument, or an empty list when
  * none match.
  */
 public ArrayList<String> selectLink(String ifIpAddr) throws Exception {
		
		Object[] params = new Object[]{ifIpAddr};
		
		ArrayList<String> ids = (ArrayList<String>) this.getJdbcTemplate().query(selectLinkSql, params, new LinkIdMapper());
		
		return ids;
	}
	
	/**
	 * Maps the single selected id column to a String.
	 */
	private static final class LinkIdMapper implements RowMapper<String>{

		@Override
		public String mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			
			return rs.getString(1);
		}
	}
	
	
	public static void main(String[] args) {
	}
	
}

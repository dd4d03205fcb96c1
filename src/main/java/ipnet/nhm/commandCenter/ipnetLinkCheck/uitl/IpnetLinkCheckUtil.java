/*
 * Creates circuit rows in rm.rm_interface_link from an interface found in rm.rm_interface joined
 * with its device in rm.rm_device. The interface is looked up by its IP, or by its name plus a
 * device name or device IP. Each public method checks its arguments, finds the interface and uses
 * selectLink to confirm that no circuit already has that interface IP on its left side. It then
 * gives the record a new MD5-based id, a name and a group, merges the circuit row, and afterwards
 * merges a row in nhm.nhm_linkcollect_map tying the interface id to the circuit id. The group-name
 * variant first resolves the group by name or creates it. Every statement runs on the caller's
 * Connection, and no method here commits, rolls back or closes it.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.uitl;

import ipnet.nhm.commandCenter.ipnetLinkCheck.data.Md5Formatter;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.NhmLinkCollectMap;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmInterfaceLink;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmLinkGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class has no instance fields. The SQL texts are static and the connection arrives with every
 * call, so one instance can serve repeated calls.
 */
public class IpnetLinkCheckUtil {
	/**
	 * The eight columns are read by position in selectRmInterfaceLink. Column 2, if_speed, fills
	 * both bandwidth and real bandwidth. Column 8, the device city, goes into the name field until
	 * a creator overwrites it with the circuit name.
	 */
	private static final String selectRmInterfaceLinkSql =" select t.if_display_speed, t.if_speed, t.if_name, t.ip_addr, d.ip_addr, t.id, d.sys_name, d.city " +
			"from rm.rm_interface t, rm.rm_device d where t.ip_addr = ? and t.device_id = d.device_id ";
	/**
	 * Keeps the same column list as selectRmInterfaceLinkSql so selectRmInterfaceByIfNameAndDevice
	 * can map its rows with identical positions.
	 */
	private static final String selectRmInterfaceByIfNameAndDeviceName = " select t.if_display_speed, t.if_speed, t.if_name, t.ip_addr, d.ip_addr, t.id, d.sys_name, d.city " +
			"from rm.rm_interface t, rm.rm_device d where t.device_id = d.device_id and t.if_name = ? and d.sys_name = ? ";
	private static final String selectRmInterfaceByIfNameAndDeviceIp = " select t.if_display_speed, t.if_speed, t.if_name, t.ip_addr, d.ip_addr, t.id, d.sys_name, d.city " +
			"from rm.rm_interface t, rm.rm_device d where t.device_id = d.device_id and t.if_name = ? and d.ip_addr = ? ";
	/**
	 * The 20 columns are read by position in selectLink, so reordering them here means changing
	 * that mapping too.
	 */
	private static final String selectLinkSql = " select t.ID, t.LINK_GROUP_NAME, t.LINK_DESCR, t.NAME, t.BANDWIDTH, t.IF_DISPLAY_SPEED, t.REAL_BANDWIDTH, t.DEAULT_TOPO, " +
			"t.LEFT_IF_NAME, t.LEFT_IF_IP_ADDR, t.LEFT_DEVICE_IP_ADDR, t.LEFT_ID, t.LEFT_DEVICE_NAME, " +
			"t.RIGHT_IF_NAME, t.RIGHT_ID, t.RIGHT_DEVICE_NAME, t.RIGHT_IF_IP_ADDR, t.RIGHT_DEVICE_IP_ADDR, t.OBJSEVERITY, t.LINK_AREA from rm.rm_interface_link t where t.left_if_ip_addr = ? ";
	private static final String selectRmLinkGroupSql = " select t.id, t.group_name, t.parent_group_name from rm.rm_link_group t where t.group_name = ? ";  //根据电路组名称获取信息
	/**
	 * Called by createrRmLinkGroup with a hashed id, the group name and an empty string for the
	 * parent.
	 */
	private static final String createrRmLinkGroupSql = " insert into rm.rm_link_group t ( id, group_name, parent_group_name) values ( ?, ?, ?) ";  //根据电路组名称创建电路组
	private static final Log logger = LogFactory.getLog(IpnetLinkCheckUtil.class);	
	/**
	 * Keyed on ID, and the 20 placeholders are bound by index in createOrUpdateLink. Because the
	 * creators hash a fresh id, the update branch runs only if that id is already present in the
	 * table.
	 */
	private static String insertRmInterfaceLinksql = " MERGE INTO rm.rm_interface_link A " +
			"USING (select ? ID ,? LINK_GROUP_NAME, ? LINK_DESCR, ? NAME, ? BANDWIDTH, ? IF_DISPLAY_SPEED, ? REAL_BANDWIDTH," +
			" ? DEAULT_TOPO, ? LEFT_IF_NAME, ? LEFT_IF_IP_ADDR, ? LEFT_DEVICE_IP_ADDR, ? LEFT_ID, ? LEFT_DEVICE_NAME " +
			", ? RIGHT_IF_NAME , ? RIGHT_ID, ? RIGHT_DEVICE_NAME, ? RIGHT_IF_IP_ADDR, ? RIGHT_DEVICE_IP_ADDR, ? OBJSEVERITY, ? LINK_AREA from dual) B ON (A.ID=B.ID) " +
			"WHEN MATCHED THEN UPDATE SET " +
			"A.LINK_GROUP_NAME= B.LINK_GROUP_NAME, " +
			"A.LINK_DESCR= B.LINK_DESCR, " +
			"A.NAME= B.NAME, " +
			"A.BANDWIDTH= B.BANDWIDTH, " +
			"A.IF_DISPLAY_SPEED= B.IF_DISPLAY_SPEED, " +
			"A.REAL_BANDWIDTH= B.REAL_BANDWIDTH, " +
			"A.DEAULT_TOPO= B.DEAULT_TOPO, " +
			"A.LEFT_IF_NAME= B.LEFT_IF_NAME, " +
			"A.LEFT_IF_IP_ADDR= B.LEFT_IF_IP_ADDR, " +
			"A.LEFT_DEVICE_IP_ADDR= B.LEFT_DEVICE_IP_ADDR, " +
			"A.LEFT_ID= B.LEFT_ID, " +
			"A.LEFT_DEVICE_NAME= B.LEFT_DEVICE_NAME, " +
			"A.RIGHT_IF_NAME= B.RIGHT_IF_NAME, " +
			"A.RIGHT_ID= B.RIGHT_ID, " +
			"A.RIGHT_DEVICE_NAME= B.RIGHT_DEVICE_NAME, " +
			"A.RIGHT_IF_IP_ADDR= B.RIGHT_IF_IP_ADDR, " +
			"A.RIGHT_DEVICE_IP_ADDR= B.RIGHT_DEVICE_IP_ADDR, " +
			"A.OBJSEVERITY= B.OBJSEVERITY, " +
			"A.LINK_AREA= B.LINK_AREA " +
			"WHERE A.ID = B.ID " +
			"WHEN NOT MATCHED THEN INSERT (" +
			" ID, " +
			"LINK_GROUP_NAME, " +
			"LINK_DESCR, " +
			"NAME, " +
			"BANDWIDTH, " +
			"IF_DISPLAY_SPEED, " +
			"REAL_BANDWIDTH, " +
			"DEAULT_TOPO, " +
			"LEFT_IF_NAME, " +
			"LEFT_IF_IP_ADDR, " +
			"LEFT_DEVICE_IP_ADDR, " +
			"LEFT_ID, " +
			"LEFT_DEVICE_NAME, " +
			"RIGHT_IF_NAME, " +
			"RIGHT_ID, " +
			"RIGHT_DEVICE_NAME, " +
			"RIGHT_IF_IP_ADDR, " +
			"RIGHT_DEVICE_IP_ADDR, " +
			"OBJSEVERITY, " +
			"LINK_AREA ) VALUES (" +
			" B.ID, " +
			" B.LINK_GROUP_NAME, " +
			"B.LINK_DESCR, " +
			"B.NAME, " +
			"B.BANDWIDTH, " +
			"B.IF_DISPLAY_SPEED, " +
			"B.REAL_BANDWIDTH, " +
			"B.DEAULT_TOPO, " +
			"B.LEFT_IF_NAME, " +
			"B.LEFT_IF_IP_ADDR, " +
			"B.LEFT_DEVICE_IP_ADDR, " +
			"B.LEFT_ID, " +
			"B.LEFT_DEVICE_NAME, " +
			"B.RIGHT_IF_NAME, " +
			"B.RIGHT_ID, " +
			"B.RIGHT_DEVICE_NAME, " +
			"B.RIGHT_IF_IP_ADDR, " +
			"B.RIGHT_DEVICE_IP_ADDR, " +
			"B.OBJSEVERITY, " +
			"B.LINK_AREA )";
	/**
	 * Keyed on LINK_UUID, so a repeat call for the same circuit id replaces its INSTANCE_UUID
	 * instead of inserting a second row.
	 */
	private static String createrOrUpdateMapsql = " MERGE INTO nhm.nhm_linkcollect_map A " +
			"USING (select ? INSTANCE_UUID ,? LINK_UUID from dual) B " +
			"ON (A.LINK_UUID=B.LINK_UUID) " +
			"WHEN MATCHED THEN UPDATE SET " +
			"A.INSTANCE_UUID= B.INSTANCE_UUID " +
			"WHERE A.LINK_UUID = B.LINK_UUID " +
			"WHEN NOT MATCHED THEN INSERT (" +
			" INSTANCE_UUID, " +
			"LINK_UUID ) VALUES (" +
			" B.INSTANCE_UUID, " +
			" B.LINK_UUID )";
	/**
	 * 
	  * 根据接口IP创建电路
	  */
	public int createrLink(String linkName,String ifIpAddr,String groupUuid,long realSpeed,Connection conn) {		
		// Returns 0 when the circuit is created. Returns 1 when the interface is missing or a
		// circuit already uses this IP on its left side. Returns 2 on a blank argument, a null
		// connection, a failed write or an exception. realSpeed is only logged.
		long starttime = System.currentTimeMillis();
		try {										
			// trim() makes whitespace-only values count as blank, so a value such as " " for the
			// name, IP or group id also ends here before any query runs.
			if(linkName == null || linkName.trim().equals("") || ifIpAddr == null || ifIpAddr.trim().equals("") || groupUuid == null || groupUuid.trim().equals("") || conn == null){
				//参数无效 结束程序
				logger.error("RM_LINK_IP_MANAGER 表无数据");
				return 2;
			}else{
				logger.debug("createrLink  linkName："+linkName + " ifIpAddr:"+ifIpAddr+" groupUuid:"+groupUuid+" realSpeed:"+realSpeed);
				// A database error in this lookup is logged and yields null, so it ends as return
				// 1. An error in selectLink is rethrown instead and ends as return 2 through the
				// catch below.
				RmInterfaceLink rmInterfaceLink = selectRmInterfaceLink(ifIpAddr, conn);
				RmInterfaceLink rmlink = selectLink(ifIpAddr, conn);			
				if(rmInterfaceLink != null && rmlink == null) {
					logger.debug("rmLinkIpManagers's rmInterfaceLink："+rmInterfaceLink.toString());
					// The new circuit id is the formatted MD5 of the current time in milliseconds
					// as decimal text and the interface id. It is also the key the link MERGE
					// matches on.
					String linkUuid = Md5Formatter.format(new java.util.Date().getTime() + rmInterfaceLink.getLeft_id());
					// These setters replace what the lookup put in the object; in particular, name
					// held the device city until here.
					rmInterfaceLink.setId(linkUuid);
					// The group column stores the given group id, not a group name.
					rmInterfaceLink.setLink_group_name(groupUuid);					
					rmInterfaceLink.setName(linkName);
					NhmLinkCollectMap nhmLinkCollectMap = new NhmLinkCollectMap();
					nhmLinkCollectMap.setInstance_uuid(rmInterfaceLink.getLeft_id());//接口的id
					nhmLinkCollectMap.setLink_uuid(linkUuid);
					// The map row is written only if the circuit merge succeeded. If the map merge
					// then fails, the circuit row written just before stays on the connection and
					// 2 is returned.
					if(!createOrUpdateLink(rmInterfaceLink, conn) || !createrOrUpdateMap(nhmLinkCollectMap, conn)){
						return 2;
					}
				}else{
					logger.debug("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
					return 1; //电路生成失败
				}
			}
		} catch (Exception e) {
			logger.error(" linkName:" +linkName+"  "+e.getMessage(),e);
			return 2; //电路生成出现异常
		}
		logger.debug("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
		return 0; //电路生成成功
	}
	/**
	 * 
	 *  创建电路
	 */
	public RmInterfaceLink createrLinkToObject(String linkName,String linkDesc,String ifIpAddr,String ifName,String deviceName,String deviceIp,String groupUuid,long realSpeed,Connection conn) {		
		System.out.println("createrLinkToObject  linkName："+linkName + " ifIpAddr:"+ifIpAddr+" ifName:"+ifName+" deviceName:"+deviceName+" groupUuid:"+groupUuid+" realSpeed:"+realSpeed+" conn:"+conn );
		long starttime = System.currentTimeMillis();
		try {	
			// Only both being null ends here. Empty or whitespace values pass, and are rejected by
			// the branch chain below when neither the IP nor the name has text.
			if(ifIpAddr == null && ifName == null ){
				System.out.println("参数有异常 ，请检查");
				return null;
			}
			// A blank linkName or groupUuid, or a null connection, returns null before any query
			// runs.
			if( linkName == null || linkName.trim().equals("") || groupUuid == null || groupUuid.trim().equals("") || conn == null ){
				System.out.println("参数有异常 ，请检查");
				return null;
			}			
			RmInterfaceLink rmInterfaceLink =null;
			// Lookup priority: a non-blank IP wins. Otherwise the interface name is used with the
			// device name if it has text, else with the device IP. For example, ifIpAddr "" with
			// ifName and deviceIp set queries by name and device IP.
			if(ifIpAddr != null && !(ifIpAddr.trim().equals(""))){
				rmInterfaceLink =  selectRmInterfaceLink(ifIpAddr, conn);
			}else if(ifName != null && !(ifName.trim().equals(""))){
				if(deviceName != null && !(deviceName.trim().equals(""))){
					// The null argument decides which SQL selectRmInterfaceByIfNameAndDevice
					// prepares.
					rmInterfaceLink = selectRmInterfaceByIfNameAndDevice(ifName, deviceName,null, conn);
				}else if(deviceIp != null && !(deviceIp.trim().equals(""))){
					rmInterfaceLink = selectRmInterfaceByIfNameAndDevice(ifName, null, deviceIp, conn);
				}else{
					System.out.println("参数有异常 ，请检查");
					return null;
				}
			}else{
				System.out.println("参数有异常 ，请检查");
				return null;
			}
			// On the name-based path ifIpAddr may be blank, so the existing circuit is looked up by
			// the IP of the interface found.
			RmInterfaceLink rmlink = selectLink(rmInterfaceLink == null ? ifIpAddr : rmInterfaceLink.getLeft_if_ip_addr(), conn);	
			// A circuit is created only when the interface exists and no circuit has its IP on the
			// left side; realSpeed plays no part in this method.
			if(rmInterfaceLink != null && rmlink == null) {
				System.out.println("rmLinkIpManagers's rmInterfaceLink："+rmInterfaceLink.toString());
				String linkUuid = Md5Formatter.format(new java.util.Date().getTime() + rmInterfaceLink.getLeft_id());
				rmInterfaceLink.setId(linkUuid);
				rmInterfaceLink.setLink_group_name(groupUuid);					
				rmInterfaceLink.setName(linkName);
				// Unlike createrLink, this method stores the description; a null description is
				// written as an empty string by createOrUpdateLink.
				rmInterfaceLink.setLink_descr(linkDesc);
				NhmLinkCollectMap nhmLinkCollectMap = new NhmLinkCollectMap();
				nhmLinkCollectMap.setInstance_uuid(rmInterfaceLink.getLeft_id());//接口的id
				nhmLinkCollectMap.setLink_uuid(linkUuid);
				if(!createOrUpdateLink(rmInterfaceLink, conn) || !createrOrUpdateMap(nhmLinkCollectMap, conn)){
					return null;
				}
				System.out.println("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
				return rmInterfaceLink;
			}else{
				System.out.println("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
				// An existing circuit is returned as read, without applying linkName, linkDesc or
				// groupUuid to it. In this branch, null means the interface was not found and no
				// circuit matched ifIpAddr.
				if(rmlink == null)
					return null;
				else
			      return rmlink;	
			}	
		} catch (Exception e) {
			// Any exception, including one rethrown by selectLink, becomes null, the same result
			// as a failed check or a failed write.
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 
	 *  根据GroupName创建电路
	 */
	public RmInterfaceLink createrLinkToObjectByGroupName(String linkName,String linkDesc,String ifIpAddr,String ifName,String deviceName,
			String deviceIp,String groupName,long realSpeed,Connection conn) {		
		System.out.println("createrLinkToObject  linkName："+linkName + " ifIpAddr:"+ifIpAddr+" ifName:"+ifName+" deviceName:"+deviceName+" groupName:"+groupName+" realSpeed:"+realSpeed+" conn:"+conn );
		long starttime = System.currentTimeMillis();
		try {	
			if(ifIpAddr == null && ifName == null ){
				System.out.println("参数有异常 ，请检查");
				return null;
			}
			if( linkName == null || linkName.trim().equals("") || groupName == null || groupName.trim().equals("") || conn == null ){
				System.out.println("参数有异常 ，请检查");
				return null;
			}
			String groupUuid = null;
			// Runs before the interface lookup, so a missing group is created even when no circuit
			// ends up being made.
			RmLinkGroup rmLinkGroup = selectRmLinkGroup(groupName, conn);
			if(rmLinkGroup == null){
				groupUuid = createrRmLinkGroup(groupName,conn);
			}else{
				groupUuid = rmLinkGroup.getId();
			}
			// createrRmLinkGroup returns null when its insert fails, and no interface lookup
			// follows.
			if(groupUuid == null){
				System.out.println("创建电路组失败");
				return null;
			}
			RmInterfaceLink rmInterfaceLink =null;
			if(ifIpAddr != null && !(ifIpAddr.trim().equals(""))){
				rmInterfaceLink =  selectRmInterfaceLink(ifIpAddr, conn);
			}else if(ifName != null && !(ifName.trim().equals(""))){
				if(deviceName != null && !(deviceName.trim().equals(""))){
					rmInterfaceLink = selectRmInterfaceByIfNameAndDevice(ifName, deviceName,null, conn);
				}else if(deviceIp != null && !(deviceIp.trim().equals(""))){
					rmInterfaceLink = selectRmInterfaceByIfNameAndDevice(ifName, null, deviceIp, conn);
				}else{
					System.out.println("参数有异常 ，请检查");
					return null;
				}
			}else{
				System.out.println("参数有异常 ，请检查");
				return null;
			}
			// As in createrLinkToObject, the existing circuit is looked up by the interface's IP.
			RmInterfaceLink rmlink = selectLink(rmInterfaceLink == null ? ifIpAddr : rmInterfaceLink.getLeft_if_ip_addr(), conn);	
			if(rmInterfaceLink != null && rmlink == null) {
				System.out.println("rmLinkIpManagers's rmInterfaceLink："+rmInterfaceLink.toString());
				String linkUuid = Md5Formatter.format(new java.util.Date().getTime() + rmInterfaceLink.getLeft_id());
				rmInterfaceLink.setId(linkUuid);
				rmInterfaceLink.setLink_group_name(groupUuid);					
				rmInterfaceLink.setName(linkName);
				rmInterfaceLink.setLink_descr(linkDesc);
				// A value of 0 keeps the interface speed copied from if_speed as the real
				// bandwidth, and any other value overrides it. For example, realSpeed 1000 gives a
				// real bandwidth of 1000 while bandwidth stays at if_speed.
				if(realSpeed != 0){
				rmInterfaceLink.setReal_bandwidth(realSpeed);}
				NhmLinkCollectMap nhmLinkCollectMap = new NhmLinkCollectMap();
				nhmLinkCollectMap.setInstance_uuid(rmInterfaceLink.getLeft_id());//接口的id
				nhmLinkCollectMap.setLink_uuid(linkUuid);
				if(!createOrUpdateLink(rmInterfaceLink, conn) || !createrOrUpdateMap(nhmLinkCollectMap, conn)){
					return null;
				}
				System.out.println("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
			      return rmInterfaceLink;	
			}else{
				System.out.println("process createrLink: \n\tExecute time : "+(System.currentTimeMillis()-starttime)+" ms");
				if(rmlink == null)
					return null;
				else
			      return rmlink;	
			}	
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Merges the interface-to-circuit mapping and returns true when executeUpdate raised no
	 * exception. Errors are logged and give false.
	 */
	private boolean createrOrUpdateMap(NhmLinkCollectMap nhmLinkCollectMap,Connection conn) {	
		try{
			PreparedStatement pst = conn.prepareStatement(createrOrUpdateMapsql);
			pst.setString(1, nhmLinkCollectMap.getInstance_uuid());
			pst.setString(2, nhmLinkCollectMap.getLink_uuid());
			// The affected row count is not checked, so any run without an exception counts as
			// success.
			pst.executeUpdate();
			pst.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}	
		return false;
	}
	/**
	 * Writes every field of data through the MERGE. Null strings are bound as "", while the id is
	 * bound as given, so callers set it first.
	 */
	private boolean createOrUpdateLink(RmInterfaceLink data,Connection conn) {
		try{
			PreparedStatement ps = conn.prepareStatement(insertRmInterfaceLinksql);
			ps.setString(1, data.getId());
			ps.setString(2, data.getLink_group_name()==null?"":data.getLink_group_name()); // 电路组id
			ps.setString(3, data.getLink_descr()==null?"":data.getLink_descr()); // 电路描述信息
			ps.setString(4,  data.getName()==null?"":data.getName()); // 电路名称
			// Bandwidth and real bandwidth come from if_speed. JDBC getLong reads a SQL NULL there
			// as 0, so 0 is what gets written.
			ps.setLong(5, data.getBandwidth()); // 电路带宽
			ps.setString(6, data.getIf_display_speed()==null?"":data.getIf_display_speed()); // 电路带宽显示值
			ps.setLong(7, data.getReal_bandwidth());// 电路带宽实际值
			ps.setString(8, data.getDeault_topo()==null?"":data.getDeault_topo()); // 默认拓扑图名称
			ps.setString(9, data.getLeft_if_name()==null?"":data.getLeft_if_name()); // 对端接口名称
			ps.setString(10,  data.getLeft_if_ip_addr()==null?"":data.getLeft_if_ip_addr());  // 对端接口地址
			ps.setString(11, data.getLeft_device_ip_addr()==null?"":data.getLeft_device_ip_addr()); // 对端设备地址
			ps.setString(12, data.getLeft_id()==null?"":data.getLeft_id()); // 对端接口ID
			ps.setString(13, data.getLeft_device_name()==null?"":data.getLeft_device_name());  // 对端设备名称
			ps.setString(14, data.getRight_if_name()==null?"":data.getRight_if_name()); // 本端接口名称
			// The calls for indexes 15 to 18 are out of textual order, but JDBC binds by index, so
			// only each index matching the USING column list matters.
			ps.setString(17,  data.getRight_if_ip_addr()==null?"":data.getRight_if_ip_addr());  // 本端接口地址
			ps.setString(18, data.getRight_device_ip_addr()==null?"":data.getRight_device_ip_addr()); // 本端设备地址
			ps.setString(15, data.getRight_id()==null?"":data.getRight_id()); // 本端接口ID
			ps.setString(16, data.getRight_device_name()==null?"":data.getRight_device_name());  // 本端设备名称
			ps.setLong(19, data.getObjseverity()); // 告警级别
			ps.setString(20, data.getLink_area()==null?"":data.getLink_area()); // 电路区域
				
			ps.executeUpdate();
			ps.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}	
		return false;
	}
	
	/**
	 * Fills only the left-side and speed fields from the interface whose IP equals ifIpAddr; the
	 * right-side fields stay unset. With no match it returns null, and a database error is logged
	 * rather than thrown.
	 */
	private RmInterfaceLink selectRmInterfaceLink(String ifIpAddr,Connection conn) {
		RmInterfaceLink rmInterfaceLink = null;
		try{		
			PreparedStatement pst = conn.prepareStatement(selectRmInterfaceLinkSql);
			pst.setString(1, ifIpAddr);
			ResultSet rs = pst.executeQuery();
			// Each row replaces the previous object, so when several interfaces share the IP, only
			// the last one read survives.
			while (rs.next()) {
				rmInterfaceLink = new RmInterfaceLink();
				rmInterfaceLink.setIf_display_speed(rs.getString(1));
				rmInterfaceLink.setBandwidth(rs.getLong(2));
				rmInterfaceLink.setReal_bandwidth(rs.getLong(2));
				rmInterfaceLink.setLeft_if_name(rs.getString(3));
				rmInterfaceLink.setLeft_if_ip_addr(rs.getString(4));
				rmInterfaceLink.setLeft_device_ip_addr(rs.getString(5));
				rmInterfaceLink.setLeft_id(rs.getString(6));
				rmInterfaceLink.setLeft_device_name(rs.getString(7));
				rmInterfaceLink.setName(rs.getString(8));
			}
			rs.close();
			pst.close();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return rmInterfaceLink;
	}
	/**
	 * Looks up a group by exact name and returns null when none matches. When several groups share
	 * the name, the last row read wins. Database errors are logged, not thrown.
	 */
	private RmLinkGroup selectRmLinkGroup(String link_group_name,Connection conn) {
		RmLinkGroup rmLinkGroup = null;
		try{		
			PreparedStatement pst = conn.prepareStatement(selectRmLinkGroupSql);
			pst.setString(1, link_group_name);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				rmLinkGroup = new RmLinkGroup();
				rmLinkGroup.setId(rs.getString(1));
				rmLinkGroup.setLink_group_name(rs.getString(2));
				rmLinkGroup.setParent_group_name(rs.getString(3));			
			}
			rs.close();
			pst.close();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return rmLinkGroup;
	}
	/**
	 * Inserts a new top-level group and returns its generated id, or null if the insert fails.
	 */
	private String createrRmLinkGroup(String link_group_name,Connection conn) {
		String groupid = null;
		try{		
			// Appending the group name and "id" makes the hashed text differ from other groups and
			// from a link id taken in the same millisecond. For a clock value of 123 and group g,
			// this hashes "123gid".
			String id = Md5Formatter.format(new java.util.Date().getTime() + link_group_name + "id");
			PreparedStatement pst = conn.prepareStatement(createrRmLinkGroupSql);
			pst.setString(1, id);
			pst.setString(2, link_group_name);	
			pst.setString(3, "");	
			pst.executeUpdate();
			pst.close();
			// The id is kept only after executeUpdate succeeds, so a failed insert leaves groupid
			// null.
			groupid = id;
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return groupid;
	}
	
	/**
	 * Finds an interface by its name on a device chosen by name or, failing that, by IP. The row
	 * mapping matches selectRmInterfaceLink, so name again holds the city.
	 */
	private RmInterfaceLink selectRmInterfaceByIfNameAndDevice(String ifName,String deviceName,String deviceIp,Connection conn) {
		RmInterfaceLink rmInterfaceLink = null;
		String sql = null;
		PreparedStatement pst = null;
		try{
			// Only null is tested here; a blank value would be queried as given, so callers check
			// for text before calling.
			if(deviceName != null){
				sql = selectRmInterfaceByIfNameAndDeviceName;
				pst = conn.prepareStatement(sql);
				pst.setString(1, ifName);
				pst.setString(2, deviceName);
			}else if(deviceIp != null){
				sql = selectRmInterfaceByIfNameAndDeviceIp;
				pst = conn.prepareStatement(sql);
				pst.setString(1, ifName);
				pst.setString(2, deviceIp);
			}else{
				// With neither device argument set, no query runs and null comes back.
				return rmInterfaceLink;
			}		
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				rmInterfaceLink = new RmInterfaceLink();
				rmInterfaceLink.setIf_display_speed(rs.getString(1));
				rmInterfaceLink.setBandwidth(rs.getLong(2));
				rmInterfaceLink.setReal_bandwidth(rs.getLong(2));
				rmInterfaceLink.setLeft_if_name(rs.getString(3));
				rmInterfaceLink.setLeft_if_ip_addr(rs.getString(4));
				rmInterfaceLink.setLeft_device_ip_addr(rs.getString(5));
				rmInterfaceLink.setLeft_id(rs.getString(6));
				rmInterfaceLink.setLeft_device_name(rs.getString(7));
				rmInterfaceLink.setName(rs.getString(8));
			}
			rs.close();
			pst.close();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return rmInterfaceLink;
	}
	/**
	 * Finds an existing circuit whose left interface IP equals ifIpAddr. The last matching row
	 * wins. Returns null when none matches, and a database error is thrown after logging.
	 */
	private RmInterfaceLink selectLink(String ifIpAddr,Connection conn) throws SQLException {
		RmInterfaceLink rmInterfaceLink = null;
		try{		
			PreparedStatement pst = conn.prepareStatement(selectLinkSql);
			pst.setString(1, ifIpAddr);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				rmInterfaceLink = new RmInterfaceLink();
				rmInterfaceLink.setId(rs.getString(1));
				rmInterfaceLink.setLink_group_name(rs.getString(2));
				rmInterfaceLink.setLink_descr(rs.getString(3));
				rmInterfaceLink.setName(rs.getString(4));
				rmInterfaceLink.setBandwidth(rs.getLong(5));
				rmInterfaceLink.setIf_display_speed(rs.getString(6));
				rmInterfaceLink.setReal_bandwidth(rs.getLong(7));
				rmInterfaceLink.setDeault_topo(rs.getString(8));
				rmInterfaceLink.setLeft_if_name(rs.getString(9));
				rmInterfaceLink.setLeft_if_ip_addr(rs.getString(10));
				rmInterfaceLink.setLeft_device_ip_addr(rs.getString(11));
				rmInterfaceLink.setLeft_id(rs.getString(12));
				rmInterfaceLink.setLeft_device_name(rs.getString(13));
				rmInterfaceLink.setRight_if_name(rs.getString(14));
				rmInterfaceLink.setRight_id(rs.getString(15));
				rmInterfaceLink.setRight_device_name(rs.getString(16));
				rmInterfaceLink.setRight_if_ip_addr(rs.getString(17));
				rmInterfaceLink.setRight_device_ip_addr(rs.getString(18));
				rmInterfaceLink.setObjseverity(rs.getLong(19));
				rmInterfaceLink.setLink_area(rs.getString(20));
			}
			rs.close();
			pst.close();
		}catch(SQLException e){
			logger.error(e.getMessage(),e);
			// Rethrowing stops the caller before any write: createrLink then returns 2, and the
			// object creators return null through their catch blocks.
			throw e;
		}
		return rmInterfaceLink;
	}
}

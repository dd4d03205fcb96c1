/*
 * Looks up collector records in RM.CTL_COLLECTOR over a JDBC connection given to the constructor
 * or to setConnection, and builds Probe objects from them. PROBE_TYPE holds a bit set of supported
 * types. The two type-based lookups return the first row with the requested type's bit set, while
 * the uuid lookup stores the whole value. Errors are logged and yield null.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.dao.IProbeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProbeDaoImpl implements IProbeDAO {
	
	private static final Log logger = LogFactory.getLog(ProbeDaoImpl.class);
	
	private Connection conn = null;
	
	public ProbeDaoImpl(Connection conn){
		this.conn = conn;
	}
	
	/**
	 * Leaves conn null, so setConnection must be called before any lookup.
	 */
	public ProbeDaoImpl(){
	}
	
	public void setConnection(Connection conn) {
		this.conn = conn ;
	}

	public Connection getConnection() {
		return this.conn ;
	}
	/**
	 * 获取分配给指定设备的指定类型的采集器
	 * @param deviceUUID 设备ID
	 * @param probeType 探针类型
	 * @return 探针对象
	 */
	public Probe getProbeByDevAndType(String deviceUUID, int probeType) {
		// Example of the bit test: a PROBE_TYPE of "5" (binary 101) matches probeType 0 and 2 but
		// not 1, because 5 & (1 << 1) is 0. Java masks the shift count to five bits, so probeType
		// 32 tests the same bit as 0. The returned type is the requested index, and a non-numeric
		// PROBE_TYPE throws NumberFormatException, which is logged and gives null.
		String sql = "SELECT t1.COLLECTOR_ID,  t1.PROBE_TYPE, t1.PROBE_NAME, t1.IP_ADDR " +
		  			" FROM RM.CTL_COLLECTOR t1 ,RM.RM_DEVICE t2 WHERE t1.COLLECTOR_ID = t2.COLLECTOR_ID and t2.DEVICE_ID = ?";
		
		Probe probe = null;
		try{
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, deviceUUID);
			ResultSet rs = st.executeQuery();
			
			while(rs.next()){
				// PROBE_TYPE 按位表示探针支持的类型
				int currType = Integer.parseInt(rs.getString("PROBE_TYPE"));
				if( (currType & (1 << probeType )) == 0 ){
					// 类型不对
					continue;
				}
				probe = new Probe();
				probe.setUuid(rs.getString("COLLECTOR_ID"));
				probe.setName(rs.getString("PROBE_NAME"));
				probe.setIp(rs.getString("IP_ADDR"));
				probe.setType(probeType);
				break;
			}
			rs.close();
			st.close();
			
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
		return probe;
	}

	public Probe getProbeByIpAndType(String ip, int type) {
		// Applies the same bit test as the device lookup, but selects collectors by their IP_ADDR.
		String sql = "SELECT COLLECTOR_ID, PROBE_TYPE, PROBE_NAME, IP_ADDR  FROM RM.CTL_COLLECTOR WHERE IP_ADDR = ?";
		logger.debug(sql);
		Probe probe = null;
		try{
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, ip);
			ResultSet rs = st.executeQuery();
			while(rs.next()){
				int currType = Integer.parseInt(rs.getString("PROBE_TYPE"));
				if( (currType & (1 << type)) == 0 ){
					// 类型不对
					continue;
				}
				
				probe = new Probe();
				probe.setUuid(rs.getString("COLLECTOR_ID"));
				probe.setName(rs.getString("PROBE_NAME"));
				probe.setIp(rs.getString("IP_ADDR"));
				probe.setType(type);
				break;
			}
			rs.close();
			st.close();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
		return probe;
	}
	
	public Probe getProbeByUuid(String probeUUID) {
		// Keeps the last row if several share the id, and sets the type to the whole stored bit
		// set rather than one type index.
		String sql = "SELECT COLLECTOR_ID, PROBE_TYPE, PROBE_NAME, IP_ADDR  FROM RM.CTL_COLLECTOR WHERE COLLECTOR_ID = ?";
		logger.debug(sql);
		Probe probe = null;
		
		try{
			 PreparedStatement st = this.conn.prepareStatement(sql);
			 st.setString(1, probeUUID);
			 ResultSet rs = st.executeQuery();
			 while(rs.next()){
				 probe = new Probe();
				 probe.setUuid(rs.getString("COLLECTOR_ID"));
				 probe.setName(rs.getString("PROBE_NAME"));
				 probe.setIp(rs.getString("IP_ADDR"));
				 probe.setType(Integer.parseInt(rs.getString("PROBE_TYPE")));
			 }
			 rs.close();
			 st.close();
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			// A probe left without its type is not handed back.
			probe = null;
		}
		
		return probe;
	}

	public static void main(String[] args) {
		System.out.println(1);
	}
	

}

/*
 * Holds the int codes that message constructors pass to setMessageType. Codes 0 to 4 cover the
 * probe heartbeat, registration, reinitialisation and collect replies. Codes 101 to 108 cover the
 * collect and check requests, one code per request kind.
 */
package ipnet.nhm.commandCenter.message;

/**
 * 类描述：   消息类型常量
 *
 */
public class MessageType {
	public static final int PROBE_HEARTBEAT=0;//探测器心跳回复消息类型
	public static final int REGISTER_REQ=1;//探测器注册请求消息类型
	public static final int REGISTER_ACK=2;//探测器注册请求回复消息类型
	public static final int REINIT_REQ=3;//探测器重新初始化请求消息类型
	public static final int COLLECT_ACK=4;//探测器采集回复消息类型
	public static final int PM_COMMON_COLLECT_REQ=101;//PM采集请求消息类型
	public static final int RM_COMMON_COLLECT_REQ=102;//RM采集请求消息类型
	public static final int RP_COMMON_COLLECT_REQ=103;//路由状态采集请求消息类型
	public static final int FP_COMMON_COLLECT_REQ=104;//FP采集请求消息类型
	public static final int TRACEROUTE_COMMON_COLLECT_REQ=105;//TRACEROUTE采集请求消息类型
	public static final int PM_COMMON_CHEACK_REQ=106;//PM设备check采集请求消息类型
	public static final int RM_COMMON_CHEACK_REQ=107;//RM设备check采集请求消息类型
	public static final int PM_COMMON_DEVICE_REQ=108;//PM设备采集请求消息类型
}

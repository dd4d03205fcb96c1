/*
 * Turns the rows of the link-IP manager table into interface links, collect maps and link groups,
 * and records each row's outcome as a task status. Finished rows are skipped. Any other row first
 * has its duplicate links for its office IP removed, keeping the first, and is then handled by
 * request action. A stop deletes the link's collect map and finishes the row. Create, update and
 * start look up the interface link by office IP and queue a link, a map and, if needed, a new
 * group. Every other action marks the row faulty. Status updates are addressed by customer name,
 * and the finishing update for a linked row also records its link id.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.ipnetLinkCheck.dao.IpnetLinkManagerDao;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.IpnetLinkType;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.Md5Formatter;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.NhmLinkCollectMap;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmInterfaceLink;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmLinkGroup;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmLinkIpManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 检查RM_LINK_IP_MANAGER中的电路并同步到RMLink中
 * 
 */
public class IpnetLinkCheckJob {

	private static final Log logger = LogFactory
			.getLog(IpnetLinkCheckJob.class);

	private IpnetLinkManagerDao ipnetLinkManagerDao;

	public void execute() {
		logger.debug("开始IpnetLink的检查 IpnetLinkCheck started....");
		this.process();
	}

	/**
	 * Links, collect maps and new groups are gathered in memory and written in three batches after
	 * the loop, and only then are their rows marked 0. Deletes and other status updates inside the
	 * loop happen at once. An exception skips all three batch writes, and only managerTemp gets
	 * status 2.
	 */
	private void process() {
		long starttime = System.currentTimeMillis();
		RmLinkIpManager managerTemp = null;
		try {
			ArrayList<RmLinkIpManager> rmLinkIpManagers = ipnetLinkManagerDao
					.selectRmLinkIpManagers();
			// Only a null list ends the run early; an empty list falls through and makes the three
			// batch calls with empty lists.
			if (rmLinkIpManagers == null) {
				logger.error("RM_LINK_IP_MANAGER 表无数据");
				return;
			}

			ArrayList<RmInterfaceLink> rmInterfaceLinks = new ArrayList<RmInterfaceLink>();
			ArrayList<NhmLinkCollectMap> nhmLinkCollectMaps = new ArrayList<NhmLinkCollectMap>();
			ArrayList<RmLinkGroup> rmLinkGroups = new ArrayList<RmLinkGroup>();
			ArrayList<RmLinkIpManager> linkedManagers = new ArrayList<RmLinkIpManager>();

			logger.debug("rmLinkIpManagers's size：" + rmLinkIpManagers.size());

			for (RmLinkIpManager manager : rmLinkIpManagers) {
				// Kept so the catch can mark the row being handled as faulty; after the loop it
				// still holds the last row, so a failure in the batch writes marks that row.
				managerTemp = manager;
				int task_status = manager.getTask_status();
				if (task_status == IpnetLinkType.TASK_STATUS_FINISH) {
					logger.info("rmLinkIpManagers's 已经完成配置的电路："
							+ manager.toString());
					continue;
				}

				// 去重复电路，取第一条
				String office_ip = manager.getOffice_ip();
				ArrayList<String> ids = ipnetLinkManagerDao.selectLink(office_ip);
				if (ids != null) {
					if (ids.size() == 1 && task_status == IpnetLinkType.TASK_STATUS_FINISH) {
						logger.info("rmLink's 已经有一条电路：" + manager.toString());
						continue;
					}

					String tempId = "";
					// For ids [a, b, c], a becomes the manager's link id and b and c are deleted
					// from both the link table and the collect map table at once. This happens
					// before the action is checked, so it runs even for rows later marked faulty.
					// An empty list leaves the row's own link id as it was.
					for (int i = 0; i < ids.size(); i++) {
						tempId = ids.get(i);
						if (i == 0) {
							logger.info("rmLink's 有重复电路取第1条电路：" + tempId);
							manager.setLink_id(tempId);
						} else {
							logger.info("rmLink's 要删除的重复电路uuid为：" + tempId);
							ipnetLinkManagerDao.deleteRmLink(tempId);
							ipnetLinkManagerDao.deleteNhmLinkCollectMap(tempId);
						}
					}
				}

				// 取得动作
				int request_action = manager.getRequest_action();
				logger.debug("rmLinkIpManagers's request_action：" + request_action);

				if (request_action != IpnetLinkType.REQUEST_ACTION_CREATER && request_action != IpnetLinkType.REQUEST_ACTION_UPDATE
						&& request_action != IpnetLinkType.REQUEST_ACTION_START) {
					if (request_action == IpnetLinkType.REQUEST_ACTION_STOP) {
						String link_id = manager.getLink_id();
						logger.debug("rmLinkIpManagers's link_id：" + link_id);
						// A stop needs a link id, taken either from the row or from the
						// deduplication step above.
						if (link_id == null || link_id.trim().equals("")) {
							logger.error("request_action：" + request_action
									+ "    manager:" + manager.toString()
									+ "  link_id is :" + link_id);
							ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FAULTS,
									manager.getCustomer_name());
							continue;
						}
						// 删除NHMLINK_COLLECT_MAP表 的LINK_UUID对应的记录
						ipnetLinkManagerDao.deleteNhmLinkCollectMap(link_id);
						logger.debug("rmLinkIpManagers's link_id：" + link_id);
						ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FINISH, manager
								.getCustomer_name());
						continue;
					}
					logger.error("request_action：" + request_action
							+ "    manager:" + manager.toString()
							+ "  没用对应的动作！");
					ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FAULTS, manager
							.getCustomer_name());
					continue;
				}

				RmInterfaceLink rmInterfaceLink = null;
				logger.debug("rmLinkIpManagers's office_ip："
						+ office_ip);

				// 没有office_ip时不处理
				if (office_ip == null || office_ip.trim().equals("")) {
					continue;
				}
				// The interface link's left id feeds the collect map, and its left interface name
				// and name feed the new link name.
				rmInterfaceLink = ipnetLinkManagerDao
						.selectRmInterfaceLink(office_ip);

				if (rmInterfaceLink == null) {
					logger.error("request_action：" + request_action
							+ "    manager:" + manager.toString()
							+ "  office_ip is :" + office_ip);
					ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FAULTS, manager
							.getCustomer_name());
					continue;
				}

				if (rmInterfaceLink != null) {
					logger.debug("rmLinkIpManagers's rmInterfaceLink："
							+ rmInterfaceLink.toString());

					// 电路表的 uuid
					String linkUuid = Md5Formatter.format(new Date().getTime()
							+ manager.getCustomer_name());
					if (manager.getLink_id() != null) {
						linkUuid = manager.getLink_id();
					}
					// The name built next reads the interface's current name and is then set back
					// onto it, for example "ge0-L1--c1".
					rmInterfaceLink.setId(linkUuid);
					// 电路的名称
					String name = rmInterfaceLink.getLeft_if_name() + "-"
							+ rmInterfaceLink.getName() + "--"
							+ manager.getCustomer_name();

					// 创建linkgroup
					RmLinkGroup rmLinkGroup = ipnetLinkManagerDao
							.selectRmLinkGroup(manager.getLink_group_name());
					// A group that an earlier manager of this run is about to create is used again.
					for (RmLinkGroup newGroup : rmLinkGroups) {
						// The null check makes the first match win. Objects.equals lets a null
						// group name match a pending group with a null name.
						if (rmLinkGroup == null && Objects.equals(newGroup.getLink_group_name(), manager.getLink_group_name())) {
							rmLinkGroup = newGroup;
						}
					}
					// The id is set now so that links queued later in this run can refer to the
					// group before it is written.
					if (rmLinkGroup == null) {
						rmLinkGroup = new RmLinkGroup();
						// The group name and the "id" suffix make the hash input differ from other
						// groups and from the link uuid taken in the same millisecond.
						rmLinkGroup.setId(Md5Formatter.format(new Date()
								.getTime()
								+ manager.getLink_group_name() + "id"));
						rmLinkGroup.setLink_group_name(manager
								.getLink_group_name());
						rmLinkGroups.add(rmLinkGroup);
					}
					// 电路所属的 组uuid
					rmInterfaceLink.setLink_group_name(rmLinkGroup.getId());

					// 电路的名称
					rmInterfaceLink.setName(name);
					
					// Queued links are written only after the loop, so a failure later in the run
					// keeps this link from being written.
					rmInterfaceLinks.add(rmInterfaceLink);

					// Ties the interface's left id, as the instance, to the link's uuid.
					NhmLinkCollectMap nhmLinkCollectMap = new NhmLinkCollectMap();
					nhmLinkCollectMap.setInstance_uuid(rmInterfaceLink
							.getLeft_id());
					nhmLinkCollectMap.setLink_uuid(linkUuid);
					nhmLinkCollectMaps.add(nhmLinkCollectMap);
					// Stored so the finishing update after the batches records which link the row
					// produced.
					manager.setLink_id(linkUuid);
					linkedManagers.add(manager);
				}

			}

			// Links, maps and groups are written in this order. If one call throws, the calls
			// after it and all the finishing updates are skipped, while the writes already made
			// are not undone here.
			ipnetLinkManagerDao.createOrUpdateLink(rmInterfaceLinks);
			ipnetLinkManagerDao.createrOrUpdateMap(nhmLinkCollectMaps);
			ipnetLinkManagerDao.createrRmLinkGroup(rmLinkGroups);
			for (RmLinkIpManager linked : linkedManagers) {
				ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FINISH, linked
						.getCustomer_name(), linked.getLink_id());
			}

		} catch (Exception e) {
			// A null managerTemp means the failure came before any row was handled, for example in
			// the first select.
			if (managerTemp != null) {
				logger.error(e.getMessage() + "  "+ managerTemp.toString(), e);
				try {
					ipnetLinkManagerDao.updateRMLinkIpManager(IpnetLinkType.TASK_STATUS_FAULTS, managerTemp.getCustomer_name());
				} catch (Exception e1) {
					// Logs the first exception's message with the trace of the failed status
					// update.
					logger.error(e.getMessage(), e1);
				}
			} else {
				logger.error(e.getMessage(), e);
			}
		}
		// Logged after a failure too, but not after the early return for a null list.
		logger.debug("process IpnetLinkCheckJob: \n\t"
				+ "Execute time : "
				+ (System.currentTimeMillis() - starttime)
				+ " ms");
	}

	/**
	 * @return the ipnetLinkManagerDao
	 */
	public IpnetLinkManagerDao getIpnetLinkManagerDao() {
		return ipnetLinkManagerDao;
	}

	/**
	 * @param ipnetLinkManagerDao
	 *            the ipnetLinkManagerDao to set
	 */
	public void setIpnetLinkManagerDao(IpnetLinkManagerDao ipnetLinkManagerDao) {
		this.ipnetLinkManagerDao = ipnetLinkManagerDao;
	}

	// 测试的数据创建
	public RmInterfaceLink test(RmInterfaceLink rmInterfaceLink) {
		// The argument is ignored; a new link with fixed placeholder values is returned, and
		// process does not call this method.
		rmInterfaceLink = new RmInterfaceLink();
		rmInterfaceLink.setIf_display_speed("If_display_speed");
		rmInterfaceLink.setBandwidth(1000000L);
		rmInterfaceLink.setReal_bandwidth(1000000L);
		rmInterfaceLink.setLeft_if_name("Left_if_name");
		rmInterfaceLink.setLeft_device_ip_addr("Left_device_ip_addr");
		rmInterfaceLink.setLeft_id("1234567890");
		rmInterfaceLink.setLeft_device_name("Left_device_name");
		rmInterfaceLink.setName("Name");
		return rmInterfaceLink;
	}

}

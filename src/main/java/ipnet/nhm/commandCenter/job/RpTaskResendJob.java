package ipnet.nhm.commandCenter.job;

import java.sql.SQLException;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时从数据库加载需要重新下发的RPING任务信息
 */
public class RpTaskResendJob {
	private static final Log logger = LogFactory.getLog(RpTaskResendJob.class);

	/**
	 * Each checked exception is only logged with a fixed text and without the exception itself. A
	 * run never fails outward, and the cause is not recorded.
	 */
	public void execute() {
		try {
			fetchRPTask();
        } catch (SQLException e) {
			logger.error("错误描述:任务重新下发:数据库操作异常");
        }catch (InstantiationException e) {
			logger.error("错误描述:任务重新下发异常");
        } catch (IllegalAccessException e) {
			logger.error("错误描述:任务重新下发异常");
        } catch (ClassNotFoundException e) {
			logger.error("错误描述:任务重新下发类未找到异常");
        }
	}

	public void fetchRPTask() throws SQLException , InstantiationException, IllegalAccessException, ClassNotFoundException {
		//<TASK_ID,TASK_STATUS>
		String sql = "SELECT TASK_ID , TASK_STATUS FROM NHM_RPCOLLECT_TASK ";
		logger.debug("sql:"+sql);
	}

    public boolean reSendRPingTask(String taskid){
		boolean rlt = true;

		
		return rlt;
	}

    public boolean reDelTasks(HashSet<String> set){
		boolean rlt = true;

		
		return rlt;
	}
}

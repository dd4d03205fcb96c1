/*
 * Points a PM database manager at an H2 TCP URL on a free port, so its connection cannot be made.
 * Every task write — insert, status update, delete, update and device sync flag — must return
 * false rather than throw.
 */
package ipnet.nhm.db;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ipnet.nhm.commandCenter.StartedProgram;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.dao.oracle.PMTaskDaoImpl;

/** The task writes of a manager whose database can't be reached. */
public class DBMgrTest {

    @Test
    public void writesWithoutAConnectionReportFailure() {
        PMDBMgr mgr = new PMDBMgr();
        mgr.setDataSource(new DriverManagerDataSource("jdbc:h2:tcp://localhost:" + StartedProgram.freePort() + "/nhm"));
        mgr.setTaskDao(new PMTaskDaoImpl());
        PMTask task = new PMTask();
        task.setTaskID("t1");
        task.setProbeUuid("c1");
        assertFalse(mgr.insertTask(task));
        assertFalse(mgr.updateTaskStatus(task, 0));
        assertFalse(mgr.deleteTask(task));
        assertFalse(mgr.updateTask(task));
        assertFalse(mgr.updateDeviceSyngFlag("d1"));
    }
}

/*
 * Drives the PM, RM, RP and FP task services through the RMI service objects of one started
 * program. Each call is checked three ways: by its return code, by the status column of the task's
 * row, and by the message the registered probe of that type receives. Setup seeds the inventory, a
 * thin AP and an FP parameter row, starts the program once, then registers one probe per type on
 * 127.0.0.1. All tests share the database and the probes. An add sets status 11 and a change sets
 * 21. A delete sent to the probe leaves the row in 31 until the probe acknowledges.
 */
package ipnet.nhm.commandCenter;

import static ipnet.nhm.commandCenter.StartedProgram.column;
import static ipnet.nhm.commandCenter.StartedProgram.sql;
import static ipnet.nhm.commandCenter.StartedProgram.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ipnet.nhm.commandCenter.common.AccessInfo;
import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.taskMgr.FPTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.RPTaskMgrInf;
import ipnet.nhm.commandCenter.taskObject.FPTask;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.RPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;

/** The four RMI task services as the user interface calls them, with a probe registered. */
public class TaskServicesTest {

    /**
     * One program for the whole class, created and started in start() and reached by all tests
     * through service(name).
     */
    private static StartedProgram program;
    /**
     * Each probe gets the messages of one task type; the message prefix tells them apart: 101 PM,
     * 102 RM, 103 RP, 104 FP.
     */
    private static StartedProgram.Probe pmProbe, rmProbe, rpProbe, fpProbe;

    @BeforeClass
    public static void start() throws Exception {
        program = new StartedProgram();
        // Rows go in before start(), so they are in the database once the program runs; ap1 is
        // tied to d2 by RM_AP_CONFIG, which is why ap1's access address later comes out as d2's
        // 127.0.1.2.
        StartedProgram.seedInventory();
        // a thin AP, reached through its AC d2
        sql("insert into RM.RM_DEVICE_TEMPLATE values ('1.3.6.1.4.1.8', 'ap', 'FIT_AP', 's', 'v', '10', 'R1', '10', 'R1', 'p')",
            "insert into RM.RM_DEVICE values ('ap1', 'thin ap', '127.0.1.9', '1.3.6.1.4.1.8', null, 'c1', 'IPNET', 0, null, 1, 0, 'city')",
            "insert into RM.RM_AP_CONFIG values ('ap1', 'd2')",
            "insert into NHM.NHM_FPCOLLECT_TASK_PARAM values ('p1', 5, 64, 2000, 120)");
        // Probes are registered only after start(); the second argument picks the type, as the
        // prefixes show: 1 gives 101, 0 gives 102, 2 gives 103, 3 gives 104.
        program.start();
        pmProbe = program.registeredProbe("127.0.0.1", 1);
        rmProbe = program.registeredProbe("127.0.0.1", 0);
        rpProbe = program.registeredProbe("127.0.0.1", 2);
        fpProbe = program.registeredProbe("127.0.0.1", 3);
    }

    @AfterClass
    public static void close() throws Exception {
        // Each of the four probes opened in start() is closed once, after every test has run.
        pmProbe.close();
        rmProbe.close();
        rpProbe.close();
        fpProbe.close();
    }

    /**
     * A message reads as "<type>:" followed by XML with an <Operation> of A, U, D or I; the id
     * check is only a substring test, so "d2" passes for any message that mentions d2.
     */
    private static void assertSent(StartedProgram.Probe probe, String type, String op, String id) throws Exception {
        String m = probe.receive();
        assertNotNull("nothing sent", m);
        assertTrue(m, m.startsWith(type + ":"));
        assertTrue(m, m.contains("<Operation>" + op + "</Operation>"));
        assertTrue(m, m.contains(id));
    }

    /**
     * Waits up to 1000 ms for a message; null means none came, so each call adds about a second to
     * the run.
     */
    private static void assertNothingSent(StartedProgram.Probe probe) throws Exception {
        assertNull(probe.receive(1000));
    }

    /**
     * The blank task from the service already carries a numeric task id; only device, dataset,
     * probe c1 and timing are filled in here.
     */
    private static PMTask pmTask(PMTaskMgrInf pm, String device, int dataset) throws Exception {
        PMTask task = pm.getBlankTask();
        task.setDeviceUUID(device);
        task.setDatasetID(dataset);
        task.setProbeUuid("c1");
        task.setFrequency(300);
        task.setTimeOut(1000);
        task.setRetryTimes(2);
        return task;
    }

    @Test
    public void pmTaskService() throws Exception {
        PMTaskMgrInf pm = (PMTaskMgrInf) program.service("pmTaskService");
        PMTask task = pmTask(pm, "d1", 10);
        assertTrue(Integer.parseInt(task.getTaskID()) > 0);
        // The second add of the unchanged task still returns 0, but sends nothing and leaves the
        // status at 11.
        assertEquals(0, pm.addTask(task));
        assertEquals("11", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", task.getTaskID()));
        assertSent(pmProbe, "101", "A", task.getTaskID());
        assertEquals(0, pm.addTask(task));
        assertNothingSent(pmProbe);

        task.setFrequency(600);
        assertEquals(0, pm.updateTask(task.getTaskID(), task));
        // Changing the frequency from 300 to 600 and updating moves the status from 11 to 21 and
        // sends U.
        assertEquals("21", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", task.getTaskID()));
        assertSent(pmProbe, "101", "U", task.getTaskID());
        assertEquals(600, pm.loadTaskById(task.getTaskID()).getFrequency());
        assertEquals(1, pm.loadTasksByDevice("d1").size());
        // The map is keyed by device id; d2 has no PM task yet at this point.
        HashMap<String, ArrayList<PMTask>> byDevice = pm.loadTasksByDevices(new ArrayList<String>(Arrays.asList("d1", "d2")));
        assertEquals(task.getTaskID(), byDevice.get("d1").get(0).getTaskID());

        // link tasks: datasets 100001 and 100002
        PMTask link = pmTask(pm, "d1", 100001);
        assertEquals(0, pm.addTask(link));
        assertSent(pmProbe, "101", "A", link.getTaskID());
        assertEquals(link.getTaskID(), pm.getLinkTask("d1").getTaskID());
        HashMap<String, PMTask> links = pm.getLinkTasks(new ArrayList<String>(Arrays.asList("d1", "d2")));
        assertEquals(link.getTaskID(), links.get("d1").getTaskID());
        // getLinkTasks gives an entry for every device asked for, with null where the device has
        // no link task.
        assertTrue(links.containsKey("d2") && links.get("d2") == null);

        ArrayList<PMDataset> datasets = pm.loadDatasetListByDeviceId("d1");
        // The three datasets of d1 come from the seeded inventory; dataset 20 of d1 has two
        // instances, the first eth0.
        assertEquals(3, datasets.size());
        ArrayList<TaskInstance> instances = pm.loadInstanceInfo("d1", 20);
        assertEquals(2, instances.size());
        assertEquals("eth0", instances.get(0).getInstance());

        // tasks for the devices with the same system OID (d2, d3), on probe c1 only: d2
        String[] similar = pm.addTaskForSimilarDevice(task, "c1", true);
        // The batch result puts the failure count first, here "0" with no entries after it;
        // failures follow as "...|device|dataset|code", as the error test shows.
        assertArrayEquals(new String[] { "0" }, similar);
        assertEquals(1, column("select TASK_ID from NHM.NHM_PMCOLLECT_TASK where DEVICE_UUID = 'd2'").size());
        assertSent(pmProbe, "101", "A", "d2");

        // delete: status 11 goes at once, any other is sent a delete and waits in 31
        assertEquals(0, pm.deleteTask(link.getTaskID()));
        // The link task was never changed, so it is still in 11: the delete drops the row and
        // sends nothing.
        assertEquals("gone", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", link.getTaskID()));
        assertNothingSent(pmProbe);
        assertEquals(0, pm.deleteTask(task.getTaskID()));
        // The main task was in 21 after its update, so the delete sends D and parks the row in 31.
        assertEquals("31", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", task.getTaskID()));
        assertSent(pmProbe, "101", "D", task.getTaskID());
        // the probe confirms the delete: the row goes
        pmProbe.send(4, "<COLLECT_ACK probeType=\"1\"><RequestID>" + task.getTaskID()
                + "</RequestID><ResponseCode>0</ResponseCode></COLLECT_ACK>");
        // The ack is handled by the program on its own; the one-second pause gives it time before
        // the row is checked.
        Thread.sleep(1000);
        assertEquals("gone", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", task.getTaskID()));

        // batch calls
        PMTask b1 = pmTask(pm, "d2", 20), b2 = pmTask(pm, "d2", 100001);
        // Both tasks of the batch are added and each is sent A; the single "0" means no failures.
        assertArrayEquals(new String[] { "0" }, pm.addTasks(new ArrayList<PMTask>(Arrays.asList(b1, b2))));
        assertSent(pmProbe, "101", "A", b1.getTaskID());
        assertSent(pmProbe, "101", "A", b2.getTaskID());
        b1.setTimeOut(5000);
        b2.setTimeOut(5000);
        assertArrayEquals(new String[] { "0" }, pm.updateTasks(new ArrayList<PMTask>(Arrays.asList(b1, b2))));
        assertSent(pmProbe, "101", "U", b1.getTaskID());
        assertSent(pmProbe, "101", "U", b2.getTaskID());
        // every task whose status is not 0 goes again
        pm.sendPausedTasks();
        int again = 0;
        // Drains the probe until a full second passes with no message.
        while (pmProbe.receive(1000) != null) {
            again++;
        }
        assertEquals(3, again);
        // a rubbish delete in status 21 is sent without the device lookup
        assertEquals(0, pm.deleteRubbishTask(b1.getTaskID()));
        assertSent(pmProbe, "101", "D", b1.getTaskID());
        assertEquals(0, pm.deleteRubbishTask(b1.getTaskID()));
        assertEquals("gone", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", b1.getTaskID()));
        // deleteTasks takes a set of ids and answers in the same count-first form as the other
        // batch calls.
        assertArrayEquals(new String[] { "0" }, pm.deleteTasks(new HashSet<String>(Arrays.asList(b2.getTaskID()))));
        assertSent(pmProbe, "101", "D", b2.getTaskID());
    }

    /**
     * An RM task uses the device id as its task id; the probe may be null, and the batch call then
     * takes the probe from the device.
     */
    private static RMTask rmTask(String device, String probe) {
        RMTask task = new RMTask();
        task.setTaskID(device);
        task.setDeviceUUID(device);
        task.setProbeUuid(probe);
        task.setDatasetList("R1");
        task.setSchedulePolicy("policy");
        task.setTimeOut(1000);
        task.setRetryTimes(1);
        return task;
    }

    @Test
    public void rmTaskService() throws Exception {
        RMTaskMgrInf rm = (RMTaskMgrInf) program.service("rmTaskService");
        RMTask task = rmTask("d1", "c1");
        assertEquals(0, rm.addTask(task));
        // RM rows are keyed by DEVICE_ID rather than a task id.
        assertEquals("11", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d1"));
        assertSent(rmProbe, "102", "A", "d1");
        // an RM task always counts as changed
        assertEquals(0, rm.addTask(task));
        assertEquals("21", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d1"));
        assertSent(rmProbe, "102", "U", "d1");
        assertEquals("R1", rm.loadTaskById("d1").getDatasetList());

        // The immediate sends use operation I; both the single and the batch form reach the same
        // probe.
        assertEquals(0, rm.sendTaskImmediately(task));
        assertSent(rmProbe, "102", "I", "d1");
        assertEquals(0, rm.sendBatchTaskImmediately(new ArrayList<RMTask>(Arrays.asList(task))));
        assertSent(rmProbe, "102", "I", "d1");

        // a batch without probes: they come from the devices
        assertArrayEquals(new String[] { "0" }, rm.addBatchTask(new ArrayList<RMTask>(Arrays.asList(rmTask("d2", null))), true));
        // sent() returns each message received as type + operation + id, e.g. "102Ad2"; with the
        // flag true the batch add is followed by an immediate send.
        assertEquals(Arrays.asList("102Ad2", "102Id2"), rmProbe.sent());
        // With the flag false, d2's task already exists, so only a U goes out.
        assertArrayEquals(new String[] { "0" }, rm.addBatchTask(new ArrayList<RMTask>(Arrays.asList(rmTask("d2", null))), false));
        assertEquals(Arrays.asList("102Ud2"), rmProbe.sent());

        // the devices with d1's system OID: d1 and d2 on c1, and d3 whose collector c2 runs no RM probe
        String[] similar = rm.addTaskForSimilarDevice(task, false);
        // One failure: d3, whose entry ends in -52 because its collector c2 runs no RM probe; d1
        // and d2 are still updated.
        assertEquals("1", similar[0]);
        assertTrue(similar[1], similar[1].startsWith("d3|") && similar[1].endsWith("|-52"));
        assertEquals(Arrays.asList("102Ud1", "102Ud2"), rmProbe.sent());
        rm.addTaskForSimilarDevice(task, true);
        assertEquals(Arrays.asList("102Id1", "102Id2", "102Ud1", "102Ud2"), rmProbe.sent());

        AccessInfo access = rm.loadDeviceAccessInfo("d1");
        assertEquals("127.0.1.1", access.getAccessAddress());
        assertEquals("public", access.getSnmpAgent().getReadCommunity());
        // a thin AP is reached through its AC
        assertEquals("127.0.1.2", rm.loadDeviceAccessInfo("ap1").getAccessAddress());

        ArrayList<RMDataset> datasets = rm.loadDefaultDatasetListByDeviceId("d1");
        assertEquals(1, datasets.size());
        assertEquals("R1", datasets.get(0).getDatasetId());

        // The rubbish delete puts d2's row in 31 and sends D; deleteTask on d1 then sends D for d1
        // as well.
        assertEquals(0, rm.deleteRubbishTask("d2"));
        assertEquals("31", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d2"));
        assertSent(rmProbe, "102", "D", "d2");
        assertEquals(0, rm.deleteTask("d1"));
        assertSent(rmProbe, "102", "D", "d1");
    }

    @Test
    public void rpTaskService() throws Exception {
        RPTaskMgrInf rp = (RPTaskMgrInf) program.service("rpTaskService");
        RPTask ping = rp.getBlankTask();
        ping.setDeviceUUID("d1");
        ping.setTargetUUID("d2");
        ping.setTargetIP("127.0.1.2");
        assertEquals(0, rp.addTask(ping));
        assertEquals("11", status("NHM.NHM_RPCOLLECT_TASK", "TASK_ID", ping.getTaskID()));
        assertSent(rpProbe, "103", "A", ping.getTaskID());
        // The task was added with no probe set; the stored copy holds c1, the collector of d1.
        assertEquals("c1", rp.loadTaskById(ping.getTaskID()).getProbeUuid());
        // Setting c1 locally makes the task equal to the stored one, so the next add sends
        // nothing.
        ping.setProbeUuid("c1");
        assertEquals(0, rp.addTask(ping));
        assertNothingSent(rpProbe);
        ping.setPacketCount(20);
        assertEquals(0, rp.updateTask(ping.getTaskID(), ping));
        assertSent(rpProbe, "103", "U", ping.getTaskID());
        assertEquals(20, rp.loadTaskById(ping.getTaskID()).getPacketCount());
        // an add does not move a task to another probe, and says so
        ping.setProbeUuid("c2");
        // A changed probe makes addTask return -1; nothing is sent and the task stays on c1.
        assertEquals(-1, rp.addTask(ping));
        assertNothingSent(rpProbe);
        assertEquals(0, rp.deleteTask(ping.getTaskID()));
        // The task was changed by the update, so the delete waits in 31 instead of removing the
        // row.
        assertEquals("31", status("NHM.NHM_RPCOLLECT_TASK", "TASK_ID", ping.getTaskID()));
        assertSent(rpProbe, "103", "D", ping.getTaskID());
    }

    @Test
    public void fpTaskService() throws Exception {
        FPTaskMgrInf fp = (FPTaskMgrInf) program.service("fpTaskService");
        FPTask fping = fp.getBlankTask();
        // The FP task id is set to the target device id, and p1 selects the parameter row seeded
        // in start().
        fping.setTaskID("d2");
        fping.setTargetUuid("d2");
        fping.setTargetIp("127.0.1.2");
        fping.setProbeUuid("c1");
        fping.setParamId("p1");
        assertEquals(0, fp.addTask(fping));
        assertEquals("11", status("NHM.NHM_FPCOLLECT_TASK", "TASK_ID", "d2"));
        assertSent(fpProbe, "104", "A", "d2");
        // The packet count 5 comes from the first value of the p1 parameter row.
        assertEquals(5, fp.loadTaskById("d2").getPacketCount());
        fping = fp.loadTaskById("d2");
        // The task reloaded with status 0 counts as unchanged: the add returns 0 and sends
        // nothing, and the row stays in 11, so the delete removes it at once.
        fping.setStatus(0);
        assertEquals(0, fp.addTask(fping));
        assertNothingSent(fpProbe);
        assertEquals(0, fp.deleteTask("d2"));
        assertEquals("gone", status("NHM.NHM_FPCOLLECT_TASK", "TASK_ID", "d2"));

        // a task with an id of its own is sent with its target's agent
        FPTask toD1 = fp.getBlankTask();
        toD1.setTargetUuid("d1");
        toD1.setTargetIp("127.0.1.1");
        toD1.setProbeUuid("c1");
        toD1.setParamId("p1");
        assertEquals(0, fp.addTask(toD1));
        assertSent(fpProbe, "104", "A", "127.0.1.1");
    }

    @Test
    public void errorCodesReachTheCaller() throws Exception {
        PMTaskMgrInf pm = (PMTaskMgrInf) program.service("pmTaskService");
        RMTaskMgrInf rm = (RMTaskMgrInf) program.service("rmTaskService");
        // -2: the task's probe is not registered (c2 runs the PM probe of d3)
        assertEquals(-2, pm.addTask(pmTask(pm, "d3", 10)));
        // -51: no such device
        PMTask noDevice = pmTask(pm, "nodevice", 10);
        assertEquals(-51, pm.addTask(noDevice));
        // -52: the device's collector runs no probe of that kind
        assertEquals(-52, rm.addTask(rmTask("d3", "c2")));
        // -53: the device has no SNMP agent
        sql("insert into RM.RM_DEVICE values ('d4', 'dev four', '127.0.1.4', '1.3.6.1.4.1.9', null, 'c1', 'IPNET', 0, null, 1, 0, 'city')");
        assertEquals(-53, pm.addTask(pmTask(pm, "d4", 10)));
        // -3: the database refuses (an id longer than the column)
        PMTask tooLong = pmTask(pm, "d1", 10);
        // The id is 100 'x' characters, built from a char array of NULs with each one replaced.
        tooLong.setTaskID(new String(new char[100]).replace('\0', 'x'));
        assertEquals(-3, pm.addTask(tooLong));
        // the batch calls list the failures
        String[] failed = pm.addTasks(new ArrayList<PMTask>(Arrays.asList(pmTask(pm, "d3", 20))));
        // The batch form does not return -2 directly; it reports a count of "1" and an entry
        // ending in device, dataset and code.
        assertEquals("1", failed[0]);
        assertTrue(failed[1], failed[1].endsWith("|d3|20|-2"));
        // Unlike the other calls, deleting an unknown id does not return a code but throws
        // RemoteException to the caller.
        try {
            pm.deleteTask("unknown");
            fail();
        } catch (RemoteException expected) {
        }
    }
}

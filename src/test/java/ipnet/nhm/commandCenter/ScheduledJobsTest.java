package ipnet.nhm.commandCenter;

import static ipnet.nhm.commandCenter.StartedProgram.column;
import static ipnet.nhm.commandCenter.StartedProgram.sql;
import static ipnet.nhm.commandCenter.StartedProgram.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.job.ClearRubbishTeakJob;
import ipnet.nhm.commandCenter.job.ClearUpdateDeviceTaskJob;
import ipnet.nhm.commandCenter.job.CreateTaskJob;
import ipnet.nhm.commandCenter.job.DCDataCheckTeakJob;
import ipnet.nhm.commandCenter.job.IpnetLinkCheckJob;
import ipnet.nhm.commandCenter.job.ProbeCheckJob;
import ipnet.nhm.commandCenter.job.ProbeDeviceInfoJob;
import ipnet.nhm.commandCenter.job.RpTaskResendJob;
import ipnet.nhm.commandCenter.job.ScanTaskJob;

/** Each scheduled job's execute(), through the beans as the program wires them. */
public class ScheduledJobsTest {

    private static StartedProgram program;
    /**
     * By what the tests receive, type 101 messages reach the type 1 socket (pmProbe), 102 the type
     * 0 socket (rmProbe) and 103 the type 2 socket (rpProbe).
     */
    private static StartedProgram.Probe pmProbe, rmProbe, rpProbe;

    @BeforeClass
    public static void start() throws Exception {
        // The constructor creates the schema, so seedInventory must come after it; seeding before
        // start puts the inventory in place before the program loads it.
        program = new StartedProgram();
        StartedProgram.seedInventory();
        program.start();
        pmProbe = program.registeredProbe("127.0.0.1", 1);
        rmProbe = program.registeredProbe("127.0.0.1", 0);
        rpProbe = program.registeredProbe("127.0.0.1", 2);
    }

    @AfterClass
    public static void close() throws Exception {
        // Each close waits until the program has dropped that probe from its registry.
        pmProbe.close();
        rmProbe.close();
        rpProbe.close();
    }

    @Before
    public void clearTasks() throws Exception {
        // Resets all devices to COLLECT_STATUS 1 and SYNC_FLAG 0, which undoes the updates made by
        // the rubbish and sync tests.
        sql("delete from NHM.NHM_PMCOLLECT_TASK", "delete from NHM.NHM_PMCOLLECT_INSTANCE",
            "delete from NHM.NHM_POLLING_LIST_TASK", "delete from RM.CTL_RM_COLLECT_DEF",
            "delete from NHM.NHM_RPCOLLECT_TASK", "update RM.RM_DEVICE set COLLECT_STATUS = 1, SYNC_FLAG = 0");
        // Discards messages that a previous test's job sent but that test did not read; each drain
        // waits for one quiet second.
        pmProbe.drain();
        rmProbe.drain();
        rpProbe.drain();
    }

    /**
     * The values are put into the SQL unquoted and unescaped, so ids must not contain a quote; the
     * status goes in the last column.
     */
    private static void pmTask(String id, String device, int dataset, String probe, int status) throws Exception {
        sql("insert into NHM.NHM_PMCOLLECT_TASK values ('" + id + "', '" + probe + "', '" + device + "', " + dataset
                + ", 1000, 2, 300, sysdate, " + status + ")");
    }

    /**
     * Every RM task gets set list R1 and policy 'policy'; status is the seventh value.
     */
    private static void rmTask(String device, String probe, int status) throws Exception {
        sql("insert into RM.CTL_RM_COLLECT_DEF values ('" + device + "', '" + probe + "', 1000, 1, 'R1', 'policy', "
                + status + ", sysdate, null)");
    }

    @Test
    public void probeCheckJobDropsSilentAndDisconnectedProbesWithAlarms() throws Exception {
        Connection jms = new ActiveMQConnectionFactory(System.getProperty("jms.brokerUrl")).createConnection();
        jms.start();
        Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageConsumer alarms = session.createConsumer(session.createQueue("NHM.ALARM"));
        ProbeRegistry registry = (ProbeRegistry) program.bean("probeRegistry");
        try (StartedProgram.Probe silent = program.new Probe()) {
            silent.register("127.0.0.2", 1);
            // Backdates the heartbeat by 200000 ms, so the check job counts this probe as silent,
            // as the first assertion below expects.
            registry.get("127.0.0.2", 1).setLastBeatTime(System.currentTimeMillis() - 200000);
            // This probe is put straight into the registry with a fresh heartbeat but has no
            // socket, so only a lost connection can cause the job to drop it.
            Probe gone = new Probe();
            gone.setIp("127.0.0.3");
            gone.setType(1);
            gone.setUuid("c3");
            RegisteredProbe goneProbe = new RegisteredProbe(gone);
            goneProbe.setLastBeatTime(System.currentTimeMillis());
            registry.add(goneProbe);

            ((ProbeCheckJob) program.bean("probeCheckJob")).execute();

            assertNull(registry.get("127.0.0.2", 1));
            assertNull(registry.get("127.0.0.3", 1));
            assertNotNull(registry.get("127.0.0.1", 1));
            // the lost session is no recovery
            List<String> received = alarms(alarms);
            assertEquals(received.toString(), 1, received.size());
            assertTrue(received.get(0), received.get(0).contains("<agent>c2</agent>")
                    && received.get(0).contains("IPNET-NHMCC-ERROR-RPOBE_BERAKOFF"));

            // the silent probe comes back
            silent.register("127.0.0.2", 1);
            ((ProbeCheckJob) program.bean("probeCheckJob")).execute();
            // After the silent probe registers again, a second run must send one recovery alarm
            // for the same collector.
            received = alarms(alarms);
            assertEquals(received.toString(), 1, received.size());
            assertTrue(received.get(0), received.get(0).contains("<agent>c2</agent>")
                    && received.get(0).contains("IPNET-NHMCC-ERROR-RPOBE_RECOVERY"));
        } finally {
            jms.close();
        }
    }

    /**
     * Reads until the queue stays empty for 2 s, so each call returns only the alarms sent since
     * the previous call.
     */
    private static List<String> alarms(MessageConsumer alarms) throws Exception {
        List<String> received = new ArrayList<String>();
        TextMessage m;
        // The cast expects text messages; any other message type would throw ClassCastException.
        while ((m = (TextMessage) alarms.receive(2000)) != null) {
            received.add(m.getText());
        }
        return received;
    }

    @Test
    public void scanTaskJobSendsChangedTasksToRegisteredProbes() throws Exception {
        // Statuses 1, 2 and 3 mark tasks that have changed; s3 belongs to c2, which has no
        // registered probe.
        rmTask("d1", "c1", 1);
        rmTask("d2", "c1", 2);
        pmTask("s1", "d1", 10, "c1", 1);
        pmTask("s2", "d2", 10, "c1", 3);
        pmTask("s3", "d3", 10, "c2", 2);
        ((ScanTaskJob) program.bean("scanTaskJob")).execute();
        // RM request ids are device ids: d1 at status 1 is sent with operation A, and d2 at status
        // 2 with operation U.
        assertEquals(Arrays.asList("102Ad1", "102Ud2"), rmProbe.sent());
        assertEquals(Arrays.asList("101As1", "101Us2"), pmProbe.sent());
        // A sent task keeps its status with a 1 appended, e.g. 1 becomes "11" and 2 becomes "21",
        // until its ack arrives.
        assertEquals("11", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d1"));
        assertEquals("21", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d2"));
        assertEquals("11", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "s1"));
        assertEquals("31", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "s2"));
        // c2 is not registered: its task stays as it is
        assertEquals("2", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "s3"));
        // they wait for their acks
        pmProbe.send(4, "<COLLECT_ACK probeType=\"1\"><RequestID>s1</RequestID><ResponseCode>0</ResponseCode></COLLECT_ACK>");
        // The ack is handled by the program asynchronously, so the test waits before reading the
        // row.
        Thread.sleep(1000);
        assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "s1"));
    }

    @Test
    public void createTaskJobCreatesTasksForCollectedDevicesOfRegisteredProbes() throws Exception {
        // d1: severity 1, d2: access layer, d5: neither; d3's collector is not registered
        sql("update RM.RM_DEVICE set OBJSEVERITY = 1 where DEVICE_ID = 'd1'",
            "update RM.RM_DEVICE set DEVICE_LEVEL = '接入层' where DEVICE_ID = 'd2'",
            "insert into RM.RM_DEVICE values ('d5', 'dev five', '127.0.1.5', '1.3.6.1.4.1.9', 'a1', 'c1', 'IPNET', 0, null, 1, 0, 'city')",
            "insert into RM.RM_INTERFACE values ('if5', 'd5', 'eth0', 1, 'first', 'eth0', 6, 1000, '1G', 'cc', '127.0.2.5')",
            "update RM.RM_DEVICE_TEMPLATE set DEFAULT_PM_DS_LIST = '10,20,100001'");
        ((ObjectCache) program.bean("objectCache")).preLoadDatasetInfo();
        // The finally block restores severity, level, d5 and the template's PM list, so later
        // tests see the seeded inventory again.
        try {
            ((CreateTaskJob) program.bean("createTaskJob")).execute();
            // Operation S goes out for each device of c1, including the new d5; d3 is missing
            // because its collector c2 has no probe.
            assertEquals(Arrays.asList("102Sd1", "102Sd2", "102Sd5"), rmProbe.sent());
            assertEquals(Arrays.asList("1", "1", "1"), column("select TASK_STATUS from RM.CTL_RM_COLLECT_DEF order by DEVICE_ID"));
            // d5 falls into neither group, and its RM set list ends up as R1,R2.
            assertEquals("R1,R2", column("select ACTUAL_SET_LIST from RM.CTL_RM_COLLECT_DEF where DEVICE_ID = 'd5'").get(0));
            // dataset 20 needs instances: only d1 and d5 have interfaces
            assertEquals(Arrays.asList("d1 10", "d1 20", "d2 10", "d5 10", "d5 100001", "d5 20"),
                    column("select DEVICE_UUID || ' ' || DATASET_ID from NHM.NHM_PMCOLLECT_TASK order by 1"));
            assertEquals(Arrays.asList("1"), column("select distinct TASK_STATUS from NHM.NHM_PMCOLLECT_TASK"));
            // d1's instances come from its two seeded interfaces, eth0 and eth1.
            assertEquals(Arrays.asList("eth0", "eth1"), column("select i.INSTANCE_ID from NHM.NHM_PMCOLLECT_INSTANCE i, "
                    + "NHM.NHM_PMCOLLECT_TASK t where i.TASK_ID = t.TASK_ID and t.DEVICE_UUID = 'd1' order by 1"));
            assertTrue(column("select TASK_ID from NHM.NHM_PMCOLLECT_TASK where DEVICE_UUID = 'd3'").isEmpty());
        } finally {
            sql("update RM.RM_DEVICE set OBJSEVERITY = 0, DEVICE_LEVEL = null", "delete from RM.RM_DEVICE where DEVICE_ID = 'd5'",
                "update RM.RM_DEVICE_TEMPLATE set DEFAULT_PM_DS_LIST = '10,100001'");
        }
    }

    @Test
    public void clearRubbishTaskJobDeletesTasksOfGoneOrUncollectedDevices() throws Exception {
        // Only d2 is marked as not collected, while "gone" names a device with no RM_DEVICE row.
        sql("update RM.RM_DEVICE set COLLECT_STATUS = 0 where DEVICE_ID = 'd2'");
        pmTask("g1", "gone", 10, "c1", 11);
        pmTask("g2", "d2", 10, "c1", 0);
        pmTask("g3", "d1", 10, "c1", 0);
        rmTask("gone", "c1", 31);
        rmTask("d2", "c1", 0);
        rmTask("d1", "c1", 0);
        ((ClearRubbishTeakJob) program.bean("clearRubbishTaskJob")).execute();
        // Tasks of a device that does not exist are deleted outright, and no message goes out for
        // them.
        assertEquals("gone", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "g1"));
        // A task of the uncollected d2 stays as a row at status 31, and a delete (operation D) is
        // sent for it.
        assertEquals("31", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "g2"));
        // A task of a device that is still collected is left at 0.
        assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "g3"));
        assertEquals("gone", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "gone"));
        assertEquals("31", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d2"));
        // Only one message per table is expected, and none is sent for the deleted "gone" rows.
        assertEquals(Arrays.asList("101Dg2"), pmProbe.sent());
        assertEquals(Arrays.asList("102Dd2"), rmProbe.sent());
    }

    @Test
    public void clearUpdateDeviceTaskJobRefreshesTasksOfSyncedDevices() throws Exception {
        // Only d1 is flagged as synced.
        sql("update RM.RM_DEVICE set SYNC_FLAG = 1 where DEVICE_ID = 'd1'");
        pmTask("u1", "d1", 10, "c1", 0);
        pmTask("u2", "d1", 100001, "c1", 11);
        pmTask("u3", "d2", 10, "c1", 0);
        rmTask("d1", "c1", 0);
        rmTask("d2", "c1", 0);
        ((ClearUpdateDeviceTaskJob) program.bean("clearUpdateDeviceTaskJob")).execute();
        // d1's status-0 task for dataset 10 is set to 2, its dataset 100001 task at status 11
        // keeps its status, and d2's task is untouched.
        assertEquals("2", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "u1"));
        assertEquals("11", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "u2"));
        assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "u3"));
        // The synced device's RM row is deleted, d2's stays, and d1's flag goes back to 0
        // afterwards.
        assertEquals("gone", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d1"));
        assertEquals("0", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d2"));
        assertEquals("0", column("select SYNC_FLAG from RM.RM_DEVICE where DEVICE_ID = 'd1'").get(0));
    }

    @Test
    public void dcDataCheckAndDeviceInfoJobsSendTheirListsToRegisteredProbes() throws Exception {
        // k1 and k2 belong to c1 and k3 to c2; k2's status 11 does not keep it out of the check
        // list.
        pmTask("k1", "d1", 10, "c1", 0);
        pmTask("k2", "d2", 10, "c1", 11);
        pmTask("k3", "d3", 10, "c2", 0);
        rmTask("d1", "c1", 0);
        ((DCDataCheckTeakJob) program.bean("dcDataCheckJob")).execute();
        // drain is used here instead of sent because each job sends one list message, not one
        // message per request id.
        List<String> pm = pmProbe.drain();
        assertEquals(pm.toString(), 1, pm.size());
        assertTrue(pm.get(0), pm.get(0).startsWith("106:") && pm.get(0).contains("k1") && pm.get(0).contains("k2")
                && !pm.get(0).contains("k3"));
        List<String> rm = rmProbe.drain();
        assertEquals(rm.toString(), 1, rm.size());
        // The RM list goes only to rmProbe, as type 107, and names device d1.
        assertTrue(rm.get(0), rm.get(0).startsWith("107:") && rm.get(0).contains("d1"));

        ((ProbeDeviceInfoJob) program.bean("probeDeviceInfoJob")).execute();
        List<String> info = pmProbe.drain();
        assertEquals(info.toString(), 1, info.size());
        // The device info sent to pmProbe carries the addresses of c1's devices d1 and d2 and the
        // agent's community "public", but not d3's 127.0.1.3.
        assertTrue(info.get(0), info.get(0).startsWith("108:") && info.get(0).contains("127.0.1.1")
                && info.get(0).contains("127.0.1.2") && info.get(0).contains("public") && !info.get(0).contains("127.0.1.3"));
    }

    @Test
    public void rpTaskResendJobResendsUnconfirmedTasks() throws Exception {
        // r1 is at status 31, r2 at 11 and r3 at 0.
        sql("insert into NHM.NHM_RPCOLLECT_TASK values ('r1', 'c1', 'd1', 'd2', '127.0.1.2', 10, 56, 1000, 1000, 300, sysdate, 31, null, 0, null, 'r')",
            "insert into NHM.NHM_RPCOLLECT_TASK values ('r2', 'c1', 'd1', 'd2', '127.0.1.2', 10, 56, 1000, 1000, 300, sysdate, 11, null, 0, null, 'r')",
            "insert into NHM.NHM_RPCOLLECT_TASK values ('r3', 'c1', 'd1', 'd2', '127.0.1.2', 10, 56, 1000, 1000, 300, sysdate, 0, null, 0, null, 'r')");
        ((RpTaskResendJob) program.bean("rpTaskResendJob")).execute();
        // r2 is sent again with operation A and r1 with operation D; r3 at 0 is not sent, and both
        // other statuses stay as they were.
        assertEquals(Arrays.asList("103Ar2", "103Dr1"), rpProbe.sent());
        assertEquals("31", status("NHM.NHM_RPCOLLECT_TASK", "TASK_ID", "r1"));
        assertEquals("11", status("NHM.NHM_RPCOLLECT_TASK", "TASK_ID", "r2"));
    }

    @Test
    public void ipnetLinkCheckJobCreatesUpdatesAndRemovesCircuits() throws Exception {
        sql("insert into RM.RM_LINK_GROUP values ('gB', 'groupB', null)",
            "insert into RM.RM_INTERFACE_LINK (ID, LEFT_IF_IP_ADDR) values ('dupA', '127.0.2.2')",
            "insert into RM.RM_INTERFACE_LINK (ID, LEFT_IF_IP_ADDR) values ('dupB', '127.0.2.2')",
            "insert into NHM.NHM_LINKCOLLECT_MAP values ('dupB', 'if2')",
            "insert into NHM.NHM_LINKCOLLECT_MAP values ('L9', 'if9')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust1', '127.0.3.1', '127.0.2.1', null, 1, 1, 'groupA')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust2', '127.0.3.2', '127.0.2.9', null, 2, 1, 'groupA')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust3', '127.0.3.3', '127.0.2.1', null, 5, 1, 'groupA')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust4', '127.0.3.4', '127.0.2.4', 'L9', 3, 1, 'groupA')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust5', '127.0.3.5', '127.0.2.2', null, 4, 1, 'groupB')",
            "insert into RM.RM_INTERFACE values ('if6', 'd3', 'eth0', 1, 'sixth', 'eth0', 6, 1000, '1G', 'ff', '127.0.2.6')",
            "insert into RM.RM_LINK_IP_MANAGER values ('cust6', '127.0.3.6', '127.0.2.6', null, 1, 1, 'groupA')");
        ((IpnetLinkCheckJob) program.bean("ipnetLinkCheckJob")).execute();

        // A circuit created by the job has a 32-character id, which is written back to the manager
        // row.
        String link1 = column("select LINK_ID from RM.RM_LINK_IP_MANAGER where CUSTOMER_NAME = 'cust1'").get(0);
        assertEquals(32, link1.length());
        // two managers of one run name the new group: it is made once, and each gets its own circuit
        List<String> groupA = column("select ID from RM.RM_LINK_GROUP where GROUP_NAME = 'groupA'");
        assertEquals(1, groupA.size());
        // LINK_GROUP_NAME holds the group's ID, not its name, and LEFT_ID is the interface that
        // owns the left address, here if1 for 127.0.2.1.
        assertEquals(Arrays.asList(groupA.get(0) + " 127.0.2.1 if1"),
                column("select LINK_GROUP_NAME || ' ' || LEFT_IF_IP_ADDR || ' ' || LEFT_ID from RM.RM_INTERFACE_LINK where ID = '" + link1 + "'"));
        String link6 = column("select LINK_ID from RM.RM_LINK_IP_MANAGER where CUSTOMER_NAME = 'cust6'").get(0);
        // cust6's interface if6 belongs to d3, whose collector has no probe, yet it still gets a
        // circuit.
        assertEquals(Arrays.asList(groupA.get(0) + " 127.0.2.6 if6"),
                column("select LINK_GROUP_NAME || ' ' || LEFT_IF_IP_ADDR || ' ' || LEFT_ID from RM.RM_INTERFACE_LINK where ID = '" + link6 + "'"));
        assertEquals(Arrays.asList("if1"), column("select INSTANCE_UUID from NHM.NHM_LINKCOLLECT_MAP where LINK_UUID = '" + link1 + "'"));
        // duplicates on one address are reduced to the first, which is updated
        assertEquals(Arrays.asList("dupA"), column("select ID from RM.RM_INTERFACE_LINK where LEFT_IF_IP_ADDR = '127.0.2.2'"));
        assertEquals(Arrays.asList("gB if2"), column("select LINK_GROUP_NAME || ' ' || LEFT_ID from RM.RM_INTERFACE_LINK where ID = 'dupA'"));
        assertEquals(Arrays.asList("dupA"), column("select LINK_UUID from NHM.NHM_LINKCOLLECT_MAP where INSTANCE_UUID = 'if2'"));
        // groupB already existed as gB, so it is reused rather than created again.
        assertEquals(1, column("select ID from RM.RM_LINK_GROUP where GROUP_NAME = 'groupB'").size());
        // action 3 removes the map row
        assertTrue(column("select LINK_UUID from NHM.NHM_LINKCOLLECT_MAP where LINK_UUID = 'L9'").isEmpty());
        assertEquals(Arrays.asList("cust1 0", "cust2 2", "cust3 2", "cust4 0", "cust5 0", "cust6 0"),
                column("select CUSTOMER_NAME || ' ' || TASK_STATUS from RM.RM_LINK_IP_MANAGER order by 1"));
        assertFalse(column("select LINK_ID from RM.RM_LINK_IP_MANAGER where CUSTOMER_NAME = 'cust5'").get(0) == null);
    }
}

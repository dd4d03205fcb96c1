/*
 * Runs a started program through its probe socket protocol end to end. Inventory and task rows are
 * seeded first. Fake probes then register, send heartbeats, ask to be reinitialized and
 * acknowledge collect requests. Each test checks the replies, the ProbeRegistry contents and the
 * task status columns. A message is a numeric type, a colon and an XML body, and the tests parse
 * it back with CmdMessage. All tests share one program and one database, so rows changed by one
 * test stay changed for the tests after it.
 */
package ipnet.nhm.commandCenter;

import static ipnet.nhm.commandCenter.StartedProgram.sql;
import static ipnet.nhm.commandCenter.StartedProgram.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.taskRequst.RMRequest;
import ipnet.nhm.commandCenter.taskRequst.RPRequest;

public class ProbeProtocolTest {

    private static StartedProgram program;
    private static ProbeRegistry registry;

    @BeforeClass
    public static void start() throws Exception {
        program = new StartedProgram();
        // Rows are inserted before program.start(), so they already exist when the program starts.
        // SERIES is set to non-ASCII text so the PM test can check that it survives encoding.
        // Every seeded task row except pm3 names c1; pm3 names c2.
        StartedProgram.seedInventory();
        sql("update RM.RM_DEVICE_TEMPLATE set SERIES = '核心交换机S5700'",
            "insert into NHM.NHM_PMCOLLECT_TASK values ('pm1', 'c1', 'd1', 10, 1000, 2, 300, sysdate, 0)",
            "insert into NHM.NHM_PMCOLLECT_TASK values ('pm2', 'c1', 'd2', 10, 1000, 2, 300, sysdate, 0)",
            "insert into NHM.NHM_PMCOLLECT_TASK values ('pm3', 'c2', 'd3', 10, 1000, 2, 300, sysdate, 0)",
            "insert into RM.CTL_RM_COLLECT_DEF values ('d1', 'c1', 1000, 1, 'R1,R2', 'policy', 0, sysdate, null)",
            "insert into NHM.NHM_RPCOLLECT_TASK values ('rp1', 'c1', 'd1', 'd2', '127.0.1.2', 10, 56, 1000, 1000, 300, sysdate, 0, '127.0.1.1', 1, null, 'rp')",
            "insert into NHM.NHM_FPCOLLECT_TASK_PARAM values ('p1', 5, 64, 2000, 120)",
            // an FP task's id is its target device's uuid
            "insert into NHM.NHM_FPCOLLECT_TASK values ('d2', 'd2', '127.0.1.2', 'two', 'ROUTER', sysdate, 'dev two', 'p1', 0, 'c1')");
        program.start();
        // The registry is read directly, so tests can see who is registered and reset a probe's
        // beat time.
        registry = (ProbeRegistry) program.bean("probeRegistry");
    }

    /**
     * Builds a COLLECT_ACK body from the probe type, the acknowledged request id and a response
     * code. The later tests vary the code to see how each one changes the task row.
     */
    private static String ack(int type, String requestId, int code) {
        return "<?xml version=\"1.0\" encoding=\"gb2312\"?><COLLECT_ACK probeType=\"" + type + "\"><RequestID>"
                + requestId + "</RequestID><ResponseCode>" + code + "</ResponseCode></COLLECT_ACK>";
    }

    /** A message that the program sent, read back through its own message class. */
    private static CmdMessage parsed(String sent) throws Exception {
        // The number before the first colon selects the message class, and the rest is the XML
        // body. For example, a 2: prefix yields the class whose reject field the register tests
        // read.
        CmdMessage message = CmdMessage.getInstance(Integer.parseInt(sent.substring(0, sent.indexOf(':'))));
        message.parseXML(sent.substring(sent.indexOf(':') + 1));
        return message;
    }

    private static String reinit(String probeId) {
        return "<?xml version=\"1.0\" encoding=\"gb2312\"?><REINIT_REQ><ProbeID>" + probeId + "</ProbeID></REINIT_REQ>";
    }

    @Test
    public void registerKnownProbeGetsMessageServerAndJndiDetails() throws Exception {
        try (StartedProgram.Probe probe = program.new Probe()) {
            String ack = probe.register("127.0.0.1", 3);
            assertTrue(ack, ack.startsWith("2:"));
            assertTrue(ack, ack.contains("<Reject>false</Reject>"));
            assertTrue(ack, ack.contains("org.apache.activemq.jndi.ActiveMQInitialContextFactory"));
            assertTrue(ack, ack.contains("tcp://localhost:61616"));
            assertTrue(ack, ack.contains("dynamicQueues/NHM.DATA"));
            assertTrue(ack, ack.contains("QueueConnectionFactory"));
            assertNotNull(registry.get("127.0.0.1", 3));
            // Reads the reject flag through the program's own parser, not only from the raw text.
            assertEquals("false", parsed(ack).getField("reject"));

            // disconnect: the probe leaves the registry and may register again
            probe.close();
        }
        // Waits a second so the program can notice the closed connection before the registry is
        // checked for its removal.
        Thread.sleep(1000);
        assertNull(registry.get("127.0.0.1", 3));
        try (StartedProgram.Probe again = program.new Probe()) {
            assertTrue(again.register("127.0.0.1", 3).contains("<Reject>false</Reject>"));
        }
    }

    @Test
    public void undefinedProbeOrSecondRegistrationIsRejectedAndClosed() throws Exception {
        try (StartedProgram.Probe unknown = program.new Probe()) {
            // c2 is defined for PM only
            String reject = unknown.register("127.0.0.2", 0);
            assertTrue(reject.contains("<Reject>true</Reject>"));
            assertEquals("true", parsed(reject).getField("reject"));
            assertTrue(unknown.isClosedByPeer());
        }
        // Two connections register the same ip and type. The first is accepted, the second is
        // rejected and closed, and the registry keeps the first.
        try (StartedProgram.Probe first = program.new Probe(); StartedProgram.Probe second = program.new Probe()) {
            assertTrue(first.register("127.0.0.2", 1).contains("<Reject>false</Reject>"));
            assertTrue(second.register("127.0.0.2", 1).contains("<Reject>true</Reject>"));
            assertTrue(second.isClosedByPeer());
            assertNotNull(registry.get("127.0.0.2", 1));
        }
    }

    @Test
    public void heartbeatRefreshesRegisteredProbeAndClosesUnregisteredOne() throws Exception {
        try (StartedProgram.Probe probe = program.new Probe()) {
            probe.register("127.0.0.1", 2);
            RegisteredProbe registered = registry.get("127.0.0.1", 2);
            // Setting the beat time to zero shows that the heartbeat, not registration, sets it.
            registered.setLastBeatTime(0);
            probe.send(0, "<?xml version=\"1.0\" encoding=\"gb2312\"?><HEART_BEAT><ProbeID>127.0.0.1.2</ProbeID>"
                    + "<StartupTime>now</StartupTime></HEART_BEAT>");
            Thread.sleep(1000);
            assertTrue(registered.getLastBeatTime() > 0);
        }
        try (StartedProgram.Probe stranger = program.new Probe()) {
            // 127.0.0.9.1 never registered on this connection, so the program is expected to close
            // it.
            stranger.send(0, "<?xml version=\"1.0\" encoding=\"gb2312\"?><HEART_BEAT><ProbeID>127.0.0.9.1</ProbeID>"
                    + "<StartupTime>now</StartupTime></HEART_BEAT>");
            assertTrue(stranger.isClosedByPeer());
        }
    }

    @Test
    public void reinitSendsEveryTaskOfTheProbeAgainAndAcksSetTheirFate() throws Exception {
        try (StartedProgram.Probe rm = program.new Probe(); StartedProgram.Probe rp = program.new Probe();
                StartedProgram.Probe fp = program.new Probe()) {
            rm.register("127.0.0.1", 0);
            rp.register("127.0.0.1", 2);
            fp.register("127.0.0.1", 3);
            // one at a time: ObjectCache hands one connection at a time to its shared DAOs
            rm.send(3, reinit("127.0.0.1.0"));
            List<String> rmSent = rm.drain();
            assertEquals(rmSent.toString(), 1, rmSent.size());
            // RM requests go out as type 102 and are keyed by device id d1. The parsed request
            // must carry the probe ip, plus the policy, timeout 1000 and retry count 1 from the
            // seeded RM row.
            assertTrue(rmSent.get(0), rmSent.get(0).startsWith("102:") && rmSent.get(0).contains("d1"));
            RMRequest rmRequest = (RMRequest) parsed(rmSent.get(0)).getField("task");
            assertEquals("127.0.0.1 policy 1000 1", rmRequest.getProbeIP() + " " + rmRequest.getSchedulePolicy() + " "
                    + rmRequest.getTimeOut() + " " + rmRequest.getRetryTimes());
            rp.send(3, reinit("127.0.0.1.2"));
            List<String> rpSent = rp.drain();
            assertEquals(1, rpSent.size());
            // RP requests are type 103; timeout and ping timeout both come from the rp1 row as
            // 1000.
            assertTrue(rpSent.get(0), rpSent.get(0).startsWith("103:") && rpSent.get(0).contains("rp1"));
            RPRequest rpRequest = (RPRequest) parsed(rpSent.get(0)).getField("task");
            assertEquals("127.0.0.1 1000 1000", rpRequest.getProbeIP() + " " + rpRequest.getTimeOut() + " " + rpRequest.getPingTimeOut());
            fp.send(3, reinit("127.0.0.1.3"));
            List<String> fpSent = fp.drain();
            assertEquals(1, fpSent.size());
            // FP requests are type 104 and are keyed by the target uuid d2.
            assertTrue(fpSent.get(0), fpSent.get(0).startsWith("104:") && fpSent.get(0).contains("d2"));

            // Codes 10, 3 and 0 are expected to store 10 on the RM row, delete rp1, and store 0 on
            // the FP row.
            rm.send(4, ack(0, "d1", 10));
            rp.send(4, ack(2, "rp1", 3));
            fp.send(4, ack(3, "d2", 0));
            Thread.sleep(1000);
            assertEquals("10", status("RM.CTL_RM_COLLECT_DEF", "DEVICE_ID", "d1"));
            // gone is the value this test expects for a deleted row.
            assertEquals("gone", status("NHM.NHM_RPCOLLECT_TASK", "TASK_ID", "rp1"));
            assertEquals("0", status("NHM.NHM_FPCOLLECT_TASK", "TASK_ID", "d2"));
        }
    }

    @Test
    public void collectAckCodesStoreRequeueOrDelete() throws Exception {
        try (StartedProgram.Probe pm = program.new Probe()) {
            pm.register("127.0.0.1", 1);
            pm.send(3, reinit("127.0.0.1.1"));
            List<String> sent = pm.drain();
            // The two PM rows pm1 and pm2 go out as type 101 add requests. pm3 names c2, so it is
            // not sent to this probe.
            assertEquals(sent.toString(), 2, sent.size());
            for (String m : sent) {
                assertTrue(m, m.startsWith("101:") && m.contains("<Operation>A</Operation>"));
                // Chinese text arrives whole, and the message after it still reads
                assertTrue(m, m.contains("<ObjClass>核心交换机S5700</ObjClass>") && m.trim().endsWith("</PMCOLLECT_REQ>"));
            }

            // code 1: sent again as an update, status 0
            pm.send(4, ack(1, "pm1", 1));
            // receive takes the one request that the program sends back after code 1.
            String update = pm.receive();
            assertTrue(update, update.startsWith("101:") && update.contains("<Operation>U</Operation>"));
            Thread.sleep(500);
            assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "pm1"));

            // code 2: sent again, status 11
            pm.send(4, ack(1, "pm2", 2));
            String again = pm.receive();
            assertTrue(again, again.startsWith("101:") && again.contains("pm2"));
            Thread.sleep(500);
            assertEquals("11", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "pm2"));

            // code 0 stores 0; an ack nothing waits for changes nothing
            pm.send(4, ack(1, "pm1", 0));
            pm.send(4, ack(1, "pm2", 0));
            // Code 9 would count as unknown and delete pm2, so the 0 read below shows the ack was
            // ignored, because pm2 was already acknowledged.
            pm.send(4, ack(1, "pm2", 9));
            Thread.sleep(1000);
            assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "pm1"));
            assertEquals("0", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "pm2"));

            // an unknown code deletes the task
            pm.send(3, reinit("127.0.0.1.1"));
            // A fresh reinit puts pm1 and pm2 back in the waiting state, so the next ack has a
            // request to match.
            assertEquals(2, pm.drain().size());
            pm.send(4, ack(1, "pm2", 77));
            Thread.sleep(1000);
            assertEquals("gone", status("NHM.NHM_PMCOLLECT_TASK", "TASK_ID", "pm2"));
        }
    }
}

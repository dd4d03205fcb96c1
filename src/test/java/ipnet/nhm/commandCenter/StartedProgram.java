/*
 * Starts the whole program inside the test JVM for tests to drive. The constructor makes a
 * temporary work home with copies of the conf files, puts ports, the JDBC URL, the broker URL and
 * one-day job periods into system properties, loads the driver and runs schema.sql. start() runs
 * MainApp "start" on a thread and polls RMI until the program is ready. The static SQL helpers
 * reach the same in-memory database by URL. The inner Probe class is a socket client for the probe
 * port that reads the program's registry through bean(), so the order is: construct, seed if
 * needed, start, then use beans, services and probes.
 */
package ipnet.nhm.commandCenter;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.h2.tools.RunScript;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.commandCenter.component.ProbeRegistry;

/**
 * Test helper: starts the program through MainApp and the real Spring files in this JVM, on free
 * ports, with the stand-ins in-process (H2 in memory through the stubs driver, ActiveMQ's vm://
 * broker), jobs parked on long periods. One per test JVM: Application keeps the latest context in
 * a static field.
 */
public class StartedProgram {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, so every short-lived
     * helper connection sees the same data.
     */
    public static final String JDBC_URL = "jdbc:oracle-standin:mem:nhm;DB_CLOSE_DELAY=-1";

    /**
     * Each port is picked once, when the object is constructed, by binding port 0.
     */
    public final int cmdPort = freePort();
    public final int probePort = freePort();
    public final int rmiPort = freePort();
    public final File workHome;
    private Thread mainThread;

    public StartedProgram() throws Exception {
        workHome = Files.createTempDirectory("nhmcc").toFile();
        File conf = new File(workHome, "conf");
        conf.mkdirs();
        // The source paths are relative, so tests must run with the project root as the working
        // directory.
        for (String name : new String[] { "nhmcc.properties", "MSServer.xml" }) {
            Files.copy(new File("conf", name).toPath(), new File(conf, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // These are set before start() runs MainApp in this JVM; the second process in
        // runSecondProcess receives workHome and cmd.port as -D flags instead.
        System.setProperty("workHome", workHome.getPath());
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        System.setProperty("cmd.port", "" + cmdPort);
        System.setProperty("probe.port", "" + probePort);
        System.setProperty("rmi.registryPort", "" + rmiPort);
        // The RMI object port is free-picked as well but not kept, since tests reach services
        // through the registry port alone.
        System.setProperty("rmi.objectPort", "" + freePort());
        System.setProperty("jdbc.url", JDBC_URL);
        System.setProperty("jms.brokerUrl", "vm://nhmcc?broker.persistent=false&broker.useJmx=false");
        for (String job : new String[] { "probeCheck", "scanTask", "createTask", "clearRubbishTask",
                "clearUpdateDeviceTask", "dcDataCheck", "probeDeviceInfo", "ipnetLinkCheck", "rpTaskResend" }) {
            // 86400000 ms is one day, so no job fires by itself during a test and each runs only
            // when a test calls execute().
            System.setProperty("job." + job + ".period", "86400000");
        }
        // Loading the class lets DriverManager serve JDBC_URL.
        Class.forName("stubs.oracle.OracleStandInDriver");
        try (Connection conn = connection()) {
            RunScript.execute(conn, new InputStreamReader(getClass().getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        }
    }

    /** Runs MainApp start in a thread and waits until the four RMI services are bound. */
    public StartedProgram start() throws Exception {
        // run() lasts as long as the program does; a stop command ends it, which isMainLoopRunning
        // and joinMainLoop watch.
        mainThread = new Thread() {
            public void run() {
                new MainApp().run(new String[] { "start" });
            }
        };
        mainThread.start();
        // Failed lookups are retried every 200 ms, and once 60 s have passed the last failure is
        // rethrown.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                // fpTaskService being bound serves as the readiness sign, together with
                // Application holding a Spring context.
                Naming.lookup("rmi://127.0.0.1:" + rmiPort + "/fpTaskService");
                if (Application.getSpringCtx() != null) {
                    return this;
                }
                Thread.sleep(200);
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * False before start() and after the main thread has ended.
     */
    public boolean isMainLoopRunning() {
        return mainThread != null && mainThread.isAlive();
    }

    public void joinMainLoop(long millis) throws InterruptedException {
        mainThread.join(millis);
    }

    /**
     * Reads Application's static context, so it always returns the latest context in this JVM.
     */
    public Object bean(String name) {
        return Application.getSpringCtx().getBean(name);
    }

    public Object service(String name) throws Exception {
        return Naming.lookup("rmi://127.0.0.1:" + rmiPort + "/" + name);
    }

    /** Runs MainApp with the given command in a second JVM; returns what it printed. */
    public String runSecondProcess(String command) throws Exception {
        // Uses the same JRE and class path, and merges stderr into stdout so the returned text
        // holds both.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DworkHome=" + workHome.getPath(), "-Dcmd.port=" + cmdPort,
                "-cp", System.getProperty("java.class.path"), MainApp.class.getName(), command)
                .redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the child cannot block on a full pipe.
        byte[] out = readAll(p);
        p.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(Process p) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = p.getInputStream().read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    public static Connection connection() throws Exception {
        return DriverManager.getConnection(JDBC_URL, "sa", "");
    }

    public static void sql(String... statements) throws Exception {
        // All statements share one connection and statement; the first one that fails throws, and
        // the rest do not run.
        try (Connection conn = connection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /**
     * The inventory: collector c1 on 127.0.0.1 for every probe type (mask 15), c2 on 127.0.0.2 for
     * PM only (mask 2); SNMP agent a1; one device template with PM datasets 10 and 100001 and RM
     * datasets R1,R2; devices d1 and d2 collected by c1, d3 collected by c2; interfaces if1 and if2
     * of d1.
     */
    public static void seedInventory() throws Exception {
        // Dataset 20 is the only one with an instance query; the template's PM list '10,100001' is
        // what the create-task test changes and restores.
        sql("insert into RM.CTL_COLLECTOR values ('c1', '15', 'probe one', '127.0.0.1')",
            "insert into RM.CTL_COLLECTOR values ('c2', '2', 'probe two', '127.0.0.2')",
            "insert into RM.CTL_SNMP_AGENT values ('a1', 'agent one', 161, 'public', 'private', 'v2c')",
            "insert into RM.RM_DEVICE_TEMPLATE values ('1.3.6.1.4.1.9', 'model', 'ROUTER', 'series', 'vendor', "
                + "'10,100001', 'R1,R2', '10,20,100001', 'R1,R2,R3', 'policy')",
            "insert into RM.RM_SERVICE_SYSTEM values ('IPNET', 'router')",
            "insert into RM.CTL_DATASET_LIST values ('R1', 'rm one')",
            "insert into NHM.NHM_DATASET_INFO values (10, 'cpu', 0, 'k1,k2', null, null)",
            "insert into NHM.NHM_DATASET_INFO values (20, 'interfaces', 1, 'k3', "
                + "'select ID, INSTANCE, IF_DESCR from RM.RM_INTERFACE', null)",
            "insert into NHM.NHM_DATASET_INFO values (100001, 'link', 0, 'k4', null, null)",
            "insert into RM.RM_DEVICE values ('d1', 'dev one', '127.0.1.1', '1.3.6.1.4.1.9', 'a1', 'c1', 'IPNET', 0, null, 1, 0, 'city')",
            "insert into RM.RM_DEVICE values ('d2', 'dev two', '127.0.1.2', '1.3.6.1.4.1.9', 'a1', 'c1', 'IPNET', 0, null, 1, 0, 'city')",
            "insert into RM.RM_DEVICE values ('d3', 'dev three', '127.0.1.3', '1.3.6.1.4.1.9', 'a1', 'c2', 'IPNET', 0, null, 1, 0, 'city')",
            "insert into RM.RM_INTERFACE values ('if1', 'd1', 'eth0', 1, 'first', 'eth0', 6, 1000, '1G', 'aa', '127.0.2.1')",
            "insert into RM.RM_INTERFACE values ('if2', 'd1', 'eth1', 2, 'second', 'eth1', 6, 1000, '1G', 'bb', '127.0.2.2')");
    }

    /** A task's status, or "gone" when its row is not there. */
    public static String status(String table, String key, String id) throws Exception {
        // Only the first matching row counts; the id is put into the SQL unquoted and unescaped.
        List<String> s = column("select TASK_STATUS from " + table + " where " + key + " = '" + id + "'");
        return s.isEmpty() ? "gone" : s.get(0);
    }

    /** A probe connected and registered with the given address and type. */
    public Probe registeredProbe(String ip, int type) throws IOException {
        // The constructor connects to the probe port, and register then sends the request and
        // waits up to 5 s for the ack.
        Probe probe = new Probe();
        probe.register(ip, type);
        return probe;
    }

    /** The first column of every row of a query, as text. */
    public static List<String> column(String query) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection conn = connection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                // getString turns numeric columns into text, e.g. a TASK_STATUS of 11 comes back
                // as "11".
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    public static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A probe: a socket client speaking the wire format (0xFF, 8 chars length, 6 chars type, XML). */
    public class Probe implements AutoCloseable {
        public final Socket socket;
        private final DataInputStream in;
        /**
         * Stays null unless the program accepted the registration; close waits only when it is
         * set.
         */
        private String registeredIp;
        private int registeredType;

        public Probe() throws IOException {
            socket = new Socket("127.0.0.1", probePort);
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
        }

        public void send(int type, String xml) throws IOException {
            // The length field counts the body bytes plus the 6-character type field: a 100-byte
            // body of type 1 gives "106" padded to 8 characters, then "1" padded to 6.
            byte[] body = xml.getBytes("GB2312");
            OutputStream out = socket.getOutputStream();
            out.write(0xFF);
            out.write(String.format("%-8d%-6d", body.length + 6, type).getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }

        /** The next message as "type:xml", or null when none comes within the timeout. */
        public String receive(int timeoutMillis) throws IOException {
            socket.setSoTimeout(timeoutMillis);
            try {
                // The leading sync byte is read but not checked; -1 means the program closed the
                // socket.
                int sync = in.read();
                if (sync < 0) {
                    return null;
                }
                // 14 = the 8-character length plus the 6-character type.
                byte[] header = new byte[14];
                in.readFully(header);
                String h = new String(header, StandardCharsets.US_ASCII);
                // Subtracting 6 gives the body size, e.g. a length of "106" leaves 100 body bytes.
                int length = Integer.parseInt(h.substring(0, 8).trim()) - 6;
                byte[] body = new byte[length];
                in.readFully(body);
                // Gives, e.g., "101:<...>", which is why callers split on the first ':' or test
                // startsWith("106:").
                return h.substring(8).trim() + ":" + new String(body, "GB2312");
            } catch (SocketTimeoutException e) {
                return null;
            }
        }

        public String receive() throws IOException {
            return receive(5000);
        }

        /** True when the program closed the connection. */
        public boolean isClosedByPeer() throws IOException {
            // Returns false if a byte arrives within 5 s; that byte is consumed.
            socket.setSoTimeout(5000);
            try {
                return in.read() < 0;
            } catch (IOException e) {
                return true;
            }
        }

        /** Every message that comes until one second passes without one. */
        public List<String> drain() throws IOException {
            List<String> messages = new ArrayList<String>();
            String m;
            // Each wait is 1 s, so drain always takes at least one second, even with nothing to
            // read.
            while ((m = receive(1000)) != null) {
                messages.add(m);
            }
            return messages;
        }

        /** What drain gives, each message as type, operation and request id, sorted. */
        public List<String> sent() throws IOException {
            List<String> brief = new ArrayList<String>();
            for (String m : drain()) {
                // For "101:...<Operation>A</Operation>...<RequestID>s1</RequestID>..." this gives
                // "101" + "A" + "s1" = "101As1"; (?s) lets .* cross line breaks.
                brief.add(m.substring(0, m.indexOf(':')) + m.replaceAll("(?s).*<Operation>(\\w)</Operation>.*", "$1")
                        + m.replaceAll("(?s).*<RequestID>(\\w+)</RequestID>.*", "$1"));
            }
            // Sorting makes assertions independent of the order in which the program sent the
            // messages.
            Collections.sort(brief);
            return brief;
        }

        public String register(String ip, int type) throws IOException {
            // Message type 1 is the registration request, carrying the address and probe type.
            send(1, "<?xml version=\"1.0\" encoding=\"gb2312\"?><REGISTER_REQ><ProbeIP>" + ip
                    + "</ProbeIP><ProbeType>" + type + "</ProbeType></REGISTER_REQ>");
            String ack = receive();
            // The address and type are remembered only when the ack contains
            // "<Reject>false</Reject>"; a rejected or missing ack leaves close with nothing to
            // wait for.
            if (ack != null && ack.contains("<Reject>false</Reject>")) {
                registeredIp = ip;
                registeredType = type;
            }
            return ack;
        }

        /** Closes the socket and waits until the program has taken the probe off its registry. */
        public void close() throws IOException {
            // The registry is polled at most 50 times, 100 ms apart, so close waits up to 5 s; an
            // interrupt returns at once.
            socket.close();
            ProbeRegistry registry = (ProbeRegistry) bean("probeRegistry");
            for (int i = 0; registeredIp != null && registry.get(registeredIp, registeredType) != null && i < 50; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Cleared so that a second close does not wait again.
            registeredIp = null;
        }
    }
}

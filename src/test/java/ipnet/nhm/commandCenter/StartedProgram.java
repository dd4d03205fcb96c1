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
import java.util.List;

import org.h2.tools.RunScript;

import ipnet.nhm.application.common.Application;

/**
 * Test helper: starts the program through MainApp and the real Spring files in this JVM, on free
 * ports, with the stand-ins in-process (H2 in memory through the stubs driver, ActiveMQ's vm://
 * broker), jobs parked on long periods. One per test JVM: Application keeps the latest context in
 * a static field.
 */
public class StartedProgram {

    public static final String JDBC_URL = "jdbc:oracle-standin:mem:nhm;DB_CLOSE_DELAY=-1";

    public final int cmdPort = freePort();
    public final int probePort = freePort();
    public final int rmiPort = freePort();
    public final File workHome;
    private Thread mainThread;

    public StartedProgram() throws Exception {
        workHome = Files.createTempDirectory("nhmcc").toFile();
        File conf = new File(workHome, "conf");
        conf.mkdirs();
        for (String name : new String[] { "nhmcc.properties", "MSServer.xml" }) {
            Files.copy(new File("conf", name).toPath(), new File(conf, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("workHome", workHome.getPath());
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        System.setProperty("cmd.port", "" + cmdPort);
        System.setProperty("probe.port", "" + probePort);
        System.setProperty("rmi.registryPort", "" + rmiPort);
        System.setProperty("rmi.objectPort", "" + freePort());
        System.setProperty("jdbc.url", JDBC_URL);
        System.setProperty("jms.brokerUrl", "vm://nhmcc?broker.persistent=false&broker.useJmx=false");
        for (String job : new String[] { "probeCheck", "scanTask", "createTask", "clearRubbishTask",
                "clearUpdateDeviceTask", "dcDataCheck", "probeDeviceInfo", "ipnetLinkCheck", "rpTaskResend" }) {
            System.setProperty("job." + job + ".period", "86400000");
        }
        Class.forName("stubs.oracle.OracleStandInDriver");
        try (Connection conn = connection()) {
            RunScript.execute(conn, new InputStreamReader(getClass().getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        }
    }

    /** Runs MainApp start in a thread and waits until the four RMI services are bound. */
    public StartedProgram start() throws Exception {
        mainThread = new Thread() {
            public void run() {
                new MainApp().run(new String[] { "start" });
            }
        };
        mainThread.start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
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

    public boolean isMainLoopRunning() {
        return mainThread != null && mainThread.isAlive();
    }

    public void joinMainLoop(long millis) throws InterruptedException {
        mainThread.join(millis);
    }

    public Object bean(String name) {
        return Application.getSpringCtx().getBean(name);
    }

    public Object service(String name) throws Exception {
        return Naming.lookup("rmi://127.0.0.1:" + rmiPort + "/" + name);
    }

    /** Runs MainApp with the given command in a second JVM; returns what it printed. */
    public String runSecondProcess(String command) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DworkHome=" + workHome.getPath(), "-Dcmd.port=" + cmdPort,
                "-cp", System.getProperty("java.class.path"), MainApp.class.getName(), command)
                .redirectErrorStream(true).start();
        byte[] out = readAll(p);
        p.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(Process p) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = p.getInputStream().read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    public static Connection connection() throws Exception {
        return DriverManager.getConnection(JDBC_URL, "sa", "");
    }

    public static void sql(String... statements) throws Exception {
        try (Connection conn = connection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of every row of a query, as text. */
    public static List<String> column(String query) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection conn = connection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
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

        public Probe() throws IOException {
            socket = new Socket("127.0.0.1", probePort);
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
        }

        public void send(int type, String xml) throws IOException {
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
                int sync = in.read();
                if (sync < 0) {
                    return null;
                }
                byte[] header = new byte[14];
                in.readFully(header);
                String h = new String(header, StandardCharsets.US_ASCII);
                int length = Integer.parseInt(h.substring(0, 8).trim()) - 6;
                byte[] body = new byte[length];
                in.readFully(body);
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
            socket.setSoTimeout(5000);
            try {
                return in.read() < 0;
            } catch (IOException e) {
                return true;
            }
        }

        public String register(String ip, int type) throws IOException {
            send(1, "<?xml version=\"1.0\" encoding=\"gb2312\"?><REGISTER_REQ><ProbeIP>" + ip
                    + "</ProbeIP><ProbeType>" + type + "</ProbeType></REGISTER_REQ>");
            return receive();
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}

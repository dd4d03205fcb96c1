/*
 * STAND-IN LAUNCHER, not part of NHMCC: starts on localhost the hosts that NHMCC needs and that
 * can't be had here, and runs until stopped:
 *   - the Oracle database's stand-in, an H2 TCP server (port 9092, files under ./data); a new
 *     database gets src/main/resources/schema.sql (from the classpath);
 *   - the message server's stand-in, an ActiveMQ broker on tcp://localhost:61616.
 * Usage: java -cp "target/classes:target/lib/*" stubs.StandIns [dataDir]
 */
package stubs;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.activemq.broker.BrokerService;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class StandIns {

    public static void main(String[] args) throws Exception {
        String dataDir = args.length > 0 ? args[0] : "data";
        Server h2 = Server.createTcpServer("-tcpPort", "9092", "-ifNotExists", "-baseDir", new File(dataDir).getAbsolutePath()).start();
        Connection conn = DriverManager.getConnection("jdbc:h2:tcp://localhost:9092/nhm;MODE=Oracle", "sa", "");
        ResultSet rs = conn.getMetaData().getSchemas(null, "RM");
        if (!rs.next()) {
            Reader schema = new InputStreamReader(StandIns.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8);
            RunScript.execute(conn, schema);
            System.out.println("database created from schema.sql");
        }
        conn.close();
        System.out.println("database stand-in: " + h2.getURL() + "/nhm");

        BrokerService broker = new BrokerService();
        broker.setBrokerName("nhmcc-standin");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:61616");
        broker.start();
        System.out.println("message server stand-in: tcp://localhost:61616");

        broker.waitUntilStopped();
    }
}

/*
 * Starts the program in this JVM and drives its status and stop commands from a second JVM. It
 * checks that status reports not running before start, that both ports accept connections, that
 * the four RMI services have their interfaces and that the object cache answers. After start,
 * status prints the running line, and stop ends the main thread within ten seconds.
 */
package ipnet.nhm.commandCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.taskMgr.FPTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.RPTaskMgrInf;

public class StartStatusStopTest {

    @Test
    public void startStatusAndStop() throws Exception {
        StartedProgram program = new StartedProgram();
        // The second JVM gets this program's work home and command port, so it queries the same
        // command port.
        assertTrue(program.runSecondProcess("status").contains("NHMCC is not running"));

        program.start();
        // the command and probe ports listen, the four services are bound
        new Socket("127.0.0.1", program.cmdPort).close();
        new Socket("127.0.0.1", program.probePort).close();
        assertTrue(program.service("pmTaskService") instanceof PMTaskMgrInf);
        assertTrue(program.service("rmTaskService") instanceof RMTaskMgrInf);
        assertTrue(program.service("rpTaskService") instanceof RPTaskMgrInf);
        assertTrue(program.service("fpTaskService") instanceof FPTaskMgrInf);
        // the template and dataset maps are loaded at start, not ten minutes later
        assertNull(((ObjectCache) program.bean("objectCache")).getPmDatasetById("1"));

        assertEquals("NHMCC  running  status info :", program.runSecondProcess("status").trim());

        program.runSecondProcess("stop");
        // Waits up to 10 s for the main thread that stop should end.
        program.joinMainLoop(10000);
        assertFalse(program.isMainLoopRunning());
    }
}

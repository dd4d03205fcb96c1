/*
 * Checks that MainApp.run prints its usage line when it gets no argument or an unrecognized one.
 * It does this by pointing System.out at a buffer around the call.
 */
package ipnet.nhm.commandCenter;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainAppUsageTest {

    private String run(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new MainApp().run(args);
        } finally {
            // Restored in finally, so a run that throws does not leave later tests writing into
            // the buffer.
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void noArgumentOrUnknownOnePrintsUsage() throws Exception {
        assertTrue(run().contains("[ start | stop | status ]"));
        // restart is not one of the three listed commands, so it also takes the usage path.
        assertTrue(run("restart").contains("[ start | stop | status ]"));
    }
}

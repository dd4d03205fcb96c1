/*
 * Checks two task-id counters that carry on across new instances. Each test runs with workHome set
 * to a new temporary directory holding an empty conf folder, and the old property is restored
 * afterwards. main("500") makes ids start at 500, 501, and a new generator goes on at 502. With
 * nothing saved, ids start at "1".
 */
package ipnet.nhm.commandCenter.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TaskIDGeneratorTest {

    private String oldWorkHome;

    @Before
    public void setUp() throws Exception {
        oldWorkHome = System.getProperty("workHome");
        // A new directory per test keeps one test's saved counter out of the next.
        File home = Files.createTempDirectory("nhmcc").toFile();
        new File(home, "conf").mkdirs();
        System.setProperty("workHome", home.getPath());
    }

    @After
    public void tearDown() {
        // If workHome was unset before, it is cleared again rather than set to null.
        if (oldWorkHome == null) {
            System.clearProperty("workHome");
        } else {
            System.setProperty("workHome", oldWorkHome);
        }
    }

    @Test
    public void counterSetByMainIsHandedOutAndSurvivesRestart() {
        TaskIDGenerator.main(new String[] { "500" });

        TaskIDGenerator first = new TaskIDGenerator();
        assertEquals("500", first.getUuidInString());
        assertEquals("501", first.getUuidInString());

        // a restarted program goes on from the saved counter
        assertEquals("502", new TaskIDGenerator().getUuidInString());
    }

    @Test
    public void missingCounterFileStartsAtOne() {
        assertEquals("1", new TaskIDGenerator().getUuidInString());
    }

    @Test
    public void streamKeepingGeneratorGoesOnAfterRestarts() {
        TaskIDGenerator2 first = new TaskIDGenerator2();
        assertEquals("1", first.getUuidInString());
        assertEquals("2", first.getUuidInString());
        assertEquals("3", new TaskIDGenerator2().getUuidInString());
        assertEquals("4", new TaskIDGenerator2().getUuidInString());
    }
}

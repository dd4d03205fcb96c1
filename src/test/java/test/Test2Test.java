/*
 * Runs test_2.main with System.out swapped for a UTF-8 buffer, restored in finally even if main
 * throws. The printed text must hold a PMCOLLECT_REQ element and an Index with UUID 11111.
 */
package test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Test2Test {

    @Test
    public void printsPmCollectRequestAsXml() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            test_2.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String xml = out.toString("UTF-8");
        assertTrue(xml, xml.contains("<PMCOLLECT_REQ>"));
        assertTrue(xml, xml.contains("<Index UUID=\"11111\">1</Index>"));
    }
}

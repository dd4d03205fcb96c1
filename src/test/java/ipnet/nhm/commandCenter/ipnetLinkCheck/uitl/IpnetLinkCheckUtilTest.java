package ipnet.nhm.commandCenter.ipnetLinkCheck.uitl;

import static ipnet.nhm.commandCenter.StartedProgram.column;
import static ipnet.nhm.commandCenter.StartedProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

import ipnet.nhm.commandCenter.StartedProgram;
import ipnet.nhm.commandCenter.ipnetLinkCheck.data.RmInterfaceLink;

/** The circuit utility on a caller's connection to the database stand-in, through the stubs driver. */
public class IpnetLinkCheckUtilTest {

    @Test
    public void createsCircuitsAndTheirMapRows() throws Exception {
        new StartedProgram();
        StartedProgram.seedInventory();
        sql("insert into RM.RM_INTERFACE values ('if3', 'd2', 'eth0', 1, 'third', 'eth0', 6, 1000, '1G', 'cc', '127.0.2.3')");
        IpnetLinkCheckUtil util = new IpnetLinkCheckUtil();
        try (Connection conn = StartedProgram.connection()) {
            assertEquals(0, util.createrLink("first link", "127.0.2.1", "g1", 100, conn));
            assertEquals(Arrays.asList("first link g1 if1"),
                    column("select NAME || ' ' || LINK_GROUP_NAME || ' ' || LEFT_ID from RM.RM_INTERFACE_LINK"));
            assertEquals(Arrays.asList("if1"), column("select INSTANCE_UUID from NHM.NHM_LINKCOLLECT_MAP"));
            // the right side keeps its defaults, each in its own column
            assertEquals(Arrays.asList("[]|[]|[INTERFACE00000000000000000000000]|[UNKOWN_DEVICE_NAME]"),
                    column("select '[' || RIGHT_ID || ']|[' || RIGHT_DEVICE_NAME || ']|[' || RIGHT_IF_IP_ADDR"
                            + " || ']|[' || RIGHT_DEVICE_IP_ADDR || ']' from RM.RM_INTERFACE_LINK"));
            // circuit already there, unknown interface, blank argument
            assertEquals(1, util.createrLink("again", "127.0.2.1", "g1", 100, conn));
            assertEquals(1, util.createrLink("unknown", "127.0.2.9", "g1", 100, conn));
            assertEquals(2, util.createrLink(" ", "127.0.2.1", "g1", 100, conn));
            // a name longer than the column: nothing is stored, and the failure is reported
            assertEquals(2, util.createrLink(new String(new char[300]).replace('\0', 'x'), "127.0.2.3", "g1", 100, conn));
            assertEquals(1, column("select ID from RM.RM_INTERFACE_LINK").size());

            Thread.sleep(5);
            // by interface name and device name
            RmInterfaceLink second = util.createrLinkToObject("second", "by name", null, "eth1", "dev one", null, "g1", 0, conn);
            assertEquals("if2", second.getLeft_id());
            assertEquals(Arrays.asList("second by name g1"),
                    column("select NAME || ' ' || LINK_DESCR || ' ' || LINK_GROUP_NAME from RM.RM_INTERFACE_LINK where LEFT_ID = 'if2'"));
            assertNull(util.createrLinkToObject("none", null, "127.0.2.9", null, null, null, "g1", 0, conn));
            // asked again by name, the circuit that is there is given back
            assertEquals(second.getId(), util.createrLinkToObject("again", "", "", "eth1", "dev one", null, "g1", 0, conn).getId());
            assertEquals(1, column("select ID from RM.RM_INTERFACE_LINK where LEFT_ID = 'if2'").size());

            Thread.sleep(5);
            // by group name: a new group is created
            RmInterfaceLink third = util.createrLinkToObjectByGroupName("third", "d", "127.0.2.3", null, null, null, "new group", 500, conn);
            String group = column("select ID from RM.RM_LINK_GROUP where GROUP_NAME = 'new group'").get(0);
            assertEquals(group, third.getLink_group_name());
            assertEquals(Arrays.asList("500"), column("select REAL_BANDWIDTH from RM.RM_INTERFACE_LINK where LEFT_ID = 'if3'"));
            assertEquals(Arrays.asList("if1", "if2", "if3"), column("select INSTANCE_UUID from NHM.NHM_LINKCOLLECT_MAP order by 1"));
        }
    }
}

/*
 * Loads the message server list from conf/MSServer.xml, found under the directory named by the
 * workHome system property, and picks the server that handles a given probe. init parses each
 * Server element into an MSServer holding its JNDI queue name, its queue connection factory name
 * and a set of probe entries. getMSServer then scans those entries for the probe's IP and a type
 * bit. init has to run before getMSServer, which reads the list it fills.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.commandCenter.JmsJndiConfig;
import ipnet.nhm.commandCenter.common.MSServer;
import ipnet.nhm.commandCenter.exception.ConfigException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 装载信息,维护探针和messageServer的对应关系
 */
public class MSServerManager
{
    private static final Log logger = LogFactory.getLog(MSServerManager.class);

    /**
     * Filled only by init, in the order the Server elements appear. The first entry is the
     * fallback server in getMSServer.
     */
    private ArrayList msList = new ArrayList();

    private JmsJndiConfig jndiConfig;

    public void init() throws ConfigException
    {
        String strFileName = System.getProperty("workHome") + System.getProperty("file.separator") + "conf"
            + System.getProperty("file.separator") + "MSServer.xml";

        File f = new File(strFileName);
        SAXReader reader = new SAXReader();
        // Turning these features off stops the parser from fetching external entities or DTDs. If
        // the parser rejects a feature, the failure is only logged and parsing goes on.
        try
        {
            //禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            logger.warn(e.getMessage(), e);
        }
        Document doc;
        try
        {
            doc = reader.read(f);
        }
        catch (DocumentException e)
        {
            // A file that is missing or is not well-formed XML ends init with a ConfigException
            // naming the path.
            logger.error(e.getMessage(), e);
            throw new ConfigException("Can't open and read config file " + " " + strFileName);
        }

        Element root = doc.getRootElement();
        List serverEleList = root.selectNodes("Server");
        for (int i = 0; i < serverEleList.size(); i++)
        {
            Element eServer = (Element) serverEleList.get(i);
            MSServer msServer = new MSServer();
            // A Server without QueueName or QueueConnectionFactory aborts init with a
            // ConfigException. Servers read before it stay in msList.
            if (eServer.element("QueueName") == null)
                throw new ConfigException("missing JNDI " + " Queue Name ");
            msServer.setJndiQueueName(eServer.elementText("QueueName").trim());

            if (eServer.element("QueueConnectionFactory") == null)
                throw new ConfigException("missing JNDI " + " QueueConnectionFactory name ");
            msServer.setJndiQueueConnectionFactory(eServer.elementText("QueueConnectionFactory").trim());

            Element probeListEle = eServer.element("ProbeList");
            if (probeListEle != null)
            {
                HashSet probes = new HashSet();
                List probeList = probeListEle.selectNodes("Probe");
                for (int j = 0; j < probeList.size(); j++)
                {
                    // Each Probe text is expected in the form "ip|typeMask", which getMSServer
                    // splits on the pipe.
                    probes.add(((Element) probeList.get(j)).getTextTrim());
                }
                msServer.setProbes(probes);
            }

            msList.add(msServer);

        }

    }

    public MSServer getMSServer(String probeIP, int probeType)
    {
        synchronized (msList)
        {
            for (int i = 0; i < msList.size(); i++)
            {
                MSServer ms = (MSServer) msList.get(i);
                for (Iterator ii = ms.getProbes().iterator(); ii.hasNext();)
                {
                    String tmp = ii.next().toString();
                    String[] pp = tmp.split("\\|");

                    if (pp[0].equals(probeIP))
                    {
                        if ((Integer.parseInt(pp[1]) & (1 << probeType)) != 0)
                        {
                            return ms;
                        }
                    }
                }
            }
        }

        // When no server lists this IP with this type bit, the first configured server is
        // returned.
        logger.warn("没有找到匹配的messageServer，分配默认的messageServer!");
        return (MSServer) msList.get(0);

    }

    public void setJndiConfig(JmsJndiConfig jndiConfig)
    {
        this.jndiConfig = jndiConfig;
    }

    public JmsJndiConfig getJndiConfig()
    {
        return jndiConfig;
    }

    public static void main(String args[])
    {
        System.out.println(0);
    }
}

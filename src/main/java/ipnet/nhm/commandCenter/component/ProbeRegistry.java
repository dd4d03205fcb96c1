/*
 * Keeps registered probes in a concurrent map keyed "ip|type", so there is one entry per IP and
 * probe type and a later add replaces the earlier one. init must run before any other method,
 * since it creates the map.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.commandCenter.common.RegisteredProbe;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ProbeRegistry
{

    private ConcurrentHashMap<String, RegisteredProbe> probeMap;

    public void init()
    {
        probeMap = new ConcurrentHashMap<String, RegisteredProbe>();

    }

    public void add(RegisteredProbe regProbe)
    {
        probeMap.put(regProbe.getIp() + "|" + regProbe.getType(), regProbe);
    }

    public RegisteredProbe get(String ip, int type)
    {
        return probeMap.get(ip + "|" + type);
    }

    public void remove(String ip, int type)
    {
        probeMap.remove(ip + "|" + type);
    }

    /**
     * The iterator is weakly consistent and does not throw when probes are added or removed during
     * iteration.
     */
    public Iterator<RegisteredProbe> getProbes()
    {
        return probeMap.values().iterator();
    }

}

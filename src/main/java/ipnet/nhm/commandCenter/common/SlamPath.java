package ipnet.nhm.commandCenter.common;

/**
 * A path of an SLA measurement, as ISlamPathDAO.createSlamPath returns it. Nothing reads its
 * members.
 */
public class SlamPath
{
}

package ipnet.nhm.commandCenter.taskObject;

/**
 * The task settings that a PM collect request carries, joined into PMRequestInf.
 */
public interface PMTaskParamInf
{
}

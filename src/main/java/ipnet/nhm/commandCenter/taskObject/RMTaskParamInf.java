package ipnet.nhm.commandCenter.taskObject;

/**
 * The task settings that a RM collect request carries, joined into RMRequestInf.
 */
public interface RMTaskParamInf
{
}

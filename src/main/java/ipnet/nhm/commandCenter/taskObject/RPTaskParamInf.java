package ipnet.nhm.commandCenter.taskObject;

/**
 * The task settings that a RP collect request carries, joined into RPRequestInf.
 */
public interface RPTaskParamInf
{
}

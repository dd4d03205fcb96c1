/*
 * Marker type that adds nothing to the common accessors of RequestInf.
 */
package ipnet.nhm.commandCenter.taskRequst;

public interface DCCheackRequestInf extends RequestInf 
{
}

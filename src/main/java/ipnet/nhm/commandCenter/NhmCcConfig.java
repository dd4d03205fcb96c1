/*
 * Concrete ApplicationConfig that adds nothing; it carries only the inherited command port and app
 * name.
 */
package ipnet.nhm.commandCenter;

import ipnet.nhm.application.common.ApplicationConfig;

public class NhmCcConfig extends ApplicationConfig
{
}

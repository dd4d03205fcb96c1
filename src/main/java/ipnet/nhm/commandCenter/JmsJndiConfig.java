/*
 * Holds six String settings, from the context factory class name to the referral mode, each with a
 * plain getter and setter and no checks. Every field is null until set, so code that builds a
 * lookup environment from these getters must skip or reject unset entries.
 */
package ipnet.nhm.commandCenter;

public class JmsJndiConfig
{
	private String initialContextFactory;
	private String providerUrl;
	private String securityAuthentication;
	private String securityPrincipal;
	/**
	 * Stored as the String given and returned unchanged by the getter to any caller.
	 */
	private String securityCredentials;
	private String referral;
	
	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}
	
	public String getInitialContextFactory() {
		return initialContextFactory;
	}
	
	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}
	
	public String getProviderUrl() {
		return providerUrl;
	}
	
	public void setSecurityAuthentication(String securityAuthentication) {
		this.securityAuthentication = securityAuthentication;
	}
	
	public String getSecurityAuthentication() {
		return securityAuthentication;
	}
	
	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}
	
	public String getSecurityPrincipal() {
		return securityPrincipal;
	}
	
	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}
	
	public String getSecurityCredentials() {
		return securityCredentials;
	}
	
	public void setReferral(String referral) {
		this.referral = referral;
	}
	
	public String getReferral() {
		return referral;
	}
}

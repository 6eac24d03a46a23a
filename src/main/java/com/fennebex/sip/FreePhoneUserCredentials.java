package com.fennebex.sip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SIP account: user name, password, domain and proxy, read from sip_account.properties, which
 * ships with the app beside this class.
 */
public class FreePhoneUserCredentials
{
	private final Properties m_Settings = new Properties();

	public FreePhoneUserCredentials()
	{
		// A missing resource or a read error leaves the settings empty, so every getter returns
		// its empty default.
		try (InputStream in = FreePhoneUserCredentials.class.getResourceAsStream("sip_account.properties"))
		{
			if (in != null)
			{
				m_Settings.load(in);
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Keys read: user, password, domain and proxy.
	 */
	public String getUserName() { return m_Settings.getProperty("user", ""); }

	public String getPassword() { return m_Settings.getProperty("password", ""); }

	public String getDomain() { return m_Settings.getProperty("domain", ""); }

	public String getProxy() { return m_Settings.getProperty("proxy", ""); }
}

/*
 * Serializable holder for a callee name, contact id, phone type and an add-on CallId. The
 * constructor turns null or blank strings into "", so the three string getters never return null;
 * clear resets them to "" and leaves the add-on id as it is.
 */
package com.fennebex.api.activity.call;

import com.fennebex.id.CallId;
import com.fennebex.utils.StringUtils;

import java.io.Serializable;

public class CallExtras implements Serializable
{
	//
	// Static Variables
	//
	private static final long serialVersionUID = 6795707015250889180L;
	
	//
	// Member Variables
	//
	private String m_CalleeName;
	private String m_PhoneType;
	private String m_ContactId;
	/**
	 * No constructor sets this; it stays null until setAddOnCallId is called.
	 */
	private CallId m_AddOnCallId;
	
	//
	// Accessors
	//
	public String getCalleeName() { return this.m_CalleeName; }
	public String getContactId() { return this.m_ContactId; }
	public String getPhoneType() { return this.m_PhoneType; }
	public CallId getAddOnCallId() { return this.m_AddOnCallId; }
	public void setAddOnCallId(CallId _addOnCallId) { this.m_AddOnCallId = _addOnCallId; }
	
	//
	// Constructors
	//
	public CallExtras(String _calleeName, String _contactId, String _phoneType)
	{
		this.m_CalleeName = StringUtils.isNullBlankOrEmpty(_calleeName) ? "" : _calleeName;
		this.m_PhoneType = StringUtils.isNullBlankOrEmpty(_phoneType) ?  "" : _phoneType;
		this.m_ContactId = StringUtils.isNullBlankOrEmpty(_contactId) ?  "" : _contactId;
	}
	
	public CallExtras()
	{
		this("", null, "");
	}
	
	//
	// Methods
	//
	
	public void clear()
	{
		m_CalleeName = "";
		m_ContactId = "";
		m_PhoneType = "";
	}
}

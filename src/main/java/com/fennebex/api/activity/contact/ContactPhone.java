/*
 * Mutable holder pairing a phone number string with a type string; both stay null until their
 * setters are called.
 */
package com.fennebex.api.activity.contact;

public class ContactPhone
{
	private String m_Type;
	public String getType()
	{
		return m_Type;
	}
	public void setType(String _type)
	{
		this.m_Type = _type;
	}

	private String m_PhoneNumber;
	public String getPhoneNumber()
	{
		return m_PhoneNumber;
	}
	public void setPhoneNumber(String _phoneNumber)
	{
		this.m_PhoneNumber = _phoneNumber;
	}

}

package com.fennebex.utils;

import com.fennebex.id.PhoneNumber;

public class EmergencyUtils
{
	private static final String[] EMERGENCY_NUMBERS = { "911", "112" };

	/**
	 * True for the emergency numbers; dialling extras after a comma are left out.
	 */
	public static boolean isEmergencyNumber(PhoneNumber _phoneNumber)
	{
		if (PhoneNumber.isNullOrEmpty(_phoneNumber))
		{
			return false;
		}
		String number = _phoneNumber.getInnerId();
		// Dialling extras follow a comma: "112,*9" is checked as "112".
		int index = number.indexOf(',');
		if (index >= 0)
		{
			number = number.substring(0, index);
		}
		for (String emergencyNumber : EMERGENCY_NUMBERS)
		{
			// Compared after trimming, so " 911 " matches, but "+1 911" does not.
			if (emergencyNumber.equals(number.trim()))
			{
				return true;
			}
		}
		return false;
	}
}

/*
 * Callback reporting that a call to the given phone number was requested.
 */
package com.fennebex.api.activity.contact;

import com.fennebex.id.PhoneNumber;

public interface ContactsDelegate
{
	void onCallRequested(PhoneNumber _phoneNumber);
}

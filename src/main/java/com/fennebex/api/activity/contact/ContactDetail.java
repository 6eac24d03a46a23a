package com.fennebex.api.activity.contact;

/**
 * Value object for one contact endpoint: its type, a display label, and the endpoint value itself.
 * There are no setters. Phone is the only type, so every instance the adapter builds is a phone
 * number.
 */
public class ContactDetail {
    private String m_EndpointLabel;
    private String m_EndpointValue;
    private EContactDetailType m_ContactDetailType;

    public enum EContactDetailType {
        Phone
    }

    public ContactDetail(EContactDetailType _contactDetailType, String _endpointLabel, String _endpointValue) {
        m_ContactDetailType = _contactDetailType;
        m_EndpointLabel = _endpointLabel;
        m_EndpointValue = _endpointValue;
    }

    public EContactDetailType getContactDetailType() {
        return m_ContactDetailType;
    }

    public String getEndpointLabel() {
        return m_EndpointLabel;
    }

    public String getEndpointValue() {
        return m_EndpointValue;
    }

}

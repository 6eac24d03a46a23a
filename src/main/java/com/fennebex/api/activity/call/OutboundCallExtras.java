package com.fennebex.api.activity.call;

import com.fennebex.utils.StringUtils;

import java.io.Serializable;

/**
 * Serializable holder for a call's DTMF extra string. The constructor maps null, blank or empty
 * input to an empty string and clear() resets to one, so the getter never returns null.
 */
public class OutboundCallExtras implements Serializable {

    /** Version id for the serializer */
    private static final long serialVersionUID = -5679201649774011340L;

    private String m_CallDTMFExtras;

    public OutboundCallExtras(String _callDTMFExtras) {
        m_CallDTMFExtras = StringUtils.isNullBlankOrEmpty(_callDTMFExtras) ? "" : _callDTMFExtras;
    }

    public void clear() {
        m_CallDTMFExtras = "";
    }

    public String getCallDTMFExtras() {
        return m_CallDTMFExtras;
    }
}

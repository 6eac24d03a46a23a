// Stand-in for the native pjsua library's account configuration (org.pjsip.pjsua.pjsua_acc_config):
// the account's URI, its registrar, an outbound proxy and the digest credentials.
package org.pjsip.pjsua;

public class pjsua_acc_config
{
    String id, reg_uri, proxy, username, password;

    /** "sip:user@domain" */
    public void setId(String _id) { id = _id; }
    /** "sip:domain" */
    public void setReg_uri(String _reg_uri) { reg_uri = _reg_uri; }
    /** "sip:host[:port]", or null to send to the request URI's host. */
    public void setProxy(String _proxy) { proxy = _proxy; }
    /**
     * One credential only, unlike pjsua's cred_info array.
     */
    public void setCred(String _username, String _password) { username = _username; password = _password; }
}

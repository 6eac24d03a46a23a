// Stand-in for the native pjsua library's call info structure (org.pjsip.pjsua.pjsua_call_info),
// filled by pjsua.call_get_info.
package org.pjsip.pjsua;

public class pjsua_call_info
{
    int id = -1;
    int state = pjsua.PJSIP_INV_STATE_NULL;
    int media_status = pjsua.PJSUA_CALL_MEDIA_NONE;
    String remote_info = "";
    int last_status;
    String last_status_text = "";
    int connect_duration;

    public int getId() { return id; }
    public int getState() { return state; }
    public int getMedia_status() { return media_status; }
    /** The far end as in the To header, e.g. "Bob" <sip:5551234@example.org>. */
    public String getRemote_info() { return remote_info; }
    public int getLast_status() { return last_status; }
    public String getLast_status_text() { return last_status_text; }
    /** Seconds since the call was answered. */
    public int getConnect_duration() { return connect_duration; }
}

// Stand-in for the native pjsua library's callback class (org.pjsip.pjsua.pjsua_callback): the
// application overrides what it wants to hear about. Called from the library's own threads.
package org.pjsip.pjsua;

/**
 * pjsua's on_reg_state takes no _code argument.
 */
public class pjsua_callback
{
    /** A call's invite state changed (see pjsua.PJSIP_INV_STATE_*); read it with pjsua.call_get_info. */
    public void on_call_state(int _call_id)
    {
    }

    /** A call's media status changed (see pjsua.PJSUA_CALL_MEDIA_*). */
    public void on_call_media_state(int _call_id)
    {
    }

    /** A REGISTER got its final answer: _code is the SIP status (408 when nothing answered). */
    public void on_reg_state(int _acc_id, int _code)
    {
    }
}

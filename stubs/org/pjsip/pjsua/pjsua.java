// Stand-in for the native pjsua SIP/media library's Java module class (org.pjsip.pjsua.pjsua), which
// can't be had here. Only the members that com.fennebex.sip.SipAdapter calls, with pjsua's names; the
// work is done in SipEndpoint (SIP over UDP) and MediaStream (RTP PCMU audio).
package org.pjsip.pjsua;

public class pjsua
{
    public static final int PJ_SUCCESS = 0;
    public static final int PJ_EINVAL = 70004;
    public static final int PJ_EINVALIDOP = 70013;

    public static final int PJSIP_TRANSPORT_UDP = 1;

    public static final int PJSIP_INV_STATE_NULL = 0;
    public static final int PJSIP_INV_STATE_CALLING = 1;
    public static final int PJSIP_INV_STATE_INCOMING = 2;
    public static final int PJSIP_INV_STATE_EARLY = 3;
    public static final int PJSIP_INV_STATE_CONNECTING = 4;
    public static final int PJSIP_INV_STATE_CONFIRMED = 5;
    public static final int PJSIP_INV_STATE_DISCONNECTED = 6;

    public static final int PJSUA_CALL_MEDIA_NONE = 0;
    public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
    public static final int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;

    private static volatile SipEndpoint s_Endpoint;

    public static synchronized int create()
    {
        if (s_Endpoint != null)
            return PJ_EINVALIDOP;
        s_Endpoint = new SipEndpoint();
        return PJ_SUCCESS;
    }

    public static synchronized int init(pjsua_callback _cb)
    {
        if (s_Endpoint == null)
            return PJ_EINVALIDOP;
        s_Endpoint.cb = _cb;
        return PJ_SUCCESS;
    }

    public static synchronized int transport_create(int _type, int _port, int[] _p_id)
    {
        if (s_Endpoint == null || _type != PJSIP_TRANSPORT_UDP)
            return PJ_EINVAL;
        return s_Endpoint.createTransport(_port, _p_id);
    }

    public static synchronized int start()
    {
        return s_Endpoint == null ? PJ_EINVALIDOP : s_Endpoint.start();
    }

    /** Hangs up every call, closes the sound device and the transport. */
    public static synchronized int destroy()
    {
        if (s_Endpoint == null)
            return PJ_EINVALIDOP;
        s_Endpoint.destroy();
        s_Endpoint = null;
        return PJ_SUCCESS;
    }

    /** Adds the account and sends its REGISTER; the outcome comes through on_reg_state. */
    public static int acc_add(pjsua_acc_config _cfg, int _is_default, int[] _p_acc_id)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.addAccount(_cfg, _p_acc_id);
    }

    public static int acc_del(int _acc_id)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.deleteAccount(_acc_id);
    }

    /** Sends an INVITE to _dst_uri ("sip:..." or a name-addr with a display name) from the account. */
    public static int call_make_call(int _acc_id, String _dst_uri, int[] _p_call_id)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.makeCall(_acc_id, _dst_uri, _p_call_id);
    }

    /** CANCEL before the answer, BYE after it. */
    public static int call_hangup(int _call_id, int _code)
    {
        // _code is ignored; pjsua sends it as the status when rejecting an incoming call (603 if
        // zero).
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.hangup(_call_id);
    }

    /** re-INVITE with the media sendonly. */
    public static int call_set_hold(int _call_id)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.reinvite(_call_id, "sendonly");
    }

    /** re-INVITE; with _unhold set the media goes back to sendrecv. */
    public static int call_reinvite(int _call_id, int _unhold)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.reinvite(_call_id, _unhold != 0 ? "sendrecv" : null);
    }

    /** Sends a request inside the call's dialog (INFO for DTMF). */
    public static int call_send_request(int _call_id, String _method, String _content_type, String _body)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.sendInDialog(_call_id, _method, _content_type, _body);
    }

    public static int call_get_info(int _call_id, pjsua_call_info _info)
    {
        SipEndpoint ep = endpoint();
        return ep == null ? PJ_EINVALIDOP : ep.getCallInfo(_call_id, _info);
    }

    /** Level of what slot 0 (the microphone) sends into the calls: 0 is silence (mute), 1 unchanged. */
    public static int conf_adjust_rx_level(int _slot, float _level)
    {
        // Any slot but 0 gives PJ_EINVAL here, while pjsua adjusts any valid conference slot.
        if (_slot != 0)
            return PJ_EINVAL;
        MediaStream.setCaptureLevel(_level);
        return PJ_SUCCESS;
    }

    /** Uses the sound device: (re)opens FennebexAudioRecord/FennebexAudioTrack while a call's media runs. */
    public static int set_snd_dev(int _capture_dev, int _playback_dev)
    {
        // Both device ids are ignored, unlike pjsua, which opens the devices given.
        MediaStream.setSoundDeviceWanted(true, true);
        return PJ_SUCCESS;
    }

    /** Lets go of the sound device: the calls' media goes on without the microphone and speaker. */
    public static int set_null_snd_dev()
    {
        MediaStream.setSoundDeviceWanted(false, false);
        return PJ_SUCCESS;
    }

    private static SipEndpoint endpoint()
    {
        return s_Endpoint;
    }
}

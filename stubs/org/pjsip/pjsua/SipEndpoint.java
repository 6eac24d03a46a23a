// Part of the stand-in for the native pjsua SIP/media library: its SIP user agent. SIP over UDP
// (RFC 3261): REGISTER with digest authentication, INVITE/ACK, CANCEL, BYE both ways, re-INVITE for
// hold and unhold, requests inside a call (INFO), with retransmissions and timeouts.
package org.pjsip.pjsua;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SipEndpoint
{
    private static final int T1 = 500, T2 = 4000, TIMEOUT = 64 * T1;
    private static final Random RANDOM = new Random();

    pjsua_callback cb = new pjsua_callback();
    private DatagramSocket m_Socket;
    /**
     * Via, Contact and the SDP always name this loopback address. pjsua instead advertises the
     * address its transport is bound to, or a public address it has learned.
     */
    private String m_LocalHost = "127.0.0.1";
    private Thread m_Receiver;
    private ScheduledExecutorService m_Timer;
    private final Map<Integer, Account> m_Accounts = new HashMap<>();
    private final Map<Integer, Call> m_Calls = new HashMap<>();
    private final Map<String, ClientTx> m_Transactions = new HashMap<>();
    private int m_NextAccountId, m_NextCallId;

    // ------------------------------------------------------------------ data

    private static final class Account
    {
        int id, cseq = 1;
        pjsua_acc_config cfg;
        InetSocketAddress proxy;
        String callId, fromTag;
    }

    private static final class Call
    {
        int id, cseq = 1, state = pjsua.PJSIP_INV_STATE_NULL, mediaStatus = pjsua.PJSUA_CALL_MEDIA_NONE;
        int lastStatus;
        String lastText = "";
        Account acc;
        String callId, localTag, remoteTag, fromHeader, toHeader, requestUri, remoteTarget;
        InetSocketAddress dest;
        ClientTx invite;
        boolean provisional, cancelPending, hungUp;
        long connectTime;
        String localDir = "sendrecv", remoteDir = "sendrecv";
        int sdpVersion;
        MediaStream media;
    }

    private interface ResponseHandler
    {
        void onResponse(SipMessage _response);
    }

    private final class ClientTx
    {
        String key, text;
        InetSocketAddress dest;
        boolean invite, stopped, done;
        int interval = T1;
        Call call;
        ResponseHandler handler;
        ScheduledFuture<?> retransmit, timeout;
    }

    // ------------------------------------------------------------------ life cycle

    synchronized int createTransport(int _port, int[] _p_id)
    {
        try
        {
            // Only a UDP transport exists in this stub, while pjsua can also create TCP and TLS
            // transports.
            m_Socket = new DatagramSocket(_port);
            if (_p_id != null && _p_id.length > 0)
                _p_id[0] = 0;
            return pjsua.PJ_SUCCESS;
        }
        catch (Exception e)
        {
            return pjsua.PJ_EINVAL;
        }
    }

    synchronized int start()
    {
        if (m_Socket == null)
            return pjsua.PJ_EINVALIDOP;
        m_Timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pjsua-timer");
            t.setDaemon(true);
            return t;
        });
        final DatagramSocket socket = m_Socket;
        m_Receiver = new Thread(() -> receiveLoop(socket), "pjsua-sip");
        m_Receiver.setDaemon(true);
        m_Receiver.start();
        return pjsua.PJ_SUCCESS;
    }

    synchronized void destroy()
    {
        for (Call call : new ArrayList<>(m_Calls.values()))
            hangup(call.id);
        for (Call call : m_Calls.values())
            if (call.media != null)
                call.media.close();
        m_Calls.clear();
        m_Accounts.clear();
        for (ClientTx tx : m_Transactions.values())
            cancelTimers(tx);
        m_Transactions.clear();
        if (m_Timer != null)
            m_Timer.shutdownNow();
        if (m_Socket != null)
            m_Socket.close();
        MediaStream.setSoundDeviceWanted(true, false);
        MediaStream.setCaptureLevel(1f);
    }

    private void receiveLoop(DatagramSocket _socket)
    {
        byte[] buffer = new byte[65535];
        while (!_socket.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                _socket.receive(packet);
                SipMessage msg = SipMessage.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (msg != null)
                {
                    synchronized (this)
                    {
                        if (msg.isRequest())
                            onRequest(msg, (InetSocketAddress) packet.getSocketAddress());
                        else
                            onResponse(msg);
                    }
                }
            }
            catch (Exception e)
            {
                // A closed socket ends the loop; a bad datagram is dropped.
            }
        }
    }

    // ------------------------------------------------------------------ accounts

    synchronized int addAccount(pjsua_acc_config _cfg, int[] _p_acc_id)
    {
        if (m_Socket == null || _cfg.id == null || _cfg.reg_uri == null)
            return pjsua.PJ_EINVAL;
        Account acc = new Account();
        acc.id = m_NextAccountId++;
        acc.cfg = _cfg;
        acc.proxy = _cfg.proxy == null ? null : hostPort(_cfg.proxy);
        acc.callId = newId() + "@" + m_LocalHost;
        acc.fromTag = newId();
        m_Accounts.put(acc.id, acc);
        if (_p_acc_id != null && _p_acc_id.length > 0)
            _p_acc_id[0] = acc.id;
        register(acc, null);
        return pjsua.PJ_SUCCESS;
    }

    synchronized int deleteAccount(int _accId)
    {
        // This only forgets the account and sends no REGISTER with Expires 0. pjsua_acc_del
        // instead unregisters a registered account before removing it.
        return m_Accounts.remove(_accId) == null ? pjsua.PJ_EINVAL : pjsua.PJ_SUCCESS;
    }

    /**
     * The binding is registered once, for 300 seconds, and is never refreshed. pjsua re-registers
     * an account before its registration expires.
     */
    private void register(final Account _acc, String _authorization)
    {
        String aor = "<" + _acc.cfg.id + ">";
        String text = "REGISTER " + _acc.cfg.reg_uri + " SIP/2.0\r\n"
                + "Via: " + via(newBranch()) + "\r\n"
                + "Max-Forwards: 70\r\n"
                + "From: " + aor + ";tag=" + _acc.fromTag + "\r\n"
                + "To: " + aor + "\r\n"
                + "Call-ID: " + _acc.callId + "\r\n"
                + "CSeq: " + (_acc.cseq++) + " REGISTER\r\n"
                + "Contact: " + contact(_acc) + "\r\n"
                + "Expires: 300\r\n"
                + (_authorization != null ? _authorization : "");
        final boolean retried = _authorization != null;
        sendRequest(text, "", null, _acc.proxy != null ? _acc.proxy : hostPort(_acc.cfg.reg_uri), response -> {
            int code = response.code;
            if ((code == 401 || code == 407) && !retried)
            {
                String authorization = authorize(_acc.cfg, "REGISTER", _acc.cfg.reg_uri, response);
                if (authorization != null)
                {
                    register(_acc, authorization);
                    return;
                }
            }
            if (code >= 200 && m_Accounts.containsKey(_acc.id))
                cb.on_reg_state(_acc.id, code);
        });
    }

    // ------------------------------------------------------------------ calls

    synchronized int makeCall(int _accId, String _dstUri, int[] _p_call_id)
    {
        Account acc = m_Accounts.get(_accId);
        if (acc == null || _dstUri == null)
            return pjsua.PJ_EINVAL;
        Call call = new Call();
        call.id = m_NextCallId++;
        call.acc = acc;
        call.callId = newId() + "@" + m_LocalHost;
        call.localTag = newId();
        call.fromHeader = "<" + acc.cfg.id + ">;tag=" + call.localTag;
        call.requestUri = uriOf(_dstUri);
        int angle = _dstUri.indexOf('<');
        call.toHeader = angle > 0 ? _dstUri.substring(0, angle).trim() + " <" + call.requestUri + ">" : "<" + call.requestUri + ">";
        call.remoteTarget = call.requestUri;
        call.dest = acc.proxy != null ? acc.proxy : hostPort(call.requestUri);
        try
        {
            call.media = new MediaStream(m_LocalHost);
        }
        catch (Exception e)
        {
            return pjsua.PJ_EINVAL;
        }
        m_Calls.put(call.id, call);
        if (_p_call_id != null && _p_call_id.length > 0)
            _p_call_id[0] = call.id;
        sendInvite(call, null);
        setState(call, pjsua.PJSIP_INV_STATE_CALLING);
        return pjsua.PJ_SUCCESS;
    }

    /** Our SDP: PCMU audio at 8 kHz in 20 ms frames on the call's RTP port, in the given direction. */
    private String sdp(Call _call, String _direction)
    {
        // Only PCMU is offered, and the codec in the far end's answer is never checked. pjsua
        // offers each enabled codec and settles on one agreed with the far end.
        return "v=0\r\n"
                + "o=- " + _call.id + " " + (_call.sdpVersion++) + " IN IP4 " + m_LocalHost + "\r\n"
                + "s=-\r\n"
                + "c=IN IP4 " + m_LocalHost + "\r\n"
                + "t=0 0\r\n"
                + "m=audio " + _call.media.getLocalPort() + " RTP/AVP 0\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "a=ptime:20\r\n"
                + "a=" + _direction + "\r\n";
    }

    private void sendInvite(final Call _call, String _authorization)
    {
        final boolean initial = _call.state < pjsua.PJSIP_INV_STATE_CONFIRMED;
        final boolean retried = _authorization != null;
        String text = "INVITE " + (initial ? _call.requestUri : _call.remoteTarget) + " SIP/2.0\r\n"
                + "Via: " + via(newBranch()) + "\r\n"
                + "Max-Forwards: 70\r\n"
                + dialogHeaders(_call)
                + "CSeq: " + (_call.cseq++) + " INVITE\r\n"
                + "Contact: " + contact(_call.acc) + "\r\n"
                + "Allow: INVITE, ACK, CANCEL, BYE, INFO\r\n"
                + (_authorization != null ? _authorization : "");
        String sdp = sdp(_call, _call.localDir);
        ClientTx tx = sendRequest(text, sdp, "application/sdp", initial ? _call.dest : nextHop(_call), response -> {
            int code = response.code;
            if (code < 200)
            {
                if (initial && !_call.provisional)
                {
                    _call.provisional = true;
                    if (_call.cancelPending)
                        sendCancel(_call);
                }
                if (initial && code > 100 && _call.state == pjsua.PJSIP_INV_STATE_CALLING)
                {
                    setLast(_call, response);
                    setState(_call, pjsua.PJSIP_INV_STATE_EARLY);
                }
            }
            else if (code < 300)
            {
                onInvite2xx(_call, response, initial);
            }
            else
            {
                if (!response.local)
                    sendAck(_call, response, true);
                if ((code == 401 || code == 407) && !retried && !_call.hungUp)
                {
                    String uri = initial ? _call.requestUri : _call.remoteTarget;
                    String authorization = authorize(_call.acc.cfg, "INVITE", uri, response);
                    if (authorization != null)
                    {
                        sendInvite(_call, authorization);
                        return;
                    }
                }
                if (initial)
                {
                    setLast(_call, response);
                    disconnect(_call);
                }
                else if (code == 408 || code == 481)
                {
                    setLast(_call, response);
                    disconnect(_call);
                }
                else
                {
                    // The offer was refused: the media stays as it was.
                    _call.localDir = _call.mediaStatus == pjsua.PJSUA_CALL_MEDIA_LOCAL_HOLD ? "sendonly" : "sendrecv";
                }
            }
        });
        tx.call = _call;
        if (initial)
            _call.invite = tx;
    }

    private void onInvite2xx(Call _call, SipMessage _response, boolean _initial)
    {
        if (_initial && _call.state < pjsua.PJSIP_INV_STATE_CONNECTING)
        {
            _call.remoteTag = tagOf(_response.header("To"));
            _call.toHeader = _response.header("To");
            String contact = _response.header("Contact");
            if (contact != null)
                _call.remoteTarget = uriOf(contact);
            setLast(_call, _response);
            setState(_call, pjsua.PJSIP_INV_STATE_CONNECTING);
            sendAck(_call, _response, false);
            if (_call.hungUp)
            {
                sendBye(_call);
                return;
            }
            _call.connectTime = System.currentTimeMillis();
            setState(_call, pjsua.PJSIP_INV_STATE_CONFIRMED);
            applyAnswer(_call, _response.body);
        }
        else if (m_Calls.containsKey(_call.id))
        {
            sendAck(_call, _response, false);
            applyAnswer(_call, _response.body);
        }
    }

    synchronized int hangup(int _callId)
    {
        Call call = m_Calls.get(_callId);
        if (call == null || call.hungUp)
            return pjsua.PJ_EINVAL;
        call.hungUp = true;
        if (call.state == pjsua.PJSIP_INV_STATE_CONFIRMED)
        {
            sendBye(call);
        }
        else if (call.provisional)
        {
            sendCancel(call);
        }
        else
        {
            // CANCEL may only follow a provisional answer: it goes out when one comes.
            call.cancelPending = true;
        }
        return pjsua.PJ_SUCCESS;
    }

    synchronized int reinvite(int _callId, String _direction)
    {
        Call call = m_Calls.get(_callId);
        if (call == null || call.state != pjsua.PJSIP_INV_STATE_CONFIRMED)
            return pjsua.PJ_EINVALIDOP;
        if (_direction != null)
            call.localDir = _direction;
        sendInvite(call, null);
        return pjsua.PJ_SUCCESS;
    }

    synchronized int sendInDialog(int _callId, String _method, String _contentType, String _body)
    {
        final Call call = m_Calls.get(_callId);
        if (call == null || call.state != pjsua.PJSIP_INV_STATE_CONFIRMED)
            return pjsua.PJ_EINVALIDOP;
        sendRequest(inDialogRequest(call, _method), _body == null ? "" : _body, _contentType, nextHop(call), response -> {
            // A call that the far end no longer knows, or that no longer answers, is lost.
            if (response.code == 408 || response.code == 481)
            {
                setLast(call, response);
                disconnect(call);
            }
        });
        return pjsua.PJ_SUCCESS;
    }

    synchronized int getCallInfo(int _callId, pjsua_call_info _info)
    {
        Call call = m_Calls.get(_callId);
        if (call == null)
            return pjsua.PJ_EINVAL;
        _info.id = call.id;
        _info.state = call.state;
        _info.media_status = call.mediaStatus;
        _info.remote_info = call.toHeader.replaceAll(";tag=[^;>\\s]*", "");
        _info.last_status = call.lastStatus;
        _info.last_status_text = call.lastText;
        _info.connect_duration = call.connectTime == 0 ? 0 : (int) ((System.currentTimeMillis() - call.connectTime) / 1000);
        return pjsua.PJ_SUCCESS;
    }

    private void sendCancel(final Call _call)
    {
        _call.cancelPending = false;
        String inviteText = _call.invite.text;
        String head = inviteText.substring(0, inviteText.indexOf("\r\n\r\n") + 2);
        StringBuilder text = new StringBuilder("CANCEL " + _call.requestUri + " SIP/2.0\r\n");
        for (String line : head.split("\r\n"))
        {
            String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
            if (name.equalsIgnoreCase("Via") || name.equalsIgnoreCase("From") || name.equalsIgnoreCase("To")
                    || name.equalsIgnoreCase("Call-ID") || name.equalsIgnoreCase("Max-Forwards")
                    || name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Proxy-Authorization"))
                text.append(line).append("\r\n");
            else if (name.equalsIgnoreCase("CSeq"))
                text.append(line.replace("INVITE", "CANCEL")).append("\r\n");
        }
        sendRequest(text.toString(), "", null, _call.dest, response -> { });
    }

    private void sendBye(final Call _call)
    {
        sendRequest(inDialogRequest(_call, "BYE"), "", null, nextHop(_call), response -> { });
        _call.lastStatus = 200;
        _call.lastText = "Normal call clearing";
        disconnect(_call);
    }

    private void sendAck(Call _call, SipMessage _response, boolean _failure)
    {
        String cseq = _response.header("CSeq");
        String number = cseq.trim().split("\\s+")[0];
        String text;
        InetSocketAddress dest = nextHop(_call);
        if (_failure)
        {
            // The ACK of a failure answer belongs to the INVITE transaction: same branch and URI.
            ClientTx tx = m_Transactions.get(_response.transactionKey());
            if (tx == null)
                return;
            dest = tx.dest;
            String firstLine = tx.text.substring(0, tx.text.indexOf("\r\n")).replaceFirst("^INVITE", "ACK");
            text = firstLine + "\r\n"
                    + "Via: " + _response.header("Via") + "\r\n"
                    + "Max-Forwards: 70\r\n"
                    + "From: " + _call.fromHeader + "\r\n"
                    + "To: " + _response.header("To") + "\r\n"
                    + "Call-ID: " + _call.callId + "\r\n"
                    + "CSeq: " + number + " ACK\r\n";
        }
        else
        {
            text = "ACK " + _call.remoteTarget + " SIP/2.0\r\n"
                    + "Via: " + via(newBranch()) + "\r\n"
                    + "Max-Forwards: 70\r\n"
                    + dialogHeaders(_call)
                    + "CSeq: " + number + " ACK\r\n";
        }
        send(text + "Content-Length: 0\r\n\r\n", dest);
    }

    private String inDialogRequest(Call _call, String _method)
    {
        return _method + " " + _call.remoteTarget + " SIP/2.0\r\n"
                + "Via: " + via(newBranch()) + "\r\n"
                + "Max-Forwards: 70\r\n"
                + dialogHeaders(_call)
                + "CSeq: " + (_call.cseq++) + " " + _method + "\r\n";
    }

    private String dialogHeaders(Call _call)
    {
        return "From: " + _call.fromHeader + "\r\n"
                + "To: " + _call.toHeader.replaceAll(";tag=[^;>\\s]*", "") + (_call.remoteTag != null ? ";tag=" + _call.remoteTag : "") + "\r\n"
                + "Call-ID: " + _call.callId + "\r\n";
    }

    /** The SDP answer (or offer) of the far end sets where the RTP goes and the hold state. */
    private void applyAnswer(Call _call, String _sdp)
    {
        Matcher conn = Pattern.compile("(?m)^c=IN IP[46] (\\S+)").matcher(_sdp);
        Matcher audio = Pattern.compile("(?m)^m=audio (\\d+)").matcher(_sdp);
        Matcher dir = Pattern.compile("(?m)^a=(sendrecv|sendonly|recvonly|inactive)").matcher(_sdp);
        if (conn.find() && audio.find())
            _call.media.setRemote(new InetSocketAddress(conn.group(1), Integer.parseInt(audio.group(1))));
        _call.remoteDir = dir.find() ? dir.group(1) : "sendrecv";
        updateMedia(_call);
    }

    private void updateMedia(Call _call)
    {
        int status;
        if (_call.localDir.equals("sendonly") || _call.localDir.equals("inactive"))
            status = pjsua.PJSUA_CALL_MEDIA_LOCAL_HOLD;
        else if (_call.remoteDir.equals("sendonly") || _call.remoteDir.equals("inactive"))
            status = pjsua.PJSUA_CALL_MEDIA_REMOTE_HOLD;
        else
            status = pjsua.PJSUA_CALL_MEDIA_ACTIVE;
        if (status == pjsua.PJSUA_CALL_MEDIA_ACTIVE)
            _call.media.start();
        else
            _call.media.stop();
        _call.mediaStatus = status;
        cb.on_call_media_state(_call.id);
    }

    private void setState(Call _call, int _state)
    {
        _call.state = _state;
        cb.on_call_state(_call.id);
    }

    private void setLast(Call _call, SipMessage _response)
    {
        _call.lastStatus = _response.code;
        _call.lastText = _response.reason;
    }

    private void disconnect(Call _call)
    {
        if (!m_Calls.containsKey(_call.id))
            return;
        _call.media.close();
        _call.mediaStatus = pjsua.PJSUA_CALL_MEDIA_NONE;
        setState(_call, pjsua.PJSIP_INV_STATE_DISCONNECTED);
        m_Calls.remove(_call.id);
    }

    // ------------------------------------------------------------------ incoming

    private void onRequest(SipMessage _request, InetSocketAddress _from)
    {
        if (_request.method.equals("ACK"))
            return;
        Call call = null;
        for (Call c : m_Calls.values())
        {
            if (c.callId.equals(_request.header("Call-ID")) && c.localTag.equals(tagOf(_request.header("To"))))
                call = c;
        }
        // A new INVITE matches no call here, so it is refused with 481. pjsua instead reports an
        // incoming call through on_incoming_call so it can be answered.
        if (call == null || call.state != pjsua.PJSIP_INV_STATE_CONFIRMED)
        {
            respond(_request, _from, 481, "Call/Transaction Does Not Exist", null, "");
            return;
        }
        if (_request.method.equals("BYE"))
        {
            respond(_request, _from, 200, "OK", null, "");
            call.lastStatus = 200;
            call.lastText = "Normal call clearing";
            disconnect(call);
        }
        else if (_request.method.equals("INVITE"))
        {
            // An offer from the far end is answered with the mirrored direction.
            Matcher dir = Pattern.compile("(?m)^a=(sendrecv|sendonly|recvonly|inactive)").matcher(_request.body);
            String offered = dir.find() ? dir.group(1) : "sendrecv";
            String answer = offered.equals("sendonly") ? "recvonly" : offered.equals("recvonly") ? "sendonly"
                    : offered.equals("inactive") ? "inactive" : call.localDir;
            String sdp = sdp(call, answer);
            respond(_request, _from, 200, "OK", "application/sdp", sdp);
            applyAnswer(call, _request.body);
        }
        else
        {
            respond(_request, _from, 200, "OK", null, "");
        }
    }

    private void respond(SipMessage _request, InetSocketAddress _to, int _code, String _reason, String _contentType, String _body)
    {
        StringBuilder text = new StringBuilder("SIP/2.0 " + _code + " " + _reason + "\r\n");
        for (String v : _request.headers("Via"))
            text.append("Via: ").append(v).append("\r\n");
        String to = _request.header("To");
        Call call = null;
        for (Call c : m_Calls.values())
            if (c.callId.equals(_request.header("Call-ID")))
                call = c;
        if (tagOf(to) == null)
            to += ";tag=" + newId();
        text.append("From: ").append(_request.header("From")).append("\r\n")
                .append("To: ").append(to).append("\r\n")
                .append("Call-ID: ").append(_request.header("Call-ID")).append("\r\n")
                .append("CSeq: ").append(_request.header("CSeq")).append("\r\n");
        if (call != null && _code < 300)
            text.append("Contact: ").append(contact(call.acc)).append("\r\n");
        if (_contentType != null)
            text.append("Content-Type: ").append(_contentType).append("\r\n");
        byte[] body = _body.getBytes(StandardCharsets.UTF_8);
        send(text + "Content-Length: " + body.length + "\r\n\r\n" + _body, _to);
    }

    private void onResponse(SipMessage _response)
    {
        ClientTx tx = m_Transactions.get(_response.transactionKey());
        if (tx == null)
            return;
        if (tx.done)
        {
            // A repeated 2xx to an INVITE is acknowledged again.
            if (tx.call != null && _response.code >= 200 && _response.code < 300)
                sendAck(tx.call, _response, false);
            return;
        }
        if (_response.code < 200)
        {
            // A provisional answer ends an INVITE's retransmissions and its timeout.
            if (tx.invite)
                cancelTimers(tx);
        }
        else
        {
            tx.done = true;
            cancelTimers(tx);
            // The transaction is kept a while to absorb retransmitted answers.
            final String key = tx.key;
            m_Timer.schedule(() -> {
                synchronized (SipEndpoint.this)
                {
                    m_Transactions.remove(key);
                }
            }, TIMEOUT, TimeUnit.MILLISECONDS);
        }
        tx.handler.onResponse(_response);
    }

    // ------------------------------------------------------------------ transactions

    private ClientTx sendRequest(String _head, String _body, String _contentType, InetSocketAddress _dest, ResponseHandler _handler)
    {
        byte[] body = _body.getBytes(StandardCharsets.UTF_8);
        final ClientTx tx = new ClientTx();
        tx.text = _head + (_contentType != null ? "Content-Type: " + _contentType + "\r\n" : "")
                + "Content-Length: " + body.length + "\r\n\r\n" + _body;
        SipMessage parsed = SipMessage.parse(tx.text);
        tx.key = parsed.transactionKey();
        tx.dest = _dest;
        tx.handler = _handler;
        tx.invite = parsed.method.equals("INVITE");
        m_Transactions.put(tx.key, tx);
        send(tx.text, _dest);
        tx.retransmit = m_Timer.schedule(() -> retransmit(tx), T1, TimeUnit.MILLISECONDS);
        tx.timeout = m_Timer.schedule(() -> {
            synchronized (SipEndpoint.this)
            {
                if (!tx.done)
                {
                    tx.done = true;
                    cancelTimers(tx);
                    m_Transactions.remove(tx.key);
                    tx.handler.onResponse(SipMessage.timeout(tx.key));
                }
            }
        }, TIMEOUT, TimeUnit.MILLISECONDS);
        return tx;
    }

    private synchronized void retransmit(ClientTx _tx)
    {
        if (_tx.done || _tx.stopped)
            return;
        send(_tx.text, _tx.dest);
        _tx.interval = _tx.invite ? _tx.interval * 2 : Math.min(_tx.interval * 2, T2);
        _tx.retransmit = m_Timer.schedule(() -> retransmit(_tx), _tx.interval, TimeUnit.MILLISECONDS);
    }

    private void stopRetransmit(ClientTx _tx)
    {
        _tx.stopped = true;
        if (_tx.retransmit != null)
            _tx.retransmit.cancel(false);
    }

    private void cancelTimers(ClientTx _tx)
    {
        stopRetransmit(_tx);
        if (_tx.timeout != null)
            _tx.timeout.cancel(false);
    }

    private void send(String _text, InetSocketAddress _dest)
    {
        try
        {
            byte[] data = _text.getBytes(StandardCharsets.UTF_8);
            m_Socket.send(new DatagramPacket(data, data.length, _dest));
        }
        catch (Exception e)
        {
            // UDP: a lost datagram is retransmitted or times out.
        }
    }

    // ------------------------------------------------------------------ helpers

    private InetSocketAddress nextHop(Call _call)
    {
        return hostPort(_call.remoteTarget);
    }

    private String via(String _branch)
    {
        return "SIP/2.0/UDP " + m_LocalHost + ":" + m_Socket.getLocalPort() + ";rport;branch=" + _branch;
    }

    private String contact(Account _acc)
    {
        String user = _acc.cfg.id.replaceFirst("^sips?:", "");
        user = user.contains("@") ? user.substring(0, user.indexOf('@')) + "@" : "";
        return "<sip:" + user + m_LocalHost + ":" + m_Socket.getLocalPort() + ">";
    }

    private static String newId()
    {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static String newBranch()
    {
        return "z9hG4bK" + newId();
    }

    /** The URI of a name-addr ("Bob" <sip:x@y>;tag=1) or of a bare URI (sip:x@y;lr). */
    static String uriOf(String _address)
    {
        String s = _address.trim();
        int lt = s.indexOf('<');
        if (lt >= 0)
            return s.substring(lt + 1, s.indexOf('>', lt));
        int semi = s.indexOf(';');
        return semi >= 0 ? s.substring(0, semi) : s;
    }

    static String tagOf(String _header)
    {
        if (_header == null)
            return null;
        Matcher m = Pattern.compile(";\\s*tag=([^;>\\s]+)").matcher(_header.substring(Math.max(0, _header.indexOf('>'))));
        return m.find() ? m.group(1) : null;
    }

    /** The host and port of a SIP URI or "host[:port]"; the port defaults to 5060. */
    static InetSocketAddress hostPort(String _uri)
    {
        String s = uriOf(_uri).replaceFirst("^sips?:", "");
        s = s.substring(s.indexOf('@') + 1);
        int colon = s.lastIndexOf(':');
        try
        {
            if (colon > 0)
                return new InetSocketAddress(InetAddress.getByName(s.substring(0, colon)), Integer.parseInt(s.substring(colon + 1)));
            return new InetSocketAddress(InetAddress.getByName(s), 5060);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("bad SIP address " + _uri, e);
        }
    }

    /** The Authorization header answering a 401/407 challenge (RFC 2617 digest, MD5, qop auth). */
    private static String authorize(pjsua_acc_config _cfg, String _method, String _uri, SipMessage _challenge)
    {
        boolean proxy = _challenge.code == 407;
        String header = _challenge.header(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
        if (header == null || _cfg.username == null || !header.trim().toLowerCase(Locale.ROOT).startsWith("digest"))
            return null;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)").matcher(header.trim().substring(6));
        while (m.find())
            p.put(m.group(1).toLowerCase(Locale.ROOT), m.group(3) != null ? m.group(3) : m.group(2));
        String realm = p.getOrDefault("realm", ""), nonce = p.getOrDefault("nonce", "");
        String password = _cfg.password == null ? "" : _cfg.password;
        String ha1 = md5(_cfg.username + ":" + realm + ":" + password);
        String ha2 = md5(_method + ":" + _uri);
        String qop = p.containsKey("qop") && p.get("qop").contains("auth") ? "auth" : null;
        String cnonce = newId(), nc = "00000001";
        String response = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
        return (proxy ? "Proxy-Authorization" : "Authorization") + ": Digest username=\"" + _cfg.username
                + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + _uri + "\", response=\"" + response
                + "\", algorithm=MD5"
                + (p.containsKey("opaque") ? ", opaque=\"" + p.get("opaque") + "\"" : "")
                + (qop != null ? ", qop=" + qop + ", nc=" + nc + ", cnonce=\"" + cnonce + "\"" : "") + "\r\n";
    }

    private static String md5(String _text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(_text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ message

    static final class SipMessage
    {
        String method, reason = "";
        int code;
        boolean local;
        String body = "";
        final List<String[]> headers = new ArrayList<>();

        boolean isRequest() { return method != null; }

        static SipMessage parse(String _text)
        {
            int end = _text.indexOf("\r\n\r\n");
            if (end < 0)
                return null;
            String[] lines = _text.substring(0, end).split("\r\n");
            SipMessage msg = new SipMessage();
            if (lines[0].startsWith("SIP/2.0 "))
            {
                String[] parts = lines[0].split(" ", 3);
                msg.code = Integer.parseInt(parts[1]);
                msg.reason = parts.length > 2 ? parts[2] : "";
            }
            else
            {
                msg.method = lines[0].split(" ")[0];
            }
            for (int i = 1; i < lines.length; i++)
            {
                int colon = lines[i].indexOf(':');
                if (colon > 0)
                    msg.headers.add(new String[] { lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim() });
            }
            msg.body = _text.substring(end + 4);
            return msg;
        }

        static SipMessage timeout(String _key)
        {
            SipMessage msg = new SipMessage();
            msg.code = 408;
            msg.reason = "Request Timeout";
            msg.local = true;
            return msg;
        }

        String header(String _name)
        {
            for (String[] h : headers)
                if (h[0].equalsIgnoreCase(_name))
                    return h[1];
            return null;
        }

        List<String> headers(String _name)
        {
            List<String> values = new ArrayList<>();
            for (String[] h : headers)
                if (h[0].equalsIgnoreCase(_name))
                    values.add(h[1]);
            return values;
        }

        /** Top Via branch plus the CSeq method (a CANCEL shares the INVITE's branch). */
        String transactionKey()
        {
            String via = header("Via"), cseq = header("CSeq");
            Matcher m = Pattern.compile("branch=([^;\\s,]+)").matcher(via == null ? "" : via);
            String[] parts = cseq == null ? new String[] { "", "" } : cseq.trim().split("\\s+");
            return (m.find() ? m.group(1) : "") + " " + (parts.length > 1 ? parts[1] : "");
        }
    }
}

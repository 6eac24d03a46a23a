// Part of the stand-in for the native pjsua SIP/media library: a call's audio. RTP (RFC 3550) with
// PCMU (G.711 mu-law), 8 kHz, 20 ms frames; the sound device is com.fennebex.media.FennebexAudioRecord
// (the microphone) and FennebexAudioTrack on the voice-call stream (what the far end sends).
package org.pjsip.pjsua;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.fennebex.media.FennebexAudioRecord;
import com.fennebex.media.FennebexAudioTrack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Only PCMU (payload type 0) is sent or accepted, and no RTCP is sent. pjsua instead negotiates
 * among its enabled codecs and runs RTCP beside the RTP port.
 */
final class MediaStream
{
    private static final int RATE = 8000, FRAME = 160, FRAME_MS = 20;

    // The sound device, shared by the calls whose media runs.
    private static final Object s_SoundLock = new Object();
    private static final Set<MediaStream> s_Running = new HashSet<>();
    private static boolean s_SoundWanted = true;
    private static volatile float s_CaptureLevel = 1f;
    private static FennebexAudioRecord s_Record;
    private static FennebexAudioTrack s_Track;

    private final DatagramSocket m_Socket;
    private volatile InetSocketAddress m_Remote;
    private volatile boolean m_Running;
    private Thread m_Sender, m_Receiver;
    private final int m_Ssrc = new Random().nextInt();
    private int m_Seq = new Random().nextInt(0x10000), m_Timestamp = new Random().nextInt();

    MediaStream(String _localHost) throws Exception
    {
        m_Socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(_localHost), 0));
        m_Socket.setSoTimeout(100);
    }

    int getLocalPort() { return m_Socket.getLocalPort(); }

    void setRemote(InetSocketAddress _remote) { m_Remote = _remote; }

    /** Starts sending and receiving (the call's media became active). */
    synchronized void start()
    {
        if (m_Running || m_Socket.isClosed())
            return;
        m_Running = true;
        m_Sender = new Thread(this::sendLoop, "pjsua-rtp-tx");
        m_Receiver = new Thread(this::receiveLoop, "pjsua-rtp-rx");
        m_Sender.setDaemon(true);
        m_Receiver.setDaemon(true);
        synchronized (s_SoundLock)
        {
            s_Running.add(this);
            updateSoundDevice(false);
        }
        m_Sender.start();
        m_Receiver.start();
    }

    /** Stops the audio (hold); the port stays for the next start. */
    synchronized void stop()
    {
        if (!m_Running)
            return;
        m_Running = false;
        join(m_Sender);
        join(m_Receiver);
        synchronized (s_SoundLock)
        {
            s_Running.remove(this);
            updateSoundDevice(false);
        }
    }

    /** Stops the audio and frees the port (hang-up). */
    void close()
    {
        stop();
        m_Socket.close();
    }

    static void setCaptureLevel(float _level)
    {
        s_CaptureLevel = _level;
    }

    /** With _wanted the sound device is used while media runs; _restart reopens it if it is open. */
    static void setSoundDeviceWanted(boolean _wanted, boolean _restart)
    {
        synchronized (s_SoundLock)
        {
            s_SoundWanted = _wanted;
            updateSoundDevice(_restart);
        }
    }

    private static void updateSoundDevice(boolean _restart)
    {
        boolean open = s_SoundWanted && !s_Running.isEmpty();
        if (s_Record != null && (!open || _restart))
        {
            s_Record.stop();
            s_Record.release();
            s_Track.stop();
            s_Track.release();
            s_Record = null;
            s_Track = null;
        }
        if (open && s_Record == null)
        {
            int recordSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 2 * 4);
            int trackSize = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 2 * 4);
            s_Record = new FennebexAudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordSize);
            s_Track = new FennebexAudioTrack(AudioManager.STREAM_VOICE_CALL, RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, trackSize, AudioTrack.MODE_STREAM);
            s_Record.startRecording();
            s_Track.play();
        }
    }

    private void sendLoop()
    {
        byte[] pcm = new byte[FRAME * 2];
        byte[] packet = new byte[12 + FRAME];
        boolean first = true;
        long next = System.nanoTime();
        while (m_Running)
        {
            int read = 0;
            synchronized (s_SoundLock)
            {
                if (s_Record != null)
                    read = s_Record.read(pcm, 0, pcm.length);
            }
            float level = s_CaptureLevel;
            for (int i = 0; i < FRAME; i++)
            {
                int sample = i * 2 + 1 < read ? (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8)) : 0;
                packet[12 + i] = linearToUlaw((int) (sample * level));
            }
            packet[0] = (byte) 0x80;
            packet[1] = (byte) (first ? 0x80 : 0x00); // marker on the first packet, payload type 0 (PCMU)
            putInt(packet, 2, m_Seq++, 2);
            putInt(packet, 4, m_Timestamp, 4);
            putInt(packet, 8, m_Ssrc, 4);
            m_Timestamp += FRAME;
            first = false;
            InetSocketAddress remote = m_Remote;
            try
            {
                if (remote != null)
                    m_Socket.send(new DatagramPacket(packet, packet.length, remote));
            }
            catch (Exception e)
            {
                // UDP: a frame that can't go is lost.
            }
            next += FRAME_MS * 1000000L;
            long sleep = (next - System.nanoTime()) / 1000000L;
            if (sleep > 0)
            {
                try
                {
                    Thread.sleep(sleep);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    private void receiveLoop()
    {
        byte[] buffer = new byte[2048];
        while (m_Running)
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                m_Socket.receive(packet);
                int length = packet.getLength();
                // Sequence numbers and timestamps of received packets are never read, so every
                // packet is written to the track as it arrives, in arrival order. pjsua instead
                // passes received audio through a jitter buffer that reorders and smooths it.
                if (length <= 12 || (buffer[0] & 0xC0) != 0x80 || (buffer[1] & 0x7F) != 0)
                    continue;
                int header = 12 + (buffer[0] & 0x0F) * 4;
                byte[] pcm = new byte[(length - header) * 2];
                for (int i = header; i < length; i++)
                {
                    short sample = ulawToLinear(buffer[i]);
                    pcm[(i - header) * 2] = (byte) sample;
                    pcm[(i - header) * 2 + 1] = (byte) (sample >> 8);
                }
                synchronized (s_SoundLock)
                {
                    if (s_Track != null && m_Running)
                        s_Track.write(pcm, 0, pcm.length);
                }
            }
            catch (SocketTimeoutException e)
            {
                // Checks m_Running again.
            }
            catch (Exception e)
            {
                return;
            }
        }
    }

    private static void join(Thread _thread)
    {
        try
        {
            if (_thread != null && _thread != Thread.currentThread())
                _thread.join(1000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static void putInt(byte[] _buffer, int _offset, int _value, int _bytes)
    {
        for (int i = 0; i < _bytes; i++)
            _buffer[_offset + i] = (byte) (_value >> (8 * (_bytes - 1 - i)));
    }

    /** G.711 mu-law: 16-bit linear to 8 bits (sign, 3-bit segment, 4-bit step), inverted. */
    static byte linearToUlaw(int _sample)
    {
        int sign = _sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(_sample), 32635) + 0x84;
        int segment = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && segment > 0; mask >>= 1)
            segment--;
        int step = (magnitude >> (segment + 3)) & 0x0F;
        return (byte) ~(sign | (segment << 4) | step);
    }

    static short ulawToLinear(byte _code)
    {
        int u = ~_code & 0xFF;
        int magnitude = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - magnitude : magnitude - 0x84);
    }
}

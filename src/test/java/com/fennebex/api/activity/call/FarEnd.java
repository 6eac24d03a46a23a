package com.fennebex.api.activity.call;

import com.fennebex.sip.FreePhoneUserCredentials;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The far end of a call: sipp (stubs/sipp/) on the port of the shipped SIP account, with RTP echo. */
final class FarEnd
{
	static final FreePhoneUserCredentials ACCOUNT = new FreePhoneUserCredentials();
	/**
	 * The port is the text after the proxy's last ':', so a proxy of "host:5060" gives 5060.
	 */
	static final int PORT = Integer.parseInt(ACCOUNT.getProxy().substring(ACCOUNT.getProxy().lastIndexOf(':') + 1));

	private final Process m_Process;
	private final File m_Log;

	/** Starts the scenario; the registrar takes the account's user with _password. */
	FarEnd(String _scenario, String _password) throws Exception
	{
		// A socket already on this port would satisfy the wait below and hide a sipp that failed
		// to bind.
		if (isBound())
			throw new IllegalStateException("UDP port " + PORT + " of the SIP account is in use");
		int mediaPort;
		// Port 0 lets the system pick a free port; it is released again before sipp binds it.
		try (DatagramSocket free = new DatagramSocket(0))
		{
			mediaPort = free.getLocalPort();
		}
		m_Log = new File("target/sipp-" + _scenario + "-" + System.nanoTime() + ".log");
		m_Process = new ProcessBuilder("sipp", "-sf", "stubs/sipp/" + _scenario, "-i", "127.0.0.1", "-p", "" + PORT,
				"-mp", "" + mediaPort, "-rtp_echo", "-key", "user", ACCOUNT.getUserName(), "-key", "pass", _password,
				"-nostdin", "-trace_msg", "-message_file", m_Log.getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Up to 5 s for sipp to bind the port; a sipp that exits ends the wait at once.
		long end = System.currentTimeMillis() + 5000;
		while (!isBound())
		{
			if (System.currentTimeMillis() > end || !m_Process.isAlive())
				throw new IllegalStateException("sipp did not start");
			Thread.sleep(20);
		}
	}

	/** The SIP messages sipp has sent and received so far. */
	String log() throws Exception
	{
		// ISO-8859-1 maps every byte to one char, so any bytes in the log decode; it is empty
		// before the first message.
		return m_Log.exists() ? new String(Files.readAllBytes(m_Log.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	void stop() throws Exception
	{
		// Waiting for the exit frees the port before the next FarEnd checks it.
		m_Process.destroy();
		m_Process.waitFor();
	}

	/** Whether a UDP socket is bound to the account's port (Linux /proc/net/udp; ports in hex). */
	static boolean isBound() throws Exception
	{
		// 5060 becomes ":13C4 "; the trailing space keeps the port from matching a longer one.
		String port = String.format(Locale.ROOT, ":%04X ", PORT);
		for (String table : new String[] { "/proc/net/udp", "/proc/net/udp6" })
		{
			File file = new File(table);
			if (file.exists())
				for (String line : Files.readAllLines(file.toPath()))
					if (line.trim().split("\\s+").length > 1 && (line.trim().split("\\s+")[1] + " ").contains(port))
						return true;
		}
		return false;
	}
}

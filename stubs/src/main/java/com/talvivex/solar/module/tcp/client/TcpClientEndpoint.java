/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.module.tcp.client;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.module.tcp.TcpEndpointSupport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** A TCP client: each process() encodes the event's message, sends it to uri (host:port) and decodes the reply into it. */
public class TcpClientEndpoint extends TcpEndpointSupport {

	private String uri;
	private String host;
	private int port;

	public void start() {
		int pos = uri.lastIndexOf(':');
		host = uri.substring(0, pos);
		port = Integer.parseInt(uri.substring(pos + 1).trim());
	}

	/** Each process() opens and closes its own socket: nothing stays open to release. */
	public void stop() {
	}

	public void process(SolarEvent event) throws IOException {
		SolarMessage message = encode(event.getMessage());
		Socket socket = new Socket(host, port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write((byte[]) message.getData());
			out.flush();
			byte[] reply = read(socket.getInputStream());
			if (reply == null) {
				throw new IOException("connection closed by " + uri);
			}
			message.clear();
			message.setData(reply);
			event.setMessage(decode(message));
		} finally {
			socket.close();
		}
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}

/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.module.tcp.client;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.module.tcp.TcpFrames;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** A TCP client: each process() encodes the event's message, sends it to uri (host:port) and decodes the reply into it. */
public class TcpClientEndpoint implements ApplicationContextAware, InitializingBean {

	private ApplicationContext applicationContext;
	private String uri;
	private String msgHeadLength = "6";
	private String msgBodyLength = "0,6";
	private String decodeTransformerRefs;
	private String encodeTransformerRefs;

	private List<MessageTransformer> decoders;
	private List<MessageTransformer> encoders;
	private TcpFrames frames;
	private String host;
	private int port;

	public void afterPropertiesSet() throws Exception {
		decoders = TcpFrames.lookup(applicationContext, decodeTransformerRefs);
		encoders = TcpFrames.lookup(applicationContext, encodeTransformerRefs);
		frames = new TcpFrames(msgHeadLength, msgBodyLength);
	}

	public void start() {
		int pos = uri.lastIndexOf(':');
		host = uri.substring(0, pos);
		port = Integer.parseInt(uri.substring(pos + 1).trim());
	}

	public void process(SolarEvent event) throws IOException {
		SolarMessage message = TcpFrames.transform(encoders, event.getMessage());
		Socket socket = new Socket(host, port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write((byte[]) message.getData());
			out.flush();
			byte[] reply = frames.read(socket.getInputStream());
			if (reply == null) {
				throw new IOException("connection closed by " + uri);
			}
			message.clear();
			message.setData(reply);
			event.setMessage(TcpFrames.transform(decoders, message));
		} finally {
			socket.close();
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setMsgHeadLength(String msgHeadLength) {
		this.msgHeadLength = msgHeadLength;
	}

	public void setMsgBodyLength(String msgBodyLength) {
		this.msgBodyLength = msgBodyLength;
	}

	public void setDecodeTransformerRefs(String decodeTransformerRefs) {
		this.decodeTransformerRefs = decodeTransformerRefs;
	}

	public void setEncodeTransformerRefs(String encodeTransformerRefs) {
		this.encodeTransformerRefs = encodeTransformerRefs;
	}
}

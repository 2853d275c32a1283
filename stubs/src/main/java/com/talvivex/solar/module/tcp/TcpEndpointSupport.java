/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: what the TCP client and server stand-ins share. */
package com.talvivex.solar.module.tcp;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.ServiceRoute;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Length-prefixed frames: a head of msgHeadLength bytes whose msgBodyLength "offset,length" holds the body's size;
 * messages are encoded into frames and decoded from them by the transformer beans named, comma separated.
 */
public abstract class TcpEndpointSupport implements ApplicationContextAware, InitializingBean {

	protected ApplicationContext applicationContext;
	private String msgHeadLength = "6";
	private String msgBodyLength = "0,6";
	private String decodeTransformerRefs;
	private String encodeTransformerRefs;

	private ServiceRoute decoder;
	private ServiceRoute encoder;
	private int headLength;
	private int offset;
	private int length;

	public void afterPropertiesSet() throws Exception {
		decoder = lookup(decodeTransformerRefs);
		encoder = lookup(encodeTransformerRefs);
		String[] field = msgBodyLength.split(",");
		headLength = Integer.parseInt(msgHeadLength.trim());
		offset = Integer.parseInt(field[0].trim());
		length = Integer.parseInt(field[1].trim());
	}

	private ServiceRoute lookup(String refs) {
		List<MessageTransformer> transformers = new ArrayList<MessageTransformer>();
		for (String ref : refs.split(",")) {
			transformers.add(applicationContext.getBean(ref.trim(), MessageTransformer.class));
		}
		ServiceRoute route = new ServiceRoute();
		route.setTransformers(transformers);
		return route;
	}

	/** One whole frame, head and body; null at the end of the stream. */
	protected byte[] read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int first = data.read();
		if (first < 0) {
			return null;
		}
		byte[] head = new byte[headLength];
		head[0] = (byte) first;
		data.readFully(head, 1, headLength - 1);
		int bodyLength = Integer.parseInt(new String(head, offset, length, "US-ASCII").trim());
		byte[] frame = new byte[headLength + bodyLength];
		System.arraycopy(head, 0, frame, 0, headLength);
		data.readFully(frame, headLength, bodyLength);
		return frame;
	}

	protected SolarMessage encode(SolarMessage message) {
		return encoder.process(message);
	}

	protected SolarMessage decode(SolarMessage message) {
		return decoder.process(message);
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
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

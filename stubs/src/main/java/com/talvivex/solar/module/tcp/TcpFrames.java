/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: the framing shared by the TCP client and server stand-ins. */
package com.talvivex.solar.module.tcp;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/** Length-prefixed frames: a head of msgHeadLength bytes whose msgBodyLength "offset,length" holds the body's size. */
public class TcpFrames {

	private final int headLength;
	private final int offset;
	private final int length;

	public TcpFrames(String msgHeadLength, String msgBodyLength) {
		String[] field = msgBodyLength.split(",");
		this.headLength = Integer.parseInt(msgHeadLength.trim());
		this.offset = Integer.parseInt(field[0].trim());
		this.length = Integer.parseInt(field[1].trim());
	}

	/** One whole frame, head and body; null at the end of the stream. */
	public byte[] read(InputStream in) throws IOException {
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

	/** The transformer beans named, comma separated, in the context. */
	public static List<MessageTransformer> lookup(ApplicationContext context, String refs) {
		List<MessageTransformer> transformers = new ArrayList<MessageTransformer>();
		for (String ref : refs.split(",")) {
			transformers.add(context.getBean(ref.trim(), MessageTransformer.class));
		}
		return transformers;
	}

	public static SolarMessage transform(List<MessageTransformer> transformers, SolarMessage message) {
		for (MessageTransformer transformer : transformers) {
			message = transformer.transformMessage(message);
		}
		return message;
	}
}

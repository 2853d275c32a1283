/*
 * Round-trips messages through the engine's JSON remoting encoder and decoder. A frame is a
 * six-digit, zero-padded ASCII decimal byte count followed by the UTF-8 JSON body, so a body of
 * 120 bytes is preceded by "000120". The encoder filters entries by message id, and the decoder
 * restores the message id and turns an HttpMessage type into a plain message.
 */
package com.talvivex.solar2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar2.engine.remote.EngineJsonRemotingDecoder;
import com.talvivex.solar2.engine.remote.EngineJsonRemotingEncoder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** C6: length-prefixed JSON messages, filtered per message id by conf/solar/core/json-filter.properties. */
public class EngineJsonRemotingCodecTest {

	private static String encode(String messageId) throws Exception {
		EngineJsonRemotingEncoder encoder = new EngineJsonRemotingEncoder();
		// afterPropertiesSet is called by hand because the encoder is built outside Spring.
		encoder.afterPropertiesSet();
		SolarMessage msg = new DefaultMessage();
		msg.setMessageId(messageId);
		msg.put("kept", 1);
		msg.put("dropped", 2);
		msg.put("CONTEXT", 3);
		byte[] data = (byte[]) encoder.transformMessage(msg).getData();
		// The header is checked against the real body length; data.length - 6 leaves out the
		// header.
		assertEquals(String.format("%06d", data.length - 6), new String(data, 0, 6, StandardCharsets.US_ASCII));
		return new String(data, 6, data.length - 6, StandardCharsets.UTF_8);
	}

	private static SolarMessage decode(String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		SolarMessage msg = new DefaultMessage();
		// The count uses the UTF-8 byte length of the body, not its character count, so multi-byte
		// text would still frame correctly.
		msg.setData((String.format("%06d", body.length) + json).getBytes(StandardCharsets.UTF_8));
		return new EngineJsonRemotingDecoder().transformMessage(msg);
	}

	@Test
	public void theFilterOfAMessageIdKeepsOrDropsItsEntries() throws Exception {
		String included = encode("test!include");
		// Both the include and the exclude filter leave only "kept" here, and CONTEXT is dropped
		// as well.
		assertTrue(included, included.contains("\"kept\":1") && !included.contains("dropped") && !included.contains("CONTEXT"));
		String excluded = encode("test!exclude");
		assertTrue(excluded, excluded.contains("\"kept\":1") && !excluded.contains("dropped") && !excluded.contains("CONTEXT"));
		String unlisted = encode("test!other");
		// An id with no filter keeps every entry except CONTEXT, which none of the three ids
		// keeps.
		assertTrue(unlisted, unlisted.contains("\"dropped\":2") && !unlisted.contains("CONTEXT"));
		SolarMessage decoded = decode(unlisted);
		assertEquals("test!other", decoded.getMessageId());
		assertEquals(2, decoded.get("dropped"));
	}

	@Test
	public void anHttpMessageIsDecodedAsADefaultMessage() {
		SolarMessage decoded = decode("{\"@type\":\"com.talvivex.solar.module.servlet.endpoint.HttpMessage\",\"x\":1}");
		assertEquals(1, decoded.get("x"));
		// The HttpMessage type marker is consumed during decoding and does not remain as an entry.
		assertFalse(decoded.containsKey("@type"));
	}
}

/*
 * Decodes a framed byte payload into message content: it skips a fixed-width length prefix,
 * decodes the rest with charset and replaces the HTTP message type name with the default message
 * type. It then parses the result with fastjson and merges it into the incoming message, which it
 * returns.
 */
package com.talvivex.solar2.engine.remote;

import com.alibaba.fastjson.JSON;
import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;

import java.io.UnsupportedEncodingException;

public class EngineJsonRemotingDecoder implements MessageTransformer {
    private int length = 6;
    private String charset = "utf-8";

    private static final String HTTP_MESSAGE_TYPE = "com.talvivex.solar.module.servlet.endpoint.HttpMessage";
    private static final String DEFAULT_MESSAGE_TYPE = "com.talvivex.solar.impl.DefaultMessage";

    public SolarMessage transformMessage(SolarMessage source) {
        if (source.getData() instanceof byte[]) {
            byte[] cp = (byte[]) source.getData();
            try {

                // length must equal the encoder's prefix width; with the default of 6, a 106-byte
                // frame yields 100 bytes of JSON.
                String cpStr = new String(cp, length, cp.length - length, charset);
                if (cpStr.indexOf(HTTP_MESSAGE_TYPE) > -1) {
                    cpStr = cpStr.replace(HTTP_MESSAGE_TYPE, DEFAULT_MESSAGE_TYPE);
                }
                // The cast needs the parsed root to be a SolarMessage, as set by the type marker
                // in the JSON; its entries are merged into source itself.
                source.putAll((SolarMessage) JSON.parse(cpStr));
                return source;
            } catch (UnsupportedEncodingException e) {
                throw new CoreException("JsonToMessageTransformer unsupported encoding charset[{}]", charset);
            }
        } else {
            // Any data other than a byte array is rejected.
            throw new CoreException("WorkflowJsonRemotingDecoder transformMessage  error");
        }

    }

    public void setLength(int length) {
        this.length = length;
    }
}

/*
 * Serializes a message to JSON and frames it with a length prefix. afterPropertiesSet loads
 * per-message-id field rules from a properties file, and transform uses the rule for the message
 * id as an allow list or an ignore list. Without a rule, transform falls back to the default
 * ignore list. transformMessage serializes the message, removes fastjson JSONObject type markers
 * and puts the zero-padded decimal byte count in front. If the properties file cannot be read, no
 * rules exist and only the default ignore list applies.
 */
package com.talvivex.solar2.engine.remote;

import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.classes.ClassPathUtil;
import com.talvivex.solar.utils.json.JsonUtil;
import com.talvivex.solar.utils.string.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

/**对流程引擎输入参数进行过滤，标准格式示例如下：
 * CheckFormalStdVO=!bdeId,keyName,valueName
 * 以'!'开头的表达式为不包含字段，否则为包含字段。
 */
public class EngineJsonRemotingEncoder implements MessageTransformer, InitializingBean {

    /**
     * Width of the length prefix in bytes; the decoder must use the same width to find where the
     * JSON starts.
     */
    private int length = 6;

    protected static final Log LOGGER = LogFactory.getLogger(EngineJsonRemotingEncoder.class);
    protected static final String DEFAULT_CONFIG_JSON = "conf/solar/core/json-filter.properties";

    protected String config = DEFAULT_CONFIG_JSON;

    /**
     * Maps message id to its filter rule; it stays null until afterPropertiesSet reads the file,
     * and stays null if the read fails.
     */
    private Map<String, Conf> properties = null;

    /**
     * Default keys left out of the JSON; afterPropertiesSet appends three context keys to whatever
     * list is set here.
     */
    private List<String> ingnoreProp = new ArrayList<String>();

    private Charset charset = Charset.forName("UTF-8");


    public void afterPropertiesSet() throws Exception {
        ingnoreProp.add("CONTEXT");
        ingnoreProp.add("MESSAGE");
        ingnoreProp.add("__CONTEXT");
        Properties prop = null;
        try {
            prop = ClassPathUtil.readProperties(config);
        } catch (Exception e) {
            LOGGER.warn("not exist json-filter.properties[{}]", config);
            return;
        }

        properties = new HashMap<String, Conf>();
        for (Map.Entry e : prop.entrySet()) {
            String s = e.getValue().toString();
            // A value starting with '!' is an exclude rule, so "!bdeId,keyName" excludes bdeId and
            // keyName, while "bdeId,keyName" allows only those fields.
            boolean incl = s.charAt(0) != '!';
            String[] ss = StringUtils.split(incl ? s : s.substring(1), ',');
            List list = new ArrayList();
            list.addAll(Arrays.asList(ss));
            // Exclude rules also leave out the default ignore keys, whereas allow lists contain
            // only the named fields.
            if (!incl)
                list.addAll(ingnoreProp);
            properties.put(e.getKey().toString(), new Conf(incl, list));
        }
    }

    public String transform(String msgId, Object source) {
        String jsonStr = null;
        if (properties != null && msgId != null) {
            Conf c = properties.get(msgId);
            if (c != null) {
                if (c.include) {
                    jsonStr = JsonUtil.toJsonStringWithAllow(source, c.props, true);
                } else {
                    jsonStr = JsonUtil.toJsonStringWithIngnore(source, c.props, true);
                }
            }
        }
        // Used when no rules are loaded, the id is null or no rule matches the id.
        if (jsonStr == null)
            jsonStr = JsonUtil.toJsonStringWithIngnore(source, ingnoreProp, true);
        return jsonStr;
    }

    /**
     * An unknown charset name logs a warning and keeps UTF-8.
     */
    public void setCharset(String charset) {
        try {
            this.charset = Charset.forName(charset);
        } catch (Exception e) {
            LOGGER.warn("设置字节编码[{}]出错，采用默认的UTF-8格式", charset);
            this.charset = Charset.forName("UTF-8");
        }
    }

    public SolarMessage transformMessage(SolarMessage source) {
        // Clears the previous payload first so it is not serialized into the new one.
        source.setData(null);
        String str = transform(source.getMessageId(), source);
        String errorJson = "\"@type\":\"com.alibaba.fastjson.JSONObject\",\"@type\"";
        // When the JSONObject marker is followed by another @type entry, only that first marker
        // entry is dropped; otherwise every occurrence of the class name is removed.
        if(str.indexOf(errorJson) > -1){
            str = str.replace("\"@type\":\"com.alibaba.fastjson.JSONObject\",", "");
        }  else {
            str = str.replace("com.alibaba.fastjson.JSONObject", "");
        }

		// The prefix counts bytes in charset, not characters.
		byte[] cp = str.getBytes(charset);
		byte[] newcp = new byte[cp.length + length];
		// Zero-padded to length digits; for example, 57 bytes with length 6 gives "000057".
		byte[] lengthFields = String.format("%1$0"+length+"d", cp.length).getBytes();

		System.arraycopy(lengthFields, 0, newcp, 0, length);
		System.arraycopy(cp, 0, newcp, length, cp.length);

		source.setData(newcp);

        return source;
    }

    public void setIngnoreProp(List<String> ingnoreProp) {
        this.ingnoreProp = ingnoreProp;
    }

    /**
     * One rule from the properties file: include selects an allow list rather than an ignore list,
     * and props holds the field names.
     */
    class Conf {
        boolean include;
        List<String> props;

        Conf(boolean include, List<String> props) {
            this.include = include;
            this.props = props;
        }
    }

    public void setLength(int length) {
        this.length = length;
    }

}

/*
 * Spring factory for an iBATIS SqlMapClient that normalizes a schema prefix property before the
 * client is built.
 */
package com.talvivex.solar2.engine.process.spring;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

public class SolarEngineSqlMapClientFactoryBean extends SqlMapClientFactoryBean {

    private Properties sqlMapClientProperties;

    public static final String SCHAMA = "schama";

    @Override
    public void afterPropertiesSet() throws Exception {
        if (sqlMapClientProperties != null) {
            String schama = (String) sqlMapClientProperties.get(SCHAMA);
            if (StringUtils.isNotEmpty(schama)) {
                // A non-empty value gets a trailing dot, e.g. "app" becomes "app."; the caller's
                // Properties object is changed in place.
                if (!schama.endsWith(".")) {
                    schama = schama + ".";
                    sqlMapClientProperties.put(SCHAMA, schama);
                }
            }
        }
        // Properties must reach the superclass before its afterPropertiesSet builds the client, or
        // the adjusted value would not be used.
        super.setSqlMapClientProperties(sqlMapClientProperties);
        super.afterPropertiesSet();
    }

    public Properties getSqlMapClientProperties() {
        return sqlMapClientProperties;
    }

    public void setSqlMapClientProperties(Properties sqlMapClientProperties) {
        this.sqlMapClientProperties = sqlMapClientProperties;
    }

}

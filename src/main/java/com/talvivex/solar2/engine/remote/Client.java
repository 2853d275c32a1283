/*
 * Plain holder binding a service id to its address string; nothing here parses, splits or
 * validates the url value.
 */
package com.talvivex.solar2.engine.remote;

/**
 * 业务系统：服务ID与TCP地址(host:port)
 */
public class Client {

    private String serviceId;

    private String url;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

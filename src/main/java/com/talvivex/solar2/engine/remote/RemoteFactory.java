/*
 * Supplies remote process client services by service id and rebuilds them on reload.
 */
package com.talvivex.solar2.engine.remote;

import com.talvivex.solar2.engine.remote.service.RemotingProcessClientService;

public interface RemoteFactory {

    public RemotingProcessClientService getProxyClientService(final String serviceId);

    public void reload() throws Exception ;
}

/*
 * Builds, for each client record from ClientDao, a started TCP client endpoint and a JDK proxy of
 * RemotingProcessClientService. Each call on the proxy becomes a message sent through that
 * endpoint. Proxies are cached in a static map keyed by service id: afterPropertiesSet preloads
 * every client, getProxyClientService fills missing entries on demand, reload stops the endpoints
 * and rebuilds the map, and destroy stops the endpoints and clears it. Endpoints get the
 * configured frame lengths and transformer bean names plus the application context, so
 * setApplicationContext must be called before any endpoint is built.
 */
package com.talvivex.solar2.engine.remote;

import com.talvivex.solar.BasicException;
import com.talvivex.solar.SolarException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultEvent;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.module.tcp.client.TcpClientEndpoint;
import com.talvivex.solar.remoting.RemotingConstants;
import com.talvivex.solar.util.SolarEventUtils;
import com.talvivex.solar2.engine.remote.dao.ClientDao;
import com.talvivex.solar2.engine.remote.service.RemotingProcessClientService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ClassUtils;

public class RemoteTcpClientFactory implements ApplicationContextAware, InitializingBean, DisposableBean, RemoteFactory {

    public static final Logger LOGGER = LoggerFactory.getLogger(RemoteTcpClientFactory.class);
    protected ApplicationContext applicationContext;
    private ClientDao clientDao;
    /**
     * Passed as strings to each new endpoint as its message head and body length settings.
     */
    private String msgHeadLength = "6";
    private String msgBodyLength = "0,6";

    /**
     * Bean names of the transformers the endpoints use to decode replies and encode requests.
     */
    private String remotingEngineDecoder = "remotingEngineDecoder";
    private String remotingEngineEncoder = "remotingEngineEncoder";

    /**
     * Static, so every instance of this class shares one cache and reload or destroy on any
     * instance affects all of them.
     */
    private static Map<String,RemotingProcessClientService> proxyClientMap = new HashMap<String,RemotingProcessClientService>();


    /**
     * On a cache miss, the client is looked up and its endpoint and proxy are built. Any exception
     * is logged and null is returned without caching, so the next call tries again.
     */
    public synchronized RemotingProcessClientService getProxyClientService(final String serviceId) {
        if (proxyClientMap.containsKey(serviceId)) {
            return proxyClientMap.get(serviceId);
        }
        RemotingProcessClientService clientService = null;
        try {
            Client client = clientDao.findClientByServiceId(serviceId);
            TcpClientEndpoint endPoint = getTcpClientEndpoint(client);
            clientService = (RemotingProcessClientService)getProxyClass(endPoint,serviceId);
        }catch (Exception e){
            LOGGER.error("get proxy client service error", e);
        }
        if (clientService!=null) {
            proxyClientMap.put(serviceId, clientService);
        }
        return clientService;
    }

    /**
     * Configures, initializes and starts the endpoint before returning it; stopEndPoints stops it
     * later through the proxy's handler.
     */
    public TcpClientEndpoint getTcpClientEndpoint(Client client) throws Exception {
        TcpClientEndpoint tcpCltEndPoint = new TcpClientEndpoint();
        tcpCltEndPoint.setUri(client.getUrl());
        tcpCltEndPoint.setMsgHeadLength(msgHeadLength);
        tcpCltEndPoint.setMsgBodyLength(msgBodyLength);
        tcpCltEndPoint.setDecodeTransformerRefs(remotingEngineDecoder);
        tcpCltEndPoint.setEncodeTransformerRefs(remotingEngineEncoder);
        tcpCltEndPoint.setApplicationContext(applicationContext);
        tcpCltEndPoint.afterPropertiesSet();
        tcpCltEndPoint.start();
        return tcpCltEndPoint;
    }

    /**
     * Creates the proxy class in the default class loader and calls its InvocationHandler
     * constructor with a handler bound to this endpoint and service id.
     */
    public Object getProxyClass(TcpClientEndpoint endPoint,String serviceId) throws Exception {
        Class<?> cl = Proxy.getProxyClass(ClassUtils.getDefaultClassLoader(), new Class[]{RemotingProcessClientService.class});
        Constructor<?> con = cl.getConstructor(new Class[]{InvocationHandler.class});
        return con.newInstance(new Object[]{new DynamicProxy(endPoint,serviceId)});
    }


    /**
     * Per-service handler that keeps its endpoint so that stopEndPoints can reach it.
     */
    class DynamicProxy implements InvocationHandler {
        private TcpClientEndpoint endPoint;
        private String beanName;

        public DynamicProxy(TcpClientEndpoint endPoint, String beanName) {
            this.endPoint = endPoint;
            this.beanName = beanName;
        }

        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            String name = method.getName();
            Class<?>[] paraCls = method.getParameterTypes();
            Class<?> clz = method.getReturnType();
            SolarMessage msg = new DefaultMessage();
            // The message id is the service id plus '!' plus the method name, cut at the first
            // underscore after position 0. For example, "orderSvc_2" with start gives
            // "orderSvc!start".
            int pos = beanName.indexOf('_');
            String msgId = beanName + '!' + name;

            if (pos > 0) {
                msgId = beanName.substring(0, pos) + '!' + name;
            }
            msg.setMessageId(msgId);
            // Sends the signature built from parameter type names, such as
            // "start(java.lang.String,int)", so overloaded methods can be told apart.
            StringBuilder sb = new StringBuilder();
            sb.append(name).append("(");
            for (int i = 0; i < paraCls.length; i++) {
                sb.append(paraCls[i].getName()).append(',');
            }
            if (paraCls.length > 0)
                sb.deleteCharAt(sb.length() - 1);
            sb.append(')');
            msg.put(RemotingConstants.METHOD_KEY, sb.toString());

            // Each argument is stored under RemotingConstants.ARG followed by its index, starting
            // at 0.
            for (int i = 0; i < paraCls.length; i++) {
                msg.put(RemotingConstants.ARG + i, args[i]);
            }
            SolarEvent event = new DefaultEvent();
            event.setMessage(msg);
            // process runs the round trip, and the reply is read back from the event.
            endPoint.process(event);
            msg = event.getMessage();
            // The message id is set again on the reply message.
            msg.setMessageId(msgId);
            // A failed reply becomes an exception built from its message text and thrown to the
            // proxy's caller.
            if (!msg.isSuccess()) {
                throw newException(msg.getMessage());
            }
            if (void.class.equals(clz)) {
                return null;
            }
            // The result is read under "@" + RESULT_LEY and converted to the method's return type.
            return SolarEventUtils.getValue(msg, "@" + RemotingConstants.RESULT_LEY, clz);
        }

        /**
         * Checks the message in order, so text containing both "error.system" and "error.sql"
         * yields a RuntimeException. A null message gives a RuntimeException with empty text, and
         * any unmatched text gives a BasicException.
         */
        public Throwable newException(String message) {
            if (message == null)
                return new RuntimeException("");
            if (message.indexOf("error.system") >= 0)
                return new RuntimeException(message);
            if (message.indexOf("error.sql") >= 0)
                return new SQLException(message);
            if (message.indexOf("error.solar") >= 0)
                return new SolarException(message);
            return new BasicException(message);
        }
    }

    /**
     * Builds a proxy for every client record and replaces any cached entry with the same service
     * id. An exception stops the loop and propagates, and clients loaded before it stay in the
     * map.
     */
    public void load() throws Exception {
        List<Client> clients = clientDao.findAllClient();
        if (clients != null) {
            for (Client client : clients) {
                TcpClientEndpoint endPoint = getTcpClientEndpoint(client);
                RemotingProcessClientService clientService = (RemotingProcessClientService)getProxyClass(endPoint, client.getServiceId());
                if(clientService!=null) {
                    proxyClientMap.put(client.getServiceId(), clientService);
                }
            }
        }
    }

    /**
     * Every cached proxy carries a DynamicProxy handler, so the cast reaches each endpoint to stop
     * it.
     */
    private void stopEndPoints() {
        for (RemotingProcessClientService clientService : proxyClientMap.values()) {
            ((DynamicProxy) Proxy.getInvocationHandler(clientService)).endPoint.stop();
        }
    }

    /**
     * A load failure is only logged, so the bean still starts, holding the entries built before
     * the failure.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            load();
        } catch (Exception e) {
            LOGGER.error("load proxy client service error", e);
        }
    }

    /**
     * Stops the endpoints before clearing the map, then loads again; if load throws, the map holds
     * only the clients loaded before the failure.
     */
    public synchronized void reload() throws Exception {
        stopEndPoints();
        proxyClientMap.clear();
        load();
    }

    @Override
    public synchronized void destroy() throws Exception {
        if (proxyClientMap != null) {
            stopEndPoints();
            proxyClientMap.clear();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setClientDao(ClientDao clientDao) {
        this.clientDao = clientDao;
    }

    public String getMsgHeadLength() {
        return msgHeadLength;
    }

    public void setMsgHeadLength(String msgHeadLength) {
        this.msgHeadLength = msgHeadLength;
    }

    public String getMsgBodyLength() {
        return msgBodyLength;
    }

    public void setMsgBodyLength(String msgBodyLength) {
        this.msgBodyLength = msgBodyLength;
    }

    public String getRemotingEngineDecoder() {
        return remotingEngineDecoder;
    }

    public void setRemotingEngineDecoder(String remotingEngineDecoder) {
        this.remotingEngineDecoder = remotingEngineDecoder;
    }

    public String getRemotingEngineEncoder() {
        return remotingEngineEncoder;
    }

    public void setRemotingEngineEncoder(String remotingEngineEncoder) {
        this.remotingEngineEncoder = remotingEngineEncoder;
    }
}

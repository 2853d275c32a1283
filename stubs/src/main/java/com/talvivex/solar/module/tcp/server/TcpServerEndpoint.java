/* Stand-in for a business system's Solar TCP server (com.talvivex.solar), which is not served: it answers the center's remoting calls on a loopback port. */
package com.talvivex.solar.module.tcp.server;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.impl.DefaultMessage;
import com.talvivex.solar.module.tcp.TcpEndpointSupport;
import com.talvivex.solar.remoting.RemotingConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * Reads requests framed as TcpClientEndpoint writes them, calls on the bean named by the message id before '!'
 * the method that METHOD_KEY names with the arguments ARG0.., and writes back the result or the error text.
 */
public class TcpServerEndpoint extends TcpEndpointSupport implements DisposableBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(TcpServerEndpoint.class);

	private int port;
	private ServerSocket serverSocket;

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "tcp-server-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread worker = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					LOGGER.warn("accept error", e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try {
			byte[] frame;
			OutputStream out = socket.getOutputStream();
			while ((frame = read(socket.getInputStream())) != null) {
				SolarMessage request = new DefaultMessage();
				request.setData(frame);
				SolarMessage reply = encode(call(decode(request)));
				out.write((byte[]) reply.getData());
				out.flush();
			}
		} catch (IOException e) {
			LOGGER.warn("connection error", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				LOGGER.warn("close error", e);
			}
		}
	}

	private SolarMessage call(SolarMessage request) {
		String messageId = request.getMessageId();
		SolarMessage reply = new DefaultMessage();
		reply.setMessageId(messageId);
		try {
			Object bean = applicationContext.getBean(messageId.substring(0, messageId.indexOf('!')));
			Method method = findMethod(bean.getClass(), (String) request.get(RemotingConstants.METHOD_KEY));
			Type[] types = method.getGenericParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = TypeUtils.cast(request.get(RemotingConstants.ARG + i), types[i], ParserConfig.getGlobalInstance());
			}
			reply.put(RemotingConstants.RESULT_LEY, method.invoke(bean, args));
			reply.setSuccess(true);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			LOGGER.warn("remoting call {} failed", messageId, cause);
			reply.setSuccess(false);
			reply.setMessage(cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage());
		}
		return reply;
	}

	/** signature: name(type1,type2) */
	private static Method findMethod(Class<?> clazz, String signature) throws NoSuchMethodException {
		for (Method method : clazz.getMethods()) {
			StringBuilder sb = new StringBuilder(method.getName()).append('(');
			for (Class<?> type : method.getParameterTypes()) {
				sb.append(type.getName()).append(',');
			}
			if (method.getParameterTypes().length > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			if (sb.append(')').toString().equals(signature)) {
				return method;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + signature);
	}

	public void destroy() throws Exception {
		serverSocket.close();
	}

	public int getPort() {
		return serverSocket == null ? port : serverSocket.getLocalPort();
	}

	public void setPort(int port) {
		this.port = port;
	}
}

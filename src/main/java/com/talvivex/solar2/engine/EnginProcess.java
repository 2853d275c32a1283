/*
 * Shared string constants: bean-name prefixes for remote processes and local work types, plus the
 * remote TCP client bean name.
 */
package com.talvivex.solar2.engine;

public interface EnginProcess {
	/**
	 * 远程进程的factoryBeanName前缀
	 */
	public static final String CENTER = "CENTER_";
	/**
	 * 本地工种的factoryBeanName前缀
	 */
	public static final String EMBED = "EMBED_";
	/**
	 * 远程TCP客户端的beanName
	 */
	public static final String REMOTE_TCP_CLIENT_FACTORY = "remoteTcpClientFactory";
}

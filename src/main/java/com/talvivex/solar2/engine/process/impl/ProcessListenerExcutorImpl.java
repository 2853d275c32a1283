/*
 * Runs the listener hooks of a process task, either by forwarding them to a remote client or by
 * calling a listener object held in the EL context. Each of the three dispatching entry points
 * (event, service-task preprocess, service-task process) checks the engine mode: CENTER takes the
 * remote path and any other mode takes the local path. The remote path reads a listener string of
 * the form client#name. It picks the remote client by the part before '#' and hands over the task
 * with its listener field set to the part after '#' for the duration of the call. The local path
 * looks the listener name up in the context and casts the result to the expected listener type.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.Constants;
import com.talvivex.solar2.engine.EnginProcess;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.EventListener;
import com.talvivex.solar2.engine.process.ProcessListenerExcutor;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.TaskListener;
import com.talvivex.solar2.engine.remote.RemoteTcpClientFactory;
import com.talvivex.solar2.engine.remote.service.RemotingProcessClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessListenerExcutorImpl implements ProcessListenerExcutor, EnginProcess {

	protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

	@Override
	public void doEventProcess(ELContext jContext, Task task, Event evt) {
		// Any mode other than CENTER runs the listener in this process.
		if (Constants.getENGINE_MODE().equals(CENTER)) {
			doRemoteEventProcess(jContext, task, evt);
		} else {
			doClientEventProcess(jContext, task, evt);
		}
	}

	@Override
	public void doRemoteEventProcess(ELContext jContext, Task task, Event evt) {
		String listener = task.getListener();

		// The string must contain a '#' separating the remote client name from the listener name;
		// for "billing#onPay" the client is "billing" and the remote listener is "onPay". Only the
		// first two parts are used, so "a#b#c" sends listener "b".
		if (listener.indexOf("#") == -1) {
			LOGGER.error("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
			throw new EngineException("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
		}

		String subs[] = listener.split("#");

		// The client factory is read from the EL context, so the caller must have stored it there
		// before a CENTER-mode call.
		RemoteTcpClientFactory remoteTcpClientFactory = (RemoteTcpClientFactory) jContext
				.get(REMOTE_TCP_CLIENT_FACTORY);
		RemotingProcessClientService client = null;
		try {
			client = remoteTcpClientFactory.getProxyClientService(subs[0]);
		} catch (Exception e) {
			// a failed lookup is reported below as an undefined client
		}
		if (client == null) {
			LOGGER.error("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
			throw new EngineException("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
		}

		// The remote side receives the task with only the bare listener name. The finally block
		// puts the full client#name back even if doProcess throws. This matters because Task
		// objects can be the shared instances held by TaskDepositoryImpl, and a stripped value
		// would fail the '#' check on the next call.
		task.setListener(subs[1]);
		try {
			client.doProcess(jContext.getParams(), task, evt);
		} finally {
			task.setListener(listener);
		}
	}

	@Override
	public void doClientEventProcess(ELContext jContext, Task task, Event evt) {
		// The listener name is a key into the EL context. A missing entry raises EngineException,
		// while an entry of another type fails on the cast with ClassCastException.
		Object listener = jContext.get(task.getListener());
		if (listener == null) {
			LOGGER.error("[{}] task listener [{}] not exist!", task.getTaskId(), task.getListener());
			throw new EngineException("[{}] task listener [{}] not exist!", task.getTaskId(), task.getListener());
		}
		((EventListener) listener).process(jContext.getParams(), task, evt);
	}

	@Override
	public void doServiceTaskPreprocess(ELContext jContext, Task task) {
		if (Constants.getENGINE_MODE().equals(CENTER)) {
			doRemoteServiceTaskPreprocess(jContext, task);
		} else {
			doClientServiceTaskPreprocess(jContext, task);
		}
	}

	@Override
	public void doRemoteServiceTaskPreprocess(ELContext jContext, Task task) {
		// Uses the same split and client lookup as doRemoteEventProcess, but on the task-listener
		// field instead of the event listener field, and the remote call is doPreprocess with no
		// event.
		String listener = task.getTaskListener();

		if (listener.indexOf("#") == -1) {
			LOGGER.error("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
			throw new EngineException("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
		}

		String subs[] = listener.split("#");

		RemoteTcpClientFactory remoteTcpClientFactory = (RemoteTcpClientFactory) jContext
				.get(REMOTE_TCP_CLIENT_FACTORY);

		RemotingProcessClientService client = null;
		try {
			client = remoteTcpClientFactory.getProxyClientService(subs[0]);
		} catch (Exception e) {
			// a failed lookup is reported below as an undefined client
		}
		if (client == null) {
			LOGGER.error("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
			throw new EngineException("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
		}

		task.setTaskListener(subs[1]);
		try {
			client.doPreprocess(jContext.getParams(), task);
		} finally {
			task.setTaskListener(listener);
		}
	}

	@Override
	public void doClientServiceTaskPreprocess(ELContext jContext, Task task) {
		// Unlike the event path, a TaskListener receives the whole ELContext rather than only its
		// parameters.
		Object taskListener = jContext.get(task.getTaskListener());
		if (taskListener == null) {
			LOGGER.error("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
			throw new EngineException("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
		}
		TaskListener listener = (TaskListener) taskListener;
		listener.preprocess(jContext, task);
	}

	@Override
	public void doServiceTaskProcess(ELContext jContext, Task task) {
		if (Constants.getENGINE_MODE().equals(CENTER)) {
			doRemoteServiceTaskProcess(jContext, task);
		} else {
			doClientServiceTaskProcess(jContext, task);
		}
	}

	@Override
	public void doRemoteServiceTaskProcess(ELContext jContext, Task task) {
		String listener = task.getTaskListener();

		if (listener.indexOf("#") == -1) {
			LOGGER.error("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
			throw new EngineException("[{}] task Listener   [{}] Format error !", task.getTaskId(), listener);
		}

		String subs[] = listener.split("#");

		RemoteTcpClientFactory remoteTcpClientFactory = (RemoteTcpClientFactory) jContext
				.get(REMOTE_TCP_CLIENT_FACTORY);
		RemotingProcessClientService client = null;
		try {
			client = remoteTcpClientFactory.getProxyClientService(subs[0]);
		} catch (Exception e) {
			// a failed lookup is reported below as an undefined client
		}
		if (client == null) {
			LOGGER.error("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
			throw new EngineException("[{}] task remoting client  [{}] not defined !", task.getTaskId(), subs[0]);
		}

		// The field is swapped and restored the same way as in doRemoteServiceTaskPreprocess; the
		// only difference is that the remote call is doProcess.
		task.setTaskListener(subs[1]);
		try {
			client.doProcess(jContext.getParams(), task);
		} finally {
			task.setTaskListener(listener);
		}
	}

	@Override
	public void doClientServiceTaskProcess(ELContext jContext, Task task) {
		Object taskListener = jContext.get(task.getTaskListener());
		if (taskListener == null) {
			LOGGER.error("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
			throw new EngineException("[{}] task listener [{}] not exist!", task.getTaskId(), task.getTaskListener());
		}
		TaskListener listener = (TaskListener) taskListener;
		listener.process(jContext, task);
	}

}

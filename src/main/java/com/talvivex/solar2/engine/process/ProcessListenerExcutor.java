/*
 * Runs listener work for events and service tasks against an ELContext. Each operation comes in
 * plain, remote and client variants. Event processing takes the task and the event. Service tasks
 * have a preprocess step and a process step that take only the task.
 */
package com.talvivex.solar2.engine.process;

import com.talvivex.solar.utils.el.ELContext;

public interface ProcessListenerExcutor {

	public void doEventProcess(ELContext context, Task task, Event event);

	public void doRemoteEventProcess(ELContext context, Task task, Event event);

	public void doClientEventProcess(ELContext context, Task task, Event event);

	public void doServiceTaskPreprocess(ELContext context, Task task);

	public void doRemoteServiceTaskPreprocess(ELContext context, Task task);

	public void doClientServiceTaskPreprocess(ELContext context, Task task);

	public void doServiceTaskProcess(ELContext context, Task task);

	public void doRemoteServiceTaskProcess(ELContext context, Task task);

	public void doClientServiceTaskProcess(ELContext context, Task task);

}

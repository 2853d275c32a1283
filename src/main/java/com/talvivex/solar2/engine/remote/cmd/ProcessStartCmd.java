/*
 * Starts a new run of a flow: it looks up the process id for flowId and runs the task traversal
 * from task id START.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.EngineException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * process start
 *
 */
public class ProcessStartCmd extends AbstractProcessCmd<Void> {

	private static final long serialVersionUID = 1L;
	private String flowId;
	private ELContext jContext;

	/**
	 * constructor
	 * 
	 * @param flowId
	 *            flow's id
	 * @param param
	 *            parameters content
	 * @param commandContext
	 *            command context container
	 * @see CommandContext
	 */
	public ProcessStartCmd(String flowId, Map<String, Object> param, CommandContext commandContext) {
		this.commandContext = commandContext;
		this.flowId = flowId;
		// The ELContext wraps param here at construction, and process passes this one context to
		// every task in the run.
		this.jContext =  new ELContext(commandContext.getBeans(), param);
	}

	@Override
	public Void execute() {
		
			String processId = commandContext.getProcessEngineConfiguration().getTaskDepository()
					.findFlowDef(flowId);
			LOGGER.info("=>EXCUTE processId={}", processId);
			// A null or empty process id throws before any task runs.
			if (StringUtils.isEmpty(processId))
				throw new EngineException("processId is null");
			process(processId, flowId, "START", jContext);
		
		return null;

	}

}

/*
 * Re-reads flow and task definitions by calling init on both depositories, flows first.
 */
package com.talvivex.solar2.engine.remote.cmd;

import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.Constants;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;

/**
 * reload task
 *
 */
public class ProcessReloadCmd extends AbstractProcessCmd<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * constructor
	 * 
	 * @param commandContext
	 *            command context container
	 * @see CommandContext
	 */
	public ProcessReloadCmd(CommandContext commandContext) {
		this.commandContext = commandContext;
	}

	@Override
	public Void execute() {
		LOGGER.info("=> EXCUTE PROCESS RELOAD...");
			ProcessEngineConfiguration conf = commandContext.getProcessEngineConfiguration();
			
			
			boolean change = false;
			// When the ignore-cache flag is on, it is switched off for the reload and restored in
			// finally, so an init that throws still leaves the flag as it was.
			if (Constants.isINGNORE_CACHE()) {
				change=true;
				Constants.setINGNORE_CACHE(false);
			}
			try {
				conf.getFlowDepository().init();
				conf.getTaskDepository().init();
			} finally {
				if (change) {
					Constants.setINGNORE_CACHE(true);
				}
			}
			
			return null;
		
	}

}

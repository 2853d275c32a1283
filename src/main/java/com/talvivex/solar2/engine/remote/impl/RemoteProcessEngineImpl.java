/*
 * Exposes the remote process engine operations by wrapping each call in a command object and
 * passing it to CommandExecutor, which runs it and hands back any result. Every command receives
 * the same commandContext, so start, query, prepare, reset, complete, timeout and reload all work
 * against the context set up from the engine configuration. Only start and complete log before
 * running their command.
 */
package com.talvivex.solar2.engine.remote.impl;

import com.talvivex.solar2.engine.CommandExecutor;
import com.talvivex.solar2.engine.process.Event;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.impl.ProcessEngineImpl;
import com.talvivex.solar2.engine.query.Pagination;
import com.talvivex.solar2.engine.remote.RemoteProcessEngine;
import com.talvivex.solar2.engine.remote.cmd.ProcessCompleteCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessCustomEventsCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessCustomPageEventsCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessPrepareCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessReloadCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessResetCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessStartCmd;
import com.talvivex.solar2.engine.remote.cmd.ProcessTimeOutCmd;

import java.util.Map;

public class RemoteProcessEngineImpl extends ProcessEngineImpl implements RemoteProcessEngine {

    /**
     * Holds no state of its own; the configuration is passed up so the inherited commandContext
     * used by every command below is available.
     */
    public RemoteProcessEngineImpl(ProcessEngineConfiguration processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public void start(String flowId, Map<String, Object> param) {
        // Logging happens before execution, so the flow id is recorded even if the start command
        // fails.
        LOGGER.info("=>START flowId={}", flowId);
        CommandExecutor.execute(new ProcessStartCmd(flowId, param, commandContext));
    }

    @Override
    public Pagination<Event> listCustomEvents(Map<String, Object> param) {
        // The param map is passed through unchanged; the command decides how it filters and pages
        // the events.
        return CommandExecutor.execute(new ProcessCustomEventsCmd(param, commandContext));
    }

    @Override
    public Pagination<Map<String, String>> queryCustomPageEvents(Map<String, Object> param) {
        return CommandExecutor.execute(new ProcessCustomPageEventsCmd(param, commandContext));
    }

    @Override
    public Event prepare(long eventId, Map<String, Object> param) {
        // Returns the Event produced by the prepare command for the given event id.
        return CommandExecutor.execute(new ProcessPrepareCmd(eventId, param, commandContext));
    }

    @Override
    public void reset(long eventId, Map<String, Object> param) {
        CommandExecutor.execute(new ProcessResetCmd(eventId, param, commandContext));
    }

    @Override
    public void complete(long eventId, String doneType, Map<String, Object> param) {
        // Logged before execution so the event id and done type appear even when completion fails.
        LOGGER.info("=>Complete eventId={},doneType={}", eventId, doneType);
        CommandExecutor.execute(new ProcessCompleteCmd(eventId, doneType, param, commandContext));
    }

    @Override
    public void timeout() {
        // Takes no ids or parameters; the timeout command works only from the shared command
        // context.
        CommandExecutor.execute(new ProcessTimeOutCmd(commandContext));

    }

    @Override
    public void reload() {
        // Like timeout, reload needs nothing beyond the shared command context.
        CommandExecutor.execute(new ProcessReloadCmd(commandContext));
    }

}

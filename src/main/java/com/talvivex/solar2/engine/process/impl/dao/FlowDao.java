/*
 * Declares reading flow definitions, either all of them or those of one process id, plus inserting
 * one flow and deleting by process id.
 */
package com.talvivex.solar2.engine.process.impl.dao;

import com.talvivex.solar2.engine.process.Flow;

import java.util.List;

public interface FlowDao {

    public List<Flow> selectFlow();
    public List<Flow> selectFlowByProcessId(String processId);

    public void insertFlow(Flow flow);
    public void deleteFlow(String processId);
}

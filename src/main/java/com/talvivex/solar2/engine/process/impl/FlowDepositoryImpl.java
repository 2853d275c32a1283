/*
 * Keeps the flow definitions of all processes and answers lookups by process id and by source
 * task. init loads every flow from FlowDao into a static map grouped by process id and shared by
 * all instances, unless Constants.isINGNORE_CACHE() is true, in which case the map is left as it
 * was. Lookups read that map, except in debug mode, where each call queries FlowDao directly;
 * listFlow always queries FlowDao.
 */
package com.talvivex.solar2.engine.process.impl;

import com.talvivex.solar.common.DepositorySupport;
import com.talvivex.solar2.engine.Constants;
import com.talvivex.solar2.engine.process.Flow;
import com.talvivex.solar2.engine.process.FlowDepository;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.impl.dao.FlowDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowDepositoryImpl  extends DepositorySupport implements FlowDepository {

    /**
     * Process id to its flows in the order selectFlow returned them; filled by init, so lookups
     * outside debug mode find nothing before init runs.
     */
    protected static final Map<String, List<Flow>> flows = new HashMap<String, List<Flow>>();

    private FlowDao flowDao;

    @Override
    public void init() {
        if (Constants.isINGNORE_CACHE()) {
            return;
        }
        // Cleared before reloading so a repeated init does not append duplicate flows.
        flows.clear();
        List<Flow> fs = flowDao.selectFlow();
        for (Flow flow : fs) {
            List<Flow> fl = flows.get(flow.getProcessId());
            if (fl == null) {
                fl = new ArrayList<Flow>();
                flows.put(flow.getProcessId(), fl);
            }
            fl.add(flow);
        }
    }

    @Override
    public List<Flow> listFlowByProcessId(String processId) {
        List<Flow> list = null;
        if (ProcessEngineConfiguration.enableDebug()) {
            list = flowDao.selectFlowByProcessId(processId);
        } else {
            // An unknown id gets a fresh empty list that is not stored; a known id returns the
            // cached list itself, so changes made by the caller alter the cache.
            list = flows.containsKey(processId) ? flows.get(processId) : new ArrayList<Flow>();
        }
        return list;
    }


    @Override
    public Flow findFlowByProcessId(String processId, String task) {
        List<Flow> l = listFlowByProcessId(processId);
        for (Flow f : l) {
            // task must be non-null; the first flow in list order whose source equals it is
            // returned, and null means none matched.
            if (task.equals(f.getSource())) {
                return f;
            }
        }
        return null;
    }

    @Override
    public Flow[] listFlowByProcessId(String processId, String task) {
        List<Flow> l = listFlowByProcessId(processId);
        // This local list shadows the static cache field of the same name.
        List<Flow> flows = new ArrayList<Flow>();
        for (Flow f : l) {
            if (task.equals(f.getSource())) {
                flows.add(f);
            }
        }
        return flows.toArray(new Flow[flows.size()]);
    }

    @Override
    public List<Flow> listFlow() {
        return flowDao.selectFlow();
    }

    public FlowDao getFlowDao() {
        return flowDao;
    }

    public void setFlowDao(FlowDao flowDao) {
        this.flowDao = flowDao;
    }
}

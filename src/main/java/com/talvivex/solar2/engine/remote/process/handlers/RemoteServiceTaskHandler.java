/*
 * Runs a service task by sending its expressions to remote clients, grouped by service id. The
 * expression holds lines and ';'-separated parts of the form "serviceId#expr"; these are merged
 * into one ';'-terminated expression string per service id, in order of first appearance. For each
 * group a proxy client is fetched from the RemoteTcpClientFactory stored in the EL context and
 * given the group's expressions together with the context parameters. A missing client stops the
 * task with an EngineException; otherwise the flow moves on to the next task.
 */
package com.talvivex.solar2.engine.remote.process.handlers;

import com.talvivex.solar.utils.el.ELContext;
import com.talvivex.solar2.engine.EnginProcess;
import com.talvivex.solar2.engine.EngineException;
import com.talvivex.solar2.engine.process.Task;
import com.talvivex.solar2.engine.process.impl.TaskHandler;
import com.talvivex.solar2.engine.process.impl.TaskParameter;
import com.talvivex.solar2.engine.process.impl.TaskResult;
import com.talvivex.solar2.engine.process.impl.handlers.DefaultTaskHandler;
import com.talvivex.solar2.engine.remote.RemoteTcpClientFactory;
import com.talvivex.solar2.engine.remote.service.RemotingProcessClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

/**
 * 服务节点处理器
 * 
 * 按服务ID将表达式分组,交给对应的远程客户端执行
 * 
 */
public class RemoteServiceTaskHandler extends DefaultTaskHandler implements TaskHandler, EnginProcess {

    @Override
    public TaskResult process(Stack<TaskParameter> stack, String processId, String flowId, Task task, ELContext jContext) {
        LOGGER.info("=>EXECUTE {}.{}.{}[{}].", processId, flowId, task.getTaskId(), task.getExpression());

        // An empty or null expression has nothing to run and is rejected before any client is
        // contacted.
        if (StringUtils.isEmpty(task.getExpression())) {
            LOGGER.error("[{}] task Expression  not defined !", task.getTaskId());
            throw new EngineException("[{}] task Expression  not defined !", task.getTaskId());
        }
        // 按serviceId 分组的表达式列表
        List<RemoteExpression> expList = getRemoteExpressionList(task.getExpression(), task.getTaskId());

        // The factory must already be in the context under REMOTE_TCP_CLIENT_FACTORY; the handler
        // does not create it.
        RemoteTcpClientFactory remoteTcpClientFactory = (RemoteTcpClientFactory) jContext.get(REMOTE_TCP_CLIENT_FACTORY);

        for (RemoteExpression exp : expList) {
            // 获取ServiceId获取client;
            RemotingProcessClientService client = null;
            // Errors from the factory are only logged, so they end up in the same null-client
            // check as an unknown service id.
            try {
                client = remoteTcpClientFactory.getProxyClientService(exp.getServiceId());
            } catch (Exception e) {
                LOGGER.error("get remoting client [{}] error", exp.getServiceId(), e);
            }

            if (client == null) {
                LOGGER.error("[{}] task remoting client  [{}] not defined !", task.getTaskId(),
                        exp.getServiceId());
                throw new EngineException("[{}] task remoting client  [{}] not defined !",
                        task.getTaskId(),
                        exp.getServiceId());
            }

            // Groups are sent one after another in list order; an exception from one client
            // prevents the later groups from running.
            client.doService(exp.getExpressions(), jContext.getParams());
        }

        LOGGER.info("=>OK {}.{}[{}].", processId, task.getTaskId(), task.getExpression());

        // Only reached once every group's doService call has returned.
        return new TaskResult(processId, next(processId, flowId, task.getTaskId()));
    }

    /**
     * 获取List<RemoteExpression>
     * 
     * @param expression
     * @param taskId
     * @return
     */
    public List<RemoteExpression> getRemoteExpressionList(String expression, String taskId) {
        // 按换行符进行任务分组
        String lineSeparator = "\r\n|\r|\n"; // \r\n、\r 或 \n
        // Splits on \r\n, \r or \n. For "a#x=1;b#y=2\na#z=3" the result is a:"x=1;z=3;" and
        // b:"y=2;".
        String[] subs = expression.split(lineSeparator);// 尝试对任务进行分割
        List<RemoteExpression> expList = new ArrayList<RemoteExpression>(); // 客户端表达式信息
        Map<String, Object> expMap = new HashMap<String, Object>();

        for (String sub : subs) {
            // Blank lines are skipped, but an empty part between two semicolons has no '#' and
            // throws in doExpression.
            if (StringUtils.isEmpty(sub)) {
                continue;
            }

            String[] tsubs = sub.split(";");

            for (String tsub : tsubs) {
                doExpression(tsub, expMap, expList);
            }
        }

        return expList;
    }

    /**
     * Parses one "serviceId#expr" part and either appends it to that service's existing group or
     * starts a new group at the end of expList.
     */
    private void doExpression(String sub, Map<String, Object> expMap, List<RemoteExpression> expList) {
        sub = sub.replace("\n", "");// 去掉换行符
        if (sub.indexOf("#") == -1) {
            LOGGER.error("serviceTask Expression   [{}] Format error !", sub);
            throw new EngineException("serviceTask Expression   [{}] Format error !", sub);
        }

        // A limit of 2 splits only on the first '#', so the expression part may itself contain
        // '#'.
        String[] arr = sub.split("#", 2);

        // expMap only records which service ids already have a group; the stored 0 is never read.
        if (expMap.containsKey(arr[0])) {
            for (RemoteExpression exp : expList) {
                if (exp.getServiceId().equals(arr[0])) {
                    exp.setExpressions(exp.getExpressions() + arr[1] + ";");
                }
            }

        } else {
            expMap.put(arr[0], 0);

            RemoteExpression exp = new RemoteExpression();
            exp.setServiceId(arr[0]);
            exp.setExpressions(arr[1] + ";");
            expList.add(exp);
        }
    }

    /**
     * One group: a service id and its expressions, each followed by ';'.
     */
    public static class RemoteExpression {
        private String serviceId;
        private String expressions;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getExpressions() {
            return expressions;
        }

        public void setExpressions(String expressions) {
            this.expressions = expressions;
        }

    }

}

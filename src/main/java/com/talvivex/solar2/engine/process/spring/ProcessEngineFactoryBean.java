/*
 * Spring factory that builds the process engine from an injected ProcessEngineConfiguration.
 * getObject fills in an expression manager and a bean map backed by the application context when
 * the configuration lacks them, builds the engine, then attaches a CommandContext carrying the
 * configuration and the task handler factory. The application context arrives through
 * setApplicationContext, which Spring calls before getObject.
 */
package com.talvivex.solar2.engine.process.spring;

import com.talvivex.solar2.engine.AbstractProcessEngine;
import com.talvivex.solar2.engine.CommandContext;
import com.talvivex.solar2.engine.process.ProcessEngine;
import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;
import com.talvivex.solar2.engine.process.impl.handlers.TaskHandlerFactoryImpl;
import com.talvivex.solar2.engine.spring.SpringBeanFactoryProxyMap;
import com.talvivex.solar2.engine.spring.SpringExpressionManager;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProcessEngineFactoryBean implements FactoryBean, DisposableBean, ApplicationContextAware {
    protected ProcessEngineConfiguration processEngineConfiguration;
    protected ApplicationContext applicationContext;
    protected AbstractProcessEngine processEngine;
    protected TaskHandlerFactoryImpl taskHandlerFactory;

    @Override
    public void destroy() throws Exception {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public ProcessEngine getObject() throws Exception {
        // Runs before the beans default below, so the expression manager gets getBeans() as it
        // stands at this point; without an application context no expression manager is set.
        initializeExpressionManager();
        if (processEngineConfiguration.getBeans() == null) {
            processEngineConfiguration.setBeans(new SpringBeanFactoryProxyMap(applicationContext));
        }
        this.processEngine = processEngineConfiguration.buildProcessEngine();

        // The command context must be on the engine before the no-argument setTaskHandlerFactory
        // call, since it is the only route here by which the handler factory reaches the engine.
        CommandContext commandContext = new CommandContext();
        commandContext.setProcessEngineConfiguration(processEngineConfiguration);
        commandContext.setTaskHandlerFactory(taskHandlerFactory);
        processEngine.setCommandContext(commandContext);
        processEngine.setTaskHandlerFactory();
        return processEngine;
    }

    protected void initializeExpressionManager() {
        if (processEngineConfiguration.getExpressionManager() == null) {
            if (applicationContext != null) {
                processEngineConfiguration.setExpressionManager(new SpringExpressionManager(applicationContext, processEngineConfiguration.getBeans()));
            }
        }
    }

    @Override
    public Class<ProcessEngine> getObjectType() {
        return ProcessEngine.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    public ProcessEngineConfiguration getProcessEngineConfiguration() {
        return processEngineConfiguration;
    }

    public void setProcessEngineConfiguration(ProcessEngineConfiguration processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
    }

    public void setTaskHandlerFactory(TaskHandlerFactoryImpl taskHandlerFactory) {
        this.taskHandlerFactory = taskHandlerFactory;
    }
}

/*
 * Spring-specific process engine configuration that adds nothing to its parent.
 */
package com.talvivex.solar2.engine.process.spring;

import com.talvivex.solar2.engine.process.ProcessEngineConfiguration;

public class SpringProcessEngineConfiguration extends ProcessEngineConfiguration {}

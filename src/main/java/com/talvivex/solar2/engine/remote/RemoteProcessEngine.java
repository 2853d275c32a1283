/*
 * Marks a process engine as remote; it adds no methods.
 */
package com.talvivex.solar2.engine.remote;

import com.talvivex.solar2.engine.process.ProcessEngine;

public interface RemoteProcessEngine extends ProcessEngine {
}

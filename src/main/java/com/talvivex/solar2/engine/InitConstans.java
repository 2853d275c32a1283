/*
 * Bean-style setters that forward into Constants' static fields, so configuration can fill them.
 */
package com.talvivex.solar2.engine;

public class InitConstans {
	public void setEngineMode(String engineMode) {
		Constants.setENGINE_MODE(engineMode);
	}

	public void setIngnoreCache(boolean ingnoreCache) {
		Constants.setINGNORE_CACHE(ingnoreCache);
	}
}

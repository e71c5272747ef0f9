package com.solbevia.ugmate.config;

import com.solbevia.ugmate.R;

/**
 * The develop environment: its URLs come from res/raw/develop_config. The constructor must not log, since
 * logging reads the shared Config while it is being built.
 */
public class DevelopConfig extends Config {

	public DevelopConfig() {
		packagedConfigFileID = R.raw.develop_config;
	}
}

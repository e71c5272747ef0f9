package com.solbevia.ugmate.config;

import com.solbevia.ugmate.R;

/**
 * The beta environment: its URLs come from res/raw/test_config. The constructor must not log, since
 * logging reads the shared Config while it is being built.
 */
public class BetaConfig extends Config {

	public BetaConfig() {
		packagedConfigFileID = R.raw.test_config;
	}
}

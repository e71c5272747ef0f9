package com.solbevia.ugmate.config;

import com.solbevia.ugmate.R;

/**
 * The release environment: its URLs come from res/raw/release_config. The constructor must not log, since
 * logging reads the shared Config while it is being built.
 */
public class ReleaseConfig extends Config {

	public ReleaseConfig() {
		packagedConfigFileID = R.raw.release_config;
	}
}

/*
 * Read-only access to initialization inputs: init settings, an AdRepositoryConfig (returned by
 * getAdProviderConfig), a session id and the InitParams timeouts.
 */
package com.drabenex.xmediator.core.domain.initialization;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig;
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams;

public interface InitConfig {
	InitSettings getInitSettings();

	AdRepositoryConfig getAdProviderConfig();

	String getSessionId();

	InitParams getInitParams();
}

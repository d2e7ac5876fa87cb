/*
 * Gson type token that keeps Map<String, ? extends MediationNetworkMappingSerializable> available
 * despite generic type erasure.
 */
package com.drabenex.xmediator.core.infrastructure.repositories;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class MediationNetworkMappingTypeToken extends TypeToken<Map<String, ? extends MediationNetworkMappingSerializable>> {}

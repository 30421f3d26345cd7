/*
 * Config discover-device request with no fields of its own; only the inherited messagename and
 * modelname from the meta-info lookup reach the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for DiscoverDevice API for the Config model
 **/

@ApiModel(description = "Request Object for DiscoverDevice API for the Config model")
public class ConfigDiscoverDeviceRequest extends CSRModelMessage {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigDiscoverDeviceRequest {\n");
		sb.append("}\n");
		return sb.toString();
	}
}

/*
 * Config get-message-params request that carries no payload; serializing it yields just the
 * inherited messagename and modelname resolved by its class name.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetMessageParams API for the Config model
 **/

@ApiModel(description = "Request Object for GetMessageParams API for the Config model")
public class ConfigGetMessageParamsRequest extends CSRModelMessage {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigGetMessageParamsRequest {\n");
		sb.append("}\n");
		return sb.toString();
	}
}

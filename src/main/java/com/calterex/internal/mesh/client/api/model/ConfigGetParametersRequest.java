/*
 * Empty Config get-parameters request whose JSON holds only the messagename and modelname the base
 * class looks up by class name.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetParameters API for the Config model
 **/

@ApiModel(description = "Request Object for GetParameters API for the Config model")
public class ConfigGetParametersRequest extends CSRModelMessage {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigGetParametersRequest {\n");
		sb.append("}\n");
		return sb.toString();
	}
}

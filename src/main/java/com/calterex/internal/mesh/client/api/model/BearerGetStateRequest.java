package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetState API for the Bearer model
 */

@ApiModel(description = "Request Object for GetState API for the Bearer model")
public class BearerGetStateRequest extends CSRModelMessage {

	/**
	 * Declares no fields of its own, so this prints only the class header and closing brace.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BearerGetStateRequest {\n");

		sb.append("}\n");
		return sb.toString();
	}
}

/*
 * Base class for the mesh model request and response objects; its two getters produce the JSON
 * messagename and modelname keys through a static meta-info lookup shared by all subclasses and
 * keyed by each subclass's simple name.
 */
package com.calterex.internal.mesh.client.api.model;

import com.calterex.internal.mesh.client.impl.ModelMetaInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModelProperty;

public class CSRModelMessage {

	// Mesh Model meta info object.
	static ModelMetaInfo modelMetaInfo;

	@ApiModelProperty(required = true, value = "Message to fetch. The Message field is a string that determines the Message Name that can be returned in the corresponding CSR_MESH_MESSAGE message.")
	@JsonProperty("messagename")
	public String getMessageName() {
		// getClass() resolves to the runtime subclass, so a ConfigInfoResponse looks up
		// "ConfigInfoResponse"; modelMetaInfo must be assigned first or this throws
		// NullPointerException.
		return modelMetaInfo.getMessageName(this.getClass().getSimpleName());
	}

	@ApiModelProperty(required = true, value = "Model to fetch. The Model field is a string that determines the Model Name that can be returned in the corresponding CSR_MESH_MESSAGE message.")
	@JsonProperty("modelname")
	public String getModelName() {
		return modelMetaInfo.getModelName(this.getClass().getSimpleName());
	}

}

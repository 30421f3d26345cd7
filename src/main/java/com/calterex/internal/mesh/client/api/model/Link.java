/*
 * Describes one hypermedia link: a relation name, the HTTP method to use and the target URI, read
 * from and written to JSON as rel, method and href. All three start as null, and any that is null
 * is left out of the serialised form.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Hateoas Link Object.")
public class Link extends CSRModelMessage {
	/**
	 * The constant names match the HTTP verbs exactly because Jackson's default enum mapping uses
	 * the name. A lowercase "get" in the JSON would not bind by default.
	 */
	public enum MethodEnum {
		 GET,  POST,  PUT,  PATCH,  DELETE
	};
	private String rel = null;
	private MethodEnum method = null;
	private String href = null;

	/**
	 *Actual URI String.
	**/
	@JsonProperty("href")
	@ApiModelProperty(required = false, value = "Actual URI String.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getHref() {
		return href;
	}


	/**
	 *HTTP Method
	**/
	@JsonProperty("method")
	@ApiModelProperty(required = false, value = "HTTP Method")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public MethodEnum getMethod() {
		return method;
	}


	/**
	 *Relation to the resource.
	**/
	@JsonProperty("rel")
	@ApiModelProperty(required = false, value = "Relation to the resource.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getRel() {
		return rel;
	}


	public void setHref(String href) {
	this.href = href;
	}

	public void setMethod(MethodEnum method) {
	this.method = method;
	}

	public void setRel(String rel) {
	this.rel = rel;
	}


	/**
	 * Prints rel, method and href in declaration order, one per line, showing null for any unset
	 * value.
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class Link {\n");

		sb.append("  rel: ").append(rel).append("\n");
		sb.append("  method: ").append(method).append("\n");
		sb.append("  href: ").append(href).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}

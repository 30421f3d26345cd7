/*
 * Holds one page of tenant listings as TenantInfoResponse entries matching the query, together
 * with the page number, page size and maximum result count. Its shape and JSON keys mirror
 * GetSitesResponse, with tenants in place of sites. Unset counts are omitted when serialized, and
 * the tenant list starts empty so it is still written. Callers receive it through
 * GetTenantsResponseCallback.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Get Tenants Call")
public class GetTenantsResponse extends CSRModelMessage {

  /**
   * Empty by default, so getTenants returns a list rather than null when the reply lacks a tenants
   * key. setTenants stores the caller's reference, null included.
   */
  private List<TenantInfoResponse> tenants = new ArrayList<TenantInfoResponse>();
  /**
   * Boxed like the other counts, so a missing page, page_size or maximum_results stays null. Code
   * that unboxes any of them to int must check for null first or it throws NullPointerException.
   */
  private Integer page = null;
  private Integer pageSize = null;
  private Integer maximumResults = null;

  /**
     * Maximum number of results in the response.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("maximum_results")
  @ApiModelProperty(required = false, value = "Maximum number of results in the response.")
  public Integer getMaximumResults() {
    return maximumResults;
  }

  /**
     * Page number of the response.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("page")
  @ApiModelProperty(required = false, value = "Page number of the response.")
  public Integer getPage() {
    return page;
  }

  /**
     * Page size of the response.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("page_size")
  @ApiModelProperty(required = false, value = "Page size of the response.")
  public Integer getPageSize() {
    return pageSize;
  }

  /**
     * Array of Tenants retrieved as per the query parameters.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("tenants")
  @ApiModelProperty(required = false, value = "Array of Tenants retrieved as per the query parameters.")
  public List<TenantInfoResponse> getTenants() {
    return tenants;
  }

  public void setMaximumResults(Integer maximumResults) {
    this.maximumResults = maximumResults;
  }

  public void setPage(Integer page) {
    this.page = page;
  }

  public void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }

  public void setTenants(List<TenantInfoResponse> tenants) {
    this.tenants = tenants;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetTenantsResponse {\n");
    
    // Labels follow the JSON keys, so page_size and maximum_results appear in snake case even
    // though the fields are camel case.
    sb.append("  tenants: ").append(tenants).append("\n");
    sb.append("  page: ").append(page).append("\n");
    sb.append("  page_size: ").append(pageSize).append("\n");
    sb.append("  maximum_results: ").append(maximumResults).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

/*
 * Holds one page of site listings as SiteInfoResponse entries, together with the page number, page
 * size and maximum result count returned with them. The class does no paging of its own; it only
 * carries these numbers. Unset counts are omitted from serialized JSON, while the site list starts
 * empty and is still written. Callers receive it through GetSitesResponseCallback.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Get Sites Call.")
public class GetSitesResponse extends CSRModelMessage {

  /**
   * Empty by default, so iterating getSites does not meet null when the reply lacks a sites key.
   * setSites stores whatever list is passed, including null.
   */
  private List<SiteInfoResponse> sites = new ArrayList<SiteInfoResponse>();
  /**
   * All three counts are boxed Integers that stay null when the JSON omits them, so unboxing any
   * of them to int needs a null check first.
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
     * The page number of the response.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("page")
  @ApiModelProperty(required = false, value = "The page number of the response.")
  public Integer getPage() {
    return page;
  }

  /**
     * The page size of the response.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("page_size")
  @ApiModelProperty(required = false, value = "The page size of the response.")
  public Integer getPageSize() {
    return pageSize;
  }

  /**
     * Array of all sites.
     */
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("sites")
  @ApiModelProperty(required = false, value = "Array of all sites.")
  public List<SiteInfoResponse> getSites() {
    return sites;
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

  public void setSites(List<SiteInfoResponse> sites) {
    this.sites = sites;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetSitesResponse {\n");
    
    // Sites print first, before the paging numbers, matching the order in which the fields are
    // declared.
    sb.append("  sites: ").append(sites).append("\n");
    sb.append("  page: ").append(page).append("\n");
    sb.append("  page_size: ").append(pageSize).append("\n");
    sb.append("  maximum_results: ").append(maximumResults).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}

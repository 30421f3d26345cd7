/*
 * Request body for the Tuning GetStats call, carrying only the list of reply parts still missing,
 * which Jackson writes under the key MissingReplyParts.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for GetStats API for the Tuning model")
public class TuningGetStatsRequest extends CSRModelMessage {

  /**
   * Starts empty, so an untouched request serializes as an empty array rather than leaving the key
   * out; only an explicit null drops it under NON_NULL.
   */
  private List<Integer> missingReplyParts = new ArrayList<Integer>();

  /**
   * Bitset of missing reply parts (0 means send all)
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("MissingReplyParts")
  @ApiModelProperty(required = true, value = "Bitset of missing reply parts (0 means send all)")
  public List<Integer> getMissingReplyParts() {
    return missingReplyParts;
  }

  /**
   * Bitset of missing reply parts (0 means send all)
   * @param missingReplyParts
   **/
  public void setMissingReplyParts(List<Integer> missingReplyParts) {
    // Stores the given list reference without copying it.
    this.missingReplyParts = missingReplyParts;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningGetStatsRequest {\n");
    
    sb.append("  MissingReplyParts: ").append(missingReplyParts).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

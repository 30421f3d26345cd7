/*
 * Carries the single FirstType value of a Sensor GetTypes request as a mutable bean that Jackson
 * serializes through its annotated getter and that toString renders for logs. The value is one
 * constant of the nested enum or null. Nothing here converts it to a number, checks it, or
 * requires it to be set before serialization, so the required flag on the property only documents
 * the API.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetTypes API for the Sensor model
 **/
@ApiModel(description = "Request Object for GetTypes API for the Sensor model")
public class SensorGetTypesRequest extends CSRModelMessage  {
  
    /**
   *The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding SENSOR_TYPES message. 
  **/
    public enum FirstTypeEnum {
    /**
     * Under Jackson's default enum handling these constants are written to JSON by name, so
     * renaming one, for example smoke, changes the text that is sent. The first constant, unknown,
     * has ordinal 0 and the rest follow in declared order.
     */
    unknown,
      internal_air_temperature,
      external_air_temperature,
      desired_air_temperature,
      internal_humidity,
      external_humidity,
      external_dewpoint,
      internal_door,
      external_door,
      internal_window,
      external_window,
      solar_energy,
      number_of_activations,
      fridge_temperature,
      desired_fridge_temperature,
      freezer_temperature,
      desired_freezer_temperature,
      oven_temperature,
      desired_oven_temperature,
      seat_occupied,
      washing_machine_state,
      dish_washer_state,
      clothes_dryer_state,
      toaster_state,
      carbon_dioxide,
      carbon_monoxide,
      smoke,
      water_level,
      hot_water_temperature,
      cold_water_temperature,
      desired_water_temperature,
      cooker_hob_back_left_state,
      desired_cooker_hob_back_left_state,
      cooker_hob_front_left_state,
      desired_cooker_hob_front_left_state,
      cooker_hob_back_middle_state,
      desired_cooker_hob_back_middle_state,
      cooker_hob_front_middle_state,
      desired_cooker_hob_front_middle_state,
      cooker_hob_back_right_state,
      desired_cooker_hob_back_right_state,
      cooker_hob_front_right_state,
      desired_cooker_hob_front_right_state,
      desired_wakeup_alarm_time,
      desired_second_wakeup_alarm_time,
      passive_infrared_state,
      water_flowing,
      desired_water_flow,
      audio_level,
      desired_audio_level,
      fan_speed,
      desired_fan_speed,
      wind_speed,
      wind_speed_gust,
      wind_direction,
      wind_direction_gust,
      rain_fall_last_hour,
      rain_fall_today,
      barometric_pressure,
      soil_temperature,
      soil_moisure,
      window_cover_position,
      desired_window_cover_position,
      generic_1_byte,
      generic_2_byte,
      generic_1_byte_typed,
      generic_2_byte_typed,
      generic_3_byte_typed
        };
    /**
     * Stays null until setFirstType is called; while it is null, the getter's NON_NULL rule leaves
     * the FirstType key out of the JSON entirely.
     */
    private FirstTypeEnum firstType = null;
    
    
    /**
   *The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding SENSOR_TYPES message. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("FirstType")
  
  @ApiModelProperty(required = true, value = "The FirstType field is a 16-bit unsigned integer that determines the first Type that can be returned in the corresponding SENSOR_TYPES message.")
  public FirstTypeEnum getFirstType() {
    return firstType;
  }
  /**
   * Accepts any constant or null with no check, so passing null is how the field is cleared.
   */
  public void setFirstType(FirstTypeEnum firstType) {
    this.firstType = firstType;
  }

  

  @Override
  public String toString()  {
    // Output is multi-line and labels the field with its JSON key. For firstType smoke it is the
    // class line, then FirstType: smoke indented by two spaces, then a closing brace, each ending
    // in a newline; an unset field prints null.
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorGetTypesRequest {\n");
    sb.append("  FirstType: ").append(firstType).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Builds the body of a Sensor SetState request that pairs a sensor type with a repeat interval;
 * both are marked required and both are mapped to JSON through annotated getters. Neither value is
 * checked: each starts null and is omitted from JSON until set. The interval is stored as any
 * Integer, even though the API text calls it an 8-bit count of seconds. toString lists Type before
 * RepeatInterval, although the getters are declared in the other order.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Sensor model
 **/
@ApiModel(description = "Request Object for SetState API for the Sensor model")
public class SensorSetStateRequest extends CSRModelMessage  {
  
    /**
   *Sensor type.The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state. 
  **/
    public enum TypeEnum {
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
     * Null until setType is called. It stays a constant name; no numeric form is computed in this
     * class.
     */
    private TypeEnum type = null;
    /**
     * Integer rather than int, so an unset value is null and gets omitted. Values below 0 or above
     * 255, for example 300, are kept and serialized unchanged, so range checks fall to the caller.
     */
    private Integer repeatInterval = null;
    
    
    /**
   *How often the sensor value is repeated. The RepeatInterval is an 8-bit unsigned integer representing the interval in seconds between repeated transmissions of sensor values by this device. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("RepeatInterval")
  
  @ApiModelProperty(required = true, value = "How often the sensor value is repeated. The RepeatInterval is an 8-bit unsigned integer representing the interval in seconds between repeated transmissions of sensor values by this device.")
  public Integer getRepeatInterval() {
    return repeatInterval;
  }
  /**
   * Boxing allows null here, which clears the interval from later JSON output.
   */
  public void setRepeatInterval(Integer repeatInterval) {
    this.repeatInterval = repeatInterval;
  }

  
  /**
   *Sensor type.The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Type")
  
  @ApiModelProperty(required = true, value = "Sensor type.The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state.")
  public TypeEnum getType() {
    return type;
  }
  /**
   * Accepts null and any constant, including unknown, without complaint.
   */
  public void setType(TypeEnum type) {
    this.type = type;
  }

  

  @Override
  public String toString()  {
    // For Type smoke and RepeatInterval 10 the text is the class line, then Type: smoke, then
    // RepeatInterval: 10, then a closing brace, each on its own line, with the fields indented by
    // two spaces.
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorSetStateRequest {\n");
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Holds one actuator's acknowledged value as a bean that Jackson maps to and from JSON under the
 * keys Type, Value and DeviceID. Each getter carries the JSON name and a NON_NULL rule, so a field
 * left null is dropped from serialized output, while the setters only store what they are given.
 * ActuatorValueAckResponse keeps a list of these under its value_ack key, and toString gives a
 * multi-line dump for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Actuator ValueAck response object
 **/
@ApiModel(
  description = "The actual Actuator ValueAck response object")
public class ActuatorValueAck extends CSRModelMessage  {
  
  /**
   * With default Jackson settings these constants map to the Type key by exact name, so renaming
   * one changes the string expected on the wire; for example internal_air_temperature travels as
   * that literal text.
   */
  public enum TypeEnum {
    
    unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed
  }
  
  private TypeEnum type = null;
  /**
   * Starts as an empty list rather than null, so a fresh object serializes Value as [] and callers
   * can add to the list through getValue without a setter; it becomes null only through
   * setValue(null).
   */
  private List<Integer> value = new ArrayList<Integer>();
  private Integer deviceId = null;

  
  /**
   * Id of the responding device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  
  /**
   * Actuator type. The Type field is a 16-bit value that determines the actuator type.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Type")
  @ApiModelProperty(required = false, value = "Actuator type. The Type field is a 16-bit value that determines the actuator type." )
  public TypeEnum getType() {
    return type;
  }

  
  /**
   * Actuator value associated to the provided type.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Value")
  @ApiModelProperty(required = false, value = "Actuator value associated to the provided type." )
  public List<Integer> getValue() {
    // Returns the live list, not a copy, so changes the caller makes show up in this object and in
    // its toString.
    return value;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public void setValue(List<Integer> value) {
    this.value = value;
  }


  /**
   * Prints each field on its own line, in declaration order; null fields print as null and the
   * list prints in List form, for example Value: [12, 0].
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActuatorValueAck {\n");
    
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Value: ").append(value).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

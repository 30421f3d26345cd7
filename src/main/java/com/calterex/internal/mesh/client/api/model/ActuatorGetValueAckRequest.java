/*
 * Holds the single actuator type for a get-value-ack request. Jackson writes it under the Type key
 * and leaves it out while it is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetValueAck API for the Actuator model
 * 
 **/
@ApiModel(description = "Request Object for GetValueAck API for the Actuator model")
public class ActuatorGetValueAckRequest extends CSRModelMessage {

  /**
   * Actuator type. The Type field is a 16-bit value that determines the actuator type.
   **/
  public enum TypeEnum {
    /**
     * The constants sit in a fixed order starting with unknown at ordinal 0, and inserting or
     * reordering entries shifts every later ordinal. ActuatorSetValueRequest.TypeEnum,
     * ActuatorTypes.TypesEnum and ActuatorGetTypesRequest.FirstTypeEnum repeat the same names, but
     * each is its own type. Moving a value between them needs a conversion, for example valueOf on
     * the constant's name.
     */
    unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed
  }

  /**
   * Starts as null. The required flag on the getter only documents the model, and while type is
   * unset the NON_NULL rule leaves the Type key out of the JSON.
   */
  private TypeEnum type = null;

  /**
   * Actuator type. The Type field is a 16-bit value that determines the actuator type.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Type")
  @ApiModelProperty(required = true, value = "Actuator type. The Type field is a 16-bit value that determines the actuator type.")
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActuatorGetValueAckRequest {\n");

    // An unset type prints as null, and a set one prints its constant name.
    sb.append("  Type: ").append(type).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

/*
 * Represents one device's reported sensor state, the element type of the state list in
 * SensorStateResponse, as a Jackson-mapped bean. It carries the sensor type, the repeat interval
 * and the responding device's id. None of the three is required or validated, and each is left out
 * of the JSON while null. Unlike SensorSetStateRequest it adds DeviceID, and its type enum is a
 * separate nested type with the same constants.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Sensor State response object
 **/
@ApiModel(description = "The actual Sensor State response object")
public class SensorState extends CSRModelMessage  {
  
    /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state. 
  **/
    public enum TypeEnum {
    /**
     * This enum is separate from SensorSetStateRequest.TypeEnum despite having identical
     * constants, so copying a reported type into a set-state request needs a by-name conversion
     * such as valueOf(name()).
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
     * Null until set; incoming JSON without a Type key never calls the setter, so the field stays
     * null.
     */
    private TypeEnum type = null;
    /**
     * Boxed so that a reply with no interval stays null and is skipped when written back out; no
     * range is enforced.
     */
    private Integer repeatInterval = null;
    
    
    /**
     * Tells which device produced this entry, so entries in a response list holding several of
     * them can be told apart by it; null when not supplied.
     */
    private Integer deviceId = null;
  /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Type")
  
  @ApiModelProperty(value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type for the associated state.")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  
  /**
   *How often the sensor value is repeated. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("RepeatInterval")
  
  @ApiModelProperty(value = "How often the sensor value is repeated.")
  public Integer getRepeatInterval() {
    return repeatInterval;
  }
  public void setRepeatInterval(Integer repeatInterval) {
    this.repeatInterval = repeatInterval;
  }

  
  /**
   *Id of the responding device 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  
  @ApiModelProperty(value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  

  @Override
  public String toString()  {
    // Prints all three fields in declaration order. For type smoke, interval 5 and device 32770
    // the lines are Type: smoke, RepeatInterval: 5 and DeviceID: 32770, with null shown for any
    // unset field.
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorState {\n");
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

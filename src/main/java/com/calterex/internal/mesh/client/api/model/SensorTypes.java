package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Sensor Types response object
 */
@ApiModel(description = "The actual Sensor Types response object")
public class SensorTypes  extends CSRModelMessage{
  
  /**
   * Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message shall be ordered by sensor type number and shall always be higher than the FirstType in the corresponding SENSOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding SENSOR_GET_TYPES message.
   */
  public enum TypesEnum {
    
    /**
     * Constants are declared in sensor type number order, and Jackson maps each one by its exact
     * name. Reordering or renaming a constant changes which JSON strings are accepted and emitted.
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
   * This starts as an empty list rather than null, so a fresh object has an empty Types list.
   * Because of NON_NULL on the getter, it is still written as an empty array unless it is set to
   * null.
   */
  private List<TypesEnum> types = new ArrayList<TypesEnum>();
  
  /**
   * Id of the responding device
   **/
  private Integer deviceId = null;
  /**
   * Jackson needs this no-argument constructor to deserialize the object, after which it fills the
   * fields through the setters.
   */
  public SensorTypes(){
  }
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    // This returns null until it is set, and in that case the DeviceID property is left out of the
    // JSON.
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  
  /**
   * Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message shall be ordered by sensor type number and shall always be higher than the FirstType in the corresponding SENSOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding SENSOR_GET_TYPES message.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Types")
  @ApiModelProperty(required = false, value = "Array of sensor types supported (16 bits per type). The Types field is a variable length sequence of sensor types that the device sending this message supports. The sensor types included in this message shall be ordered by sensor type number and shall always be higher than the FirstType in the corresponding SENSOR_GET_TYPES message. Note: This field can be zero octets in length if a device does not support any sensor types greater than or equal to the FirstType in the corresponding SENSOR_GET_TYPES message.")
  public List<TypesEnum> getTypes() {
    // This returns the live list, not a copy, so a caller that changes it changes this object.
    return types;
  }

  /**
   * This stores the caller's list as given. Passing null drops Types from the JSON output.
   */
  public void setTypes(List<TypesEnum> types) {
    this.types = types;
  }


  /**
   * Each field goes on its own line under its JSON name, and null fields print as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorTypes {\n");
    
    sb.append("  Types: ").append(types).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

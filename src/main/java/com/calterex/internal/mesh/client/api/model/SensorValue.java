package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Sensor Value response object
 */
@ApiModel(description = "The actual Sensor Value response object")
public class SensorValue  extends CSRModelMessage{
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value. 
   */
  public enum TypeEnum {
    
    /**
     * These constant names are the JSON strings for Type. The list and its order must match the
     * other sensor type enums in this package, because values are not converted between them
     * automatically.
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
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value. 
   **/
  private TypeEnum type = null;
  /**
   * This holds a Value of 1 to 4 octets as a list of Integers. How the list is read depends on
   * Type. It starts empty rather than null.
   */
  private List<Integer> value = new ArrayList<Integer>();
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length. 
   */
  public enum Type2Enum {
    
    /**
     * This is a separate enum with the same constants as TypeEnum. Copying Type into Type2 needs a
     * conversion by name, such as Type2Enum.valueOf(type.name()).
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
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length. 
   **/
  private Type2Enum type2 = null;
  /**
   * This starts as an empty list, not null, so NON_NULL still writes "Value2": [] even when Type2
   * is null. Set it to null to leave it out.
   */
  private List<Integer> value2 = new ArrayList<Integer>();
  
  /**
   * Id of the responding device
   **/
  private Integer deviceId = null;
  /**
   * This no-argument constructor is needed for Jackson deserialization.
   */
  public SensorValue(){
  }
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value. 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Type")
  @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.")
  public TypeEnum getType() {
    // This returns null until it is set, and then "Type" is left out of the JSON.
    return type;
  }

  
  public void setType(TypeEnum type) {
    this.type = type;
  }


  /**
   * This is null unless it is set, and then DeviceID is not serialized.
   */
  @JsonInclude(value = Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  
  /**
   * Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Value")
  @ApiModelProperty(required = false, value = "Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.")
  public List<Integer> getValue() {
    // This returns the live list, so changes made by the caller change this object.
    return value;
  }

  public void setValue(List<Integer> value) {
    this.value = value;
  }

  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length. 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Type2")
  @ApiModelProperty(required = false, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length.")
  public Type2Enum getType2() {
    // This returns null when no second type is present, and then "Type2" is omitted.
    return type2;
  }

  
  public void setType2(Type2Enum type2) {
    this.type2 = type2;
  }


  
  /**
   * Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field shall only be included if the Type2 field exists. 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Value2")
  @ApiModelProperty(required = false, value = "Sensor value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field shall only be included if the Type2 field exists.")
  public List<Integer> getValue2() {
    return value2;
  }

  /**
   * Nothing here checks that Value2 is only set when Type2 is set. The caller must keep the two
   * fields consistent.
   */
  public void setValue2(List<Integer> value2) {
    this.value2 = value2;
  }


  /**
   * Fields print in wire order, Type and Value first, then Type2 and Value2, with DeviceID last.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorValue {\n");
    
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Value: ").append(value).append("\n");
    sb.append("  Type2: ").append(type2).append("\n");
    sb.append("  Value2: ").append(value2).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

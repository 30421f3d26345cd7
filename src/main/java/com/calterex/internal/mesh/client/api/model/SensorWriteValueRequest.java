package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for WriteValue API for the Sensor model
 */
@ApiModel(description = "Request Object for WriteValue API for the Sensor model")
public class SensorWriteValueRequest  extends CSRModelMessage{
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value. 
   */
  public enum TypeEnum {
    
    /**
     * These constant names are the JSON strings for Type. They are kept in the same order as the
     * other sensor type enums, but they are a distinct Java type.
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
   * This starts as an empty list, not null. Even though the model marks Value as required, nothing
   * here checks that it is filled before sending.
   */
  private List<Integer> value = new ArrayList<Integer>();
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type of the value. This field is optional, and can be zero octets in length. 
   */
  public enum Type2Enum {
    
    /**
     * This is a separate enum with the same constants as TypeEnum. Converting between them needs
     * valueOf on the constant name.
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
   * This starts empty, so "Value2": [] is sent unless it is set to null. Set it to null when there
   * is no Type2.
   */
  private List<Integer> value2 = new ArrayList<Integer>();
  /**
   * This no-argument constructor is needed for Jackson deserialization.
   */
  public SensorWriteValueRequest(){
  }
  
  /**
   * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value. 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Type")
  @ApiModelProperty(required = true, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type of the value.")
  public TypeEnum getType() {
    // Type is marked required in the API model, but the field still defaults to null. When it is
    // null, "Type" is left out of the JSON.
    return type;
  }

  
  public void setType(TypeEnum type) {
    this.type = type;
  }


  
  /**
   * Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Value")
  @ApiModelProperty(required = true, value = "Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type field.")
  public List<Integer> getValue() {
    // This returns the live list, not a copy.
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
   * Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field is optional, and can be zero octets in length. 
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("Value2")
  @ApiModelProperty(required = false, value = "Sensor Value. The Value field is from 1 to 4 octets in length; the format of this field is determined by the Type2 field. This field is optional, and can be zero octets in length.")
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
   * The output has no DeviceID line, because this request class has no such field.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorWriteValueRequest {\n");
    
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Value: ").append(value).append("\n");
    sb.append("  Type2: ").append(type2).append("\n");
    sb.append("  Value2: ").append(value2).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

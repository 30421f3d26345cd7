/*
 * Describes a Sensor ReadValue request that names up to two sensor types to read, as a
 * Jackson-mapped bean with one required and one optional property. Type and Type2 use two separate
 * nested enums with the same constants in the same order, so a value cannot be assigned from one
 * to the other directly. Converting by name, for example Type2Enum.valueOf(type.name()), works
 * because the names match. Neither setter validates, and nothing here stops both fields from
 * naming the same type or Type2 from being set while Type is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for ReadValue API for the Sensor model
 **/
@ApiModel(description = "Request Object for ReadValue API for the Sensor model")
public class SensorReadValueRequest extends CSRModelMessage  {
  
    /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read. 
  **/
    public enum TypeEnum {
    /**
     * By default Jackson writes and reads these constant names for the Type key, so they must stay
     * in step with Type2Enum below. Dropping or renaming a constant here alone breaks name-based
     * conversion between the two enums.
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
     * Null until setType is called. Because serialization skips null, a request built without it
     * is serialized with no Type key, even though the property is marked required.
     */
    private TypeEnum type = null;
    
    
    /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional. 
  **/
    public enum Type2Enum {
    /**
     * Has the same constants as TypeEnum in the same order, so ordinal() of a given name agrees
     * between the two enums; keep both lists identical when editing either one.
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
     * Left null for a single-type read; the NON_NULL rule on its getter then omits Type2, which is
     * how the optional second type is expressed.
     */
    private Type2Enum type2 = null;
    
    
    
    
  /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Type")
  
  @ApiModelProperty(required = true, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read.")
  public TypeEnum getType() {
    // Returns the stored constant as is. Jackson calls this getter, so the annotations above it,
    // not the field, control the JSON name Type.
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  
  /**
   *Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional. 
  **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("Type2")
  
  @ApiModelProperty(value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional.")
  public Type2Enum getType2() {
    return type2;
  }
  /**
   * Passing null removes a previously set second type from later serialization.
   */
  public void setType2(Type2Enum type2) {
    this.type2 = type2;
  }

  

  @Override
  public String toString()  {
    // Both fields are always printed, and unset ones show as null. For Type external_humidity with
    // no Type2, the lines read Type: external_humidity and Type2: null between the class line and
    // the closing brace.
    StringBuilder sb = new StringBuilder();
    sb.append("class SensorReadValueRequest {\n");
    sb.append("  Type: ").append(type).append("\n");
    sb.append("  Type2: ").append(type2).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}

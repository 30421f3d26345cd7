/*
 * Request for a sensor reading of a chosen type, sent under the Type key as the name of a TypeEnum
 * constant. The field starts null and is dropped from the JSON until set.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for GetState API for the Sensor model")
public class SensorGetStateRequest extends CSRModelMessage {
    /**
     * Jackson writes the constant's name, e.g. internal_air_temperature, not a number. Reading
     * JSON back needs the exact lower-case, underscore name, and an unknown name does not match
     * any constant.
     */
    private TypeEnum type = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor types being configured.")
    public TypeEnum getType() {
        return type;
    }
    public void setType(TypeEnum type) {
        this.type = type;
    }
    @Override
    public String toString()  {
        return "class SensorGetStateRequest {\n" +
                "  Type: " + type + "\n" +
                "}\n";

    }

    /**
     * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor types being configured.
     */
    public static enum TypeEnum {
        /**
         * Renaming a constant changes the string sent and accepted for it. Inserting or reordering
         * constants shifts every later ordinal; for example, unknown is 0 and
         * internal_air_temperature is 1 now. Keep the order if any code relies on ordinal().
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed
    }
}

/*
 * Encodes typed environmental readings, such as temperatures, humidity, door, window, appliance
 * and hob states, wind and rain, into small fixed-size byte buffers, and decodes them back. Each
 * static factory checks its input, scales it to an unsigned integer where needed, and writes it
 * through writeEncoded into a buffer whose length comes from encodedSizes, indexed by the type's
 * ordinal. getValue reverses the encoding and returns a map from a field name to a Long, Float or
 * enum value. getEncodedType, getEncodedValue and setEncodedValue expose the raw type and value
 * bytes to other code in the package, while writeToParcel, the Parcel constructor and CREATOR
 * carry the type ordinal and bytes through Android Parcels. The declaration order of SensorType is
 * part of the encoding, because each ordinal is the type number, the Parcel value and the index
 * into encodedSizes.
 */
package com.calterex.csrmesh2;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.HashMap;

/**
 * A SensorValue represents a type, value pair which describe some property of
 * the environment of a device, for an example temperature.
 */
public class SensorValue implements Parcelable {
    /**
     * Number of bytes getEncodedType uses for the type ordinal; two bytes hold ordinals up to
     * 65535, far more than the number of SensorType constants.
     */
    protected static final int LENGTH_TYPE = 2;
    /**
     * Android rebuilds SensorValue objects from a Parcel through this creator, as the Parcelable
     * contract requires; createFromParcel hands the Parcel to the Parcel constructor, which reads
     * fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<SensorValue> CREATOR 
    	= new Parcelable.Creator<SensorValue>() {
			public SensorValue createFromParcel(Parcel in) {
			    return new SensorValue(in);
			}
		
			// Only allocates an array of nulls of the requested size, as the Parcelable contract
			// expects; no SensorValue objects are built here.
			public SensorValue[] newArray(int size) {
			    return new SensorValue[size];
			}
    };
    
    /**
     * Byte length of the encoded value for each SensorType, indexed by ordinal, so entry i must
     * describe the i-th constant; inserting or reordering a SensorType without the matching change
     * here shifts every later size. UNKNOWN has size 0, giving an empty buffer, and
     * EXTERNAL_AIR_TEMPERATURE has 4 because it holds two 2-byte temperatures; the largest size is
     * 4, which matches the limit in writeEncoded.
     */
    private static final int[] encodedSizes = {
    	0,	// SensorValue.SensorType.UNKNOWN
    	2,	// SensorValue.SensorType.INTERNAL_AIR_TEMPERATURE
    	4,	// SensorValue.SensorType.EXTERNAL_AIR_TEMPERATURE
    	2,	// SensorValue.SensorType.DESIRED_AIR_TEMPERATURE
    	1,	// SensorValue.SensorType.INTERNAL_HUMIDITY
    	1,	// SensorValue.SensorType.EXTERNAL_HUMIDITY
    	2,	// SensorValue.SensorType.EXTERNAL_DEWPOINT
    	1,	// SensorValue.SensorType.INTERNAL_DOOR
    	1,	// SensorValue.SensorType.EXTERNAL_DOOR
    	1,	// SensorValue.SensorType.INTERNAL_WINDOW
    	1,	// SensorValue.SensorType.EXTERNAL_WINDOW
    	2,	// SensorValue.SensorType.SOLAR_ENERGY
    	2,	// SensorValue.SensorType.NUMBER_OF_ACTIVATIONS
    	2,	// SensorValue.SensorType.FRIDGE_TEMPERATURE
    	2,	// SensorValue.SensorType.DESIRED_FRIDGE_TEMPERATURE
    	2,	// SensorValue.SensorType.FREEZER_TEMPERATURE
    	2,	// SensorValue.SensorType.DESIRED_FREEZER_TEMPERATURE
    	2,	// SensorValue.SensorType.OVEN_TEMPERATURE
    	2,	// SensorValue.SensorType.DESIRED_OVEN_TEMPERATURE
    	1,	// SensorValue.SensorType.SEAT_OCCUPIED
    	1,	// SensorValue.SensorType.WASHING_MACHINE_STATE
    	1,	// SensorValue.SensorType.DISH_WASHER_STATE
    	1,	// SensorValue.SensorType.CLOTHES_DRYER_STATE
    	1,	// SensorValue.SensorType.TOASTER_STATE
    	2,	// SensorValue.SensorType.CARBON_DIOXIDE
    	2,	// SensorValue.SensorType.CARBON_MONOXIDE
    	2,	// SensorValue.SensorType.SMOKE
    	1,	// SensorValue.SensorType.WATER_LEVEL
    	2,	// SensorValue.SensorType.HOT_WATER_TEMPERATURE
    	2,	// SensorValue.SensorType.COLD_WATER_TEMPERATURE
    	2,	// SensorValue.SensorType.DESIRED_WATER_TEMPERATURE
    	1,	// SensorValue.SensorType.COOKER_HOB_BACK_LEFT_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_BACK_LEFT_STATE
    	1,	// SensorValue.SensorType.COOKER_HOB_FRONT_LEFT_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_FRONT_LEFT_STATE
    	1,	// SensorValue.SensorType.COOKER_HOB_BACK_MIDDLE_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_BACK_MIDDLE_STATE
    	1,	// SensorValue.SensorType.COOKER_HOB_FRONT_MIDDLE_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE
    	1,	// SensorValue.SensorType.COOKER_HOB_BACK_RIGHT_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_BACK_RIGHT_STATE
    	1,	// SensorValue.SensorType.COOKER_HOB_FRONT_RIGHT_STATE
    	1,	// SensorValue.SensorType.DESIRED_COOKER_HOB_FRONT_RIGHT_STATE
    	2,	// SensorValue.SensorType.DESIRED_WAKEUP_ALARM_TIME
    	2,	// SensorValue.SensorType.DESIRED_SECOND_WAKEUP_ALARM_TIME
    	1,	// SensorValue.SensorType.PASSIVE_INFRARED_STATE
    	2,	// SensorValue.SensorType.WATER_FLOWING
    	2,	// SensorValue.SensorType.DESIRED_WATER_FLOW
    	1,	// SensorValue.SensorType.AUDIO_LEVEL
    	1,	// SensorValue.SensorType.DESIRED_AUDIO_LEVEL
    	1,	// SensorValue.SensorType.FAN_SPEED
    	1,	// SensorValue.SensorType.DESIRED_FAN_SPEED
    	2,	// SensorValue.SensorType.WIND_SPEED
    	2,	// SensorValue.SensorType.WIND_SPEED_GUST
    	1,	// SensorValue.SensorType.WIND_DIRECTION
    	1,	// SensorValue.SensorType.WIND_DIRECTION_GUST
    	2,	// SensorValue.SensorType.RAIN_FALL_LAST_HOUR
    	2,	// SensorValue.SensorType.RAIN_FALL_TODAY
    	2,	// SensorValue.SensorType.BAROMETRIC_PRESSURE
    	2,	// SensorValue.SensorType.SOIL_TEMPERATURE
    	1,	// SensorValue.SensorType.SOIL_MOISURE
    	1,	// SensorValue.SensorType.WINDOW_COVER_POSITION
    	1,	// SensorValue.SensorType.DESIRED_WINDOW_COVER_POSITION
    	1,	// SensorValue.SensorType.GENERIC_1_BYTE
    	2	// SensorValue.SensorType.GENERIC_2_BYTE
    };
    
	/**
	 * Describes the state of a door.
	 */
	public enum DoorState {
		/**
		 * Each constant carries the number written into the one-byte field; encoding and fromValue
		 * go through this number, not the ordinal, so the declaration order of these constants
		 * does not change what is stored.
		 */
		OPEN_UNLOCKED(2), CLOSED_UNLOCKED(1), CLOSED_LOCKED(0);
		private final int value;
	
		/**
		 * Linear search over the constants for a matching number; a byte holding a number with no
		 * constant, such as 3, returns null, and getValue then stores that null under its key.
		 * Though private, getValue can call it because the enclosing class sees private members of
		 * its nested types.
		 */
		private static DoorState fromValue(final int value) {
			for (DoorState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private DoorState(final int value) {
		    this.value = value;
		}
	
		/**
		 * Public access to the stored number; the factories in the enclosing class read the
		 * private field directly and do not go through this getter.
		 */
		public int getValue() { return value; }
	};

	/**
	 * Describes the state of a window.
	 */
	public enum WindowState {
		/**
		 * Numbers 0 to 3 cover all four constants, so a decoded byte above 3 maps to null in
		 * fromValue.
		 */
		OPEN_SECURE(2), OPEN_INSECURE(3), CLOSED_SECURE(0), CLOSED_INSECURE(1);
		private final int value;
	
		private static WindowState fromValue(final int value) {
			for (WindowState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private WindowState(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};

	/**
	 * Describes the state of a seat.
	 */
	public enum SeatState {
		/**
		 * Numbers 0 to 2 are defined; any other byte decodes to null when a SEAT_OCCUPIED value is
		 * read.
		 */
		CONTINUOUSLY_OCCUPIED(2), OCCUPIED(1), EMPTY(0);
		private final int value;
	
		private static SeatState fromValue(final int value) {
			for (SeatState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private SeatState(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};

	/**
	 * Describes the state of a passive infra-red sensor
	 */
	public enum MovementState {
		/**
		 * Only 0 and 1 are defined, so the single PASSIVE_INFRARED_STATE byte decodes to null for
		 * anything else.
		 */
		MOVEMENT_DETECTED(1), NO_MOVEMENT(0);
		private final int value;
	
		private static MovementState fromValue(final int value) {
			for (MovementState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private MovementState(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};

    /**
     * Describes the state of an appliance
     */
	public enum ApplianceState {
		/**
		 * Phases are numbered 0 to 5 independently of the declaration order; the same numbers
		 * serve the washing machine, dish washer, clothes dryer and toaster types, which differ
		 * only in their SensorType.
		 */
		WASHING(4), COOLING_DOWN(2), IDLE(0), HEATING_UP(1), POST_WASH(5), PRE_WASH(3);
		private final int value;
	
		private static ApplianceState fromValue(final int value) {
			for (ApplianceState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private ApplianceState(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};
	
	/**
     * Describes the state of a cooking hob
     */
	public enum CookerHobState {
		/**
		 * LEVEL_1 to LEVEL_9 carry their own level as number, OFF_COLD is 0 and OFF_HOT is 10, so
		 * every state fits the one byte the hob types use; bytes above 10 decode to null.
		 */
		OFF_COLD(0), OFF_HOT(10), LEVEL_8(8), LEVEL_9(9), LEVEL_4(4), 
		LEVEL_5(5), LEVEL_6(6), LEVEL_7(7), LEVEL_1(1), LEVEL_2(2), LEVEL_3(3);
		private final int value;
	
		private static CookerHobState fromValue(final int value) {
			for (CookerHobState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private CookerHobState(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};
	
    /**
     * Describes the rotation of a fan
     */
	public enum ForwardBackward {
		/**
		 * Only 1 and 2 are defined, so a stored 0 decodes to null; desiredFanSpeed writes these
		 * numbers into DESIRED_FAN_SPEED.
		 */
		FORWARD(1), BACKWARDS(2);
		private final int value;
	
		private static ForwardBackward fromValue(final int value) {
			for (ForwardBackward state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}

		private ForwardBackward(final int value) {
		    this.value = value;
		}
	
		public int getValue() { return value; }
	};
    
    /**
     * Describes the direction of some phenomenon
     */
	public enum Direction {
		/**
		 * The sixteen directions are spaced 16 apart from 0 to 240, with NORTH 0, EAST 64, SOUTH
		 * 128 and WEST 192, so each fits the single byte of WIND_DIRECTION; a byte that is not a
		 * multiple of 16, or above 240, decodes to null.
		 */
		NORTH_OF_NORTH_WEST(240), EAST_OF_SOUTH_EAST(80), NORTH(0), 
			SOUTH_OF_SOUTH_EAST(112), EAST_OF_NORTH_EAST(48), 
			WEST(192), WEST_OF_SOUTH_WEST(176), NORTH_EAST(32), 
			SOUTH_OF_SOUTH_WEST(144), WEST_OF_NORTH_WEST(208), 
			SOUTH_EAST(96), SOUTH_WEST(160), NORTH_WEST(224), 
			NORTH_OF_NORTH_EAST(16), EAST(64), SOUTH(128);
		private final int value;
	
		private static Direction fromValue(final int value) {
			for (Direction direction : values()) {
				if (direction.value == value) {
					return direction;
				}
			}
			return null;
		}

		private Direction(final int value) {
			this.value = value;
		}
	
		public int getValue() { return value; }
	};

	/**
	 * Describes the type of a value. The type determines what sort of value has
	 * been received, and the size.
	 */
	public enum SensorType {
		/**
		 * Each constant's ordinal is its type number in getEncodedType, its value in the Parcel
		 * and its index into encodedSizes; inserting a constant anywhere but the end changes the
		 * numbers of every later type and breaks agreement with bytes produced before the change.
		 */
		UNKNOWN,
		INTERNAL_AIR_TEMPERATURE, 
		EXTERNAL_AIR_TEMPERATURE, 
		DESIRED_AIR_TEMPERATURE, 
		INTERNAL_HUMIDITY, 
		EXTERNAL_HUMIDITY, 
		EXTERNAL_DEWPOINT, 
		INTERNAL_DOOR, 
		EXTERNAL_DOOR, 
		INTERNAL_WINDOW, 
		EXTERNAL_WINDOW, 
		SOLAR_ENERGY, 
		NUMBER_OF_ACTIVATIONS, 
		FRIDGE_TEMPERATURE, 
		DESIRED_FRIDGE_TEMPERATURE,
		FREEZER_TEMPERATURE, 
		DESIRED_FREEZER_TEMPERATURE,
		OVEN_TEMPERATURE, 
		DESIRED_OVEN_TEMPERATURE,
		SEAT_OCCUPIED,
		WASHING_MACHINE_STATE, 
		DISH_WASHER_STATE,
		CLOTHES_DRYER_STATE, 
		TOASTER_STATE,
		CARBON_DIOXIDE, 
		CARBON_MONOXIDE, 
		SMOKE, 
		WATER_LEVEL, 
		HOT_WATER_TEMPERATURE, 
		COLD_WATER_TEMPERATURE, 
		DESIRED_WATER_TEMPERATURE, 
		COOKER_HOB_BACK_LEFT_STATE,
		DESIRED_COOKER_HOB_BACK_LEFT_STATE,
		COOKER_HOB_FRONT_LEFT_STATE, 
		DESIRED_COOKER_HOB_FRONT_LEFT_STATE, 
		COOKER_HOB_BACK_MIDDLE_STATE, 
		DESIRED_COOKER_HOB_BACK_MIDDLE_STATE, 
		COOKER_HOB_FRONT_MIDDLE_STATE, 
		DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE, 
		COOKER_HOB_BACK_RIGHT_STATE, 
		DESIRED_COOKER_HOB_BACK_RIGHT_STATE, 
		COOKER_HOB_FRONT_RIGHT_STATE, 
		DESIRED_COOKER_HOB_FRONT_RIGHT_STATE,
		DESIRED_WAKEUP_ALARM_TIME,
		DESIRED_SECOND_WAKEUP_ALARM_TIME,
		PASSIVE_INFRARED_STATE,
		WATER_FLOWING,
		DESIRED_WATER_FLOW,
		AUDIO_LEVEL,
		DESIRED_AUDIO_LEVEL,
		FAN_SPEED,
		DESIRED_FAN_SPEED,
		WIND_SPEED,
		WIND_SPEED_GUST,
		WIND_DIRECTION,
		WIND_DIRECTION_GUST,
		RAIN_FALL_LAST_HOUR,
		RAIN_FALL_TODAY,
		BAROMETRIC_PRESSURE,
		SOIL_TEMPERATURE,
		SOIL_MOISURE,
		WINDOW_COVER_POSITION,
		DESIRED_WINDOW_COVER_POSITION,
		GENERIC_1_BYTE,
		GENERIC_2_BYTE
	}

	/**
	 * Set only by a constructor; selects both the buffer size and the decoding branch in getValue.
	 */
	private SensorType type;
	/**
	 * Value bytes, exactly encodedSizes[type.ordinal()] long when built from a SensorType; the
	 * factories fill it by offset and setEncodedValue only replaces its contents, never its
	 * length.
	 */
	private byte[] encodedBytes;
	
	/**
	 * Integer factories copy the int into a long so the range check and writeEncoded use the same
	 * type; values outside 0..255 throw IllegalArgumentException before the buffer is written, and
	 * an accepted value fills the single byte of AUDIO_LEVEL.
	 */
	public static SensorValue audioLevel(int decibel) {
		SensorValue audioLevel = new SensorValue(SensorType.AUDIO_LEVEL); 
		long decibelLong = decibel;
		if ((decibelLong < 0) || (decibelLong > 255)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		audioLevel.writeEncoded(decibelLong, 0, 1);

		return audioLevel;
	}

	/**
	 * Accepts 0 to 65535, the full range of the two-byte BAROMETRIC_PRESSURE field, stored
	 * unscaled.
	 */
	public static SensorValue barometricPressure(int airPressure) {
		SensorValue barometricPressure = new SensorValue(SensorType.BAROMETRIC_PRESSURE); 
		long airPressureLong = airPressure;
		if ((airPressureLong < 0) || (airPressureLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		barometricPressure.writeEncoded(airPressureLong, 0, 2);

		return barometricPressure;
	}

	/**
	 * The float is divided by the double 1e-06, so the division runs in double and the cast
	 * truncates toward zero: an input of 0.001 stores 1000. Since the stored number must stay
	 * within 0..65535, inputs up to about 0.065535 are accepted; getValue multiplies by 1e-06 to
	 * undo the scaling.
	 */
	public static SensorValue carbonDioxide(float ppm) {
		SensorValue carbonDioxide = new SensorValue(SensorType.CARBON_DIOXIDE); 
		long ppmLong = (long) (ppm / 1e-06);
		if ((ppmLong < 0) || (ppmLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		carbonDioxide.writeEncoded(ppmLong, 0, 2);

		return carbonDioxide;
	}

	/**
	 * Same scaling and range as carbonDioxide; only the SensorType tag differs, so the two decode
	 * through the same formula in getValue.
	 */
	public static SensorValue carbonMonoxide(float ppm) {
		SensorValue carbonMonoxide = new SensorValue(SensorType.CARBON_MONOXIDE); 
		long ppmLong = (long) (ppm / 1e-06);
		if ((ppmLong < 0) || (ppmLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		carbonMonoxide.writeEncoded(ppmLong, 0, 2);

		return carbonMonoxide;
	}

	/**
	 * Enum factories need no range check because every state number already fits the one-byte
	 * field; a null state throws NullPointerException when its value field is read.
	 */
	public static SensorValue clothesDryerState(ApplianceState applianceState) {
		SensorValue clothesDryerState = new SensorValue(SensorType.CLOTHES_DRYER_STATE); 
		clothesDryerState.writeEncoded(applianceState.value, 0, 1);

		return clothesDryerState;
	}

	/**
	 * Temperatures are stored in units of 0.03125 K: 293.15 / 0.03125 = 9380.8, truncated to 9380,
	 * which getValue decodes as 293.125. Inputs below 2048 K fit the 0..65535 range, and a value a
	 * little below zero, such as -0.01, truncates to 0 and passes the check.
	 */
	public static SensorValue coldWaterTemperature(float temperatureKelvin) {
		SensorValue coldWaterTemperature = new SensorValue(SensorType.COLD_WATER_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		coldWaterTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return coldWaterTemperature;
	}

	/**
	 * Hob factories differ only in the SensorType they tag; the CookerHobState number goes into
	 * byte 0 of the one-byte buffer, and getValue decodes every hob type back to a CookerHobState
	 * under key cookerHobState.
	 */
	public static SensorValue cookerHobBackLeftState(CookerHobState cookerHobState) {
		SensorValue cookerHobBackLeftState = new SensorValue(SensorType.COOKER_HOB_BACK_LEFT_STATE); 
		cookerHobBackLeftState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobBackLeftState;
	}

	public static SensorValue cookerHobBackMiddleState(CookerHobState cookerHobState) {
		SensorValue cookerHobBackMiddleState = new SensorValue(SensorType.COOKER_HOB_BACK_MIDDLE_STATE); 
		cookerHobBackMiddleState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobBackMiddleState;
	}

	public static SensorValue cookerHobBackRightState(CookerHobState cookerHobState) {
		SensorValue cookerHobBackRightState = new SensorValue(SensorType.COOKER_HOB_BACK_RIGHT_STATE); 
		cookerHobBackRightState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobBackRightState;
	}

	public static SensorValue cookerHobFrontLeftState(CookerHobState cookerHobState) {
		SensorValue cookerHobFrontLeftState = new SensorValue(SensorType.COOKER_HOB_FRONT_LEFT_STATE); 
		cookerHobFrontLeftState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobFrontLeftState;
	}

	public static SensorValue cookerHobFrontMiddleState(CookerHobState cookerHobState) {
		SensorValue cookerHobFrontMiddleState = new SensorValue(SensorType.COOKER_HOB_FRONT_MIDDLE_STATE); 
		cookerHobFrontMiddleState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobFrontMiddleState;
	}

	public static SensorValue cookerHobFrontRightState(CookerHobState cookerHobState) {
		SensorValue cookerHobFrontRightState = new SensorValue(SensorType.COOKER_HOB_FRONT_RIGHT_STATE); 
		cookerHobFrontRightState.writeEncoded(cookerHobState.value, 0, 1);

		return cookerHobFrontRightState;
	}

	/**
	 * Uses the same 0.03125 K scaling and 0..65535 check as the measured temperatures, so a
	 * desired temperature round-trips through getValue with the same precision.
	 */
	public static SensorValue desiredAirTemperature(float temperatureKelvin) {
		SensorValue desiredAirTemperature = new SensorValue(SensorType.DESIRED_AIR_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredAirTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return desiredAirTemperature;
	}

	public static SensorValue desiredAudioLevel(int decibel) {
		SensorValue desiredAudioLevel = new SensorValue(SensorType.DESIRED_AUDIO_LEVEL); 
		long decibelLong = decibel;
		if ((decibelLong < 0) || (decibelLong > 255)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredAudioLevel.writeEncoded(decibelLong, 0, 1);

		return desiredAudioLevel;
	}

	/**
	 * The bytes written for a desired hob state are identical to those of the measured state; only
	 * the DESIRED_ type tag tells them apart.
	 */
	public static SensorValue desiredCookerHobBackLeftState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobBackLeftState = new SensorValue(SensorType.DESIRED_COOKER_HOB_BACK_LEFT_STATE); 
		desiredCookerHobBackLeftState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobBackLeftState;
	}

	public static SensorValue desiredCookerHobBackMiddleState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobBackMiddleState = new SensorValue(SensorType.DESIRED_COOKER_HOB_BACK_MIDDLE_STATE); 
		desiredCookerHobBackMiddleState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobBackMiddleState;
	}

	public static SensorValue desiredCookerHobBackRightState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobBackRightState = new SensorValue(SensorType.DESIRED_COOKER_HOB_BACK_RIGHT_STATE); 
		desiredCookerHobBackRightState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobBackRightState;
	}

	public static SensorValue desiredCookerHobFrontLeftState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobFrontLeftState = new SensorValue(SensorType.DESIRED_COOKER_HOB_FRONT_LEFT_STATE); 
		desiredCookerHobFrontLeftState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobFrontLeftState;
	}

	public static SensorValue desiredCookerHobFrontMiddleState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobFrontMiddleState = new SensorValue(SensorType.DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE); 
		desiredCookerHobFrontMiddleState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobFrontMiddleState;
	}

	public static SensorValue desiredCookerHobFrontRightState(CookerHobState cookerHobState) {
		SensorValue desiredCookerHobFrontRightState = new SensorValue(SensorType.DESIRED_COOKER_HOB_FRONT_RIGHT_STATE); 
		desiredCookerHobFrontRightState.writeEncoded(cookerHobState.value, 0, 1);

		return desiredCookerHobFrontRightState;
	}

	/**
	 * Writes the ForwardBackward number, 1 or 2, into the single DESIRED_FAN_SPEED byte; getValue
	 * decodes this type back to a ForwardBackward under key forwardBackward, while FAN_SPEED
	 * itself holds a 0..100 number.
	 */
	public static SensorValue desiredFanSpeed(ForwardBackward percentage) {
		SensorValue desiredFanSpeed = new SensorValue(SensorType.DESIRED_FAN_SPEED); 
		desiredFanSpeed.writeEncoded(percentage.value, 0, 1);

		return desiredFanSpeed;
	}

	/**
	 * Same 0.03125 K scaling and range check as freezerTemperature, tagged as
	 * DESIRED_FREEZER_TEMPERATURE.
	 */
	public static SensorValue desiredFreezerTemperature(float temperatureKelvin) {
		SensorValue desiredFreezerTemperature = new SensorValue(SensorType.DESIRED_FREEZER_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredFreezerTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return desiredFreezerTemperature;
	}

	public static SensorValue desiredFridgeTemperature(float temperatureKelvin) {
		SensorValue desiredFridgeTemperature = new SensorValue(SensorType.DESIRED_FRIDGE_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredFridgeTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return desiredFridgeTemperature;
	}

	public static SensorValue desiredOvenTemperature(float temperatureKelvin) {
		SensorValue desiredOvenTemperature = new SensorValue(SensorType.DESIRED_OVEN_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredOvenTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return desiredOvenTemperature;
	}

	/**
	 * 1439 is 23 * 60 + 59, the last minute of a day counted from 0; the value needs two bytes
	 * because it exceeds 255.
	 */
	public static SensorValue desiredSecondWakeupAlarmTime(int minutesOfTheDay) {
		SensorValue desiredSecondWakeupAlarmTime = new SensorValue(SensorType.DESIRED_SECOND_WAKEUP_ALARM_TIME); 
		long minutesOfTheDayLong = minutesOfTheDay;
		if ((minutesOfTheDayLong < 0) || (minutesOfTheDayLong > 1439)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredSecondWakeupAlarmTime.writeEncoded(minutesOfTheDayLong, 0, 2);

		return desiredSecondWakeupAlarmTime;
	}

	/**
	 * Same range and two-byte layout as desiredSecondWakeupAlarmTime; only the type tag differs.
	 */
	public static SensorValue desiredWakeupAlarmTime(int minutesOfTheDay) {
		SensorValue desiredWakeupAlarmTime = new SensorValue(SensorType.DESIRED_WAKEUP_ALARM_TIME); 
		long minutesOfTheDayLong = minutesOfTheDay;
		if ((minutesOfTheDayLong < 0) || (minutesOfTheDayLong > 1439)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredWakeupAlarmTime.writeEncoded(minutesOfTheDayLong, 0, 2);

		return desiredWakeupAlarmTime;
	}

	/**
	 * The upper bound here is 65534, one below the largest two-byte number, so 65535 is rejected
	 * even though it would fit.
	 */
	public static SensorValue desiredWaterFlow(int waterFlowRate) {
		SensorValue desiredWaterFlow = new SensorValue(SensorType.DESIRED_WATER_FLOW); 
		long waterFlowRateLong = waterFlowRate;
		if ((waterFlowRateLong < 0) || (waterFlowRateLong > 65534)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredWaterFlow.writeEncoded(waterFlowRateLong, 0, 2);

		return desiredWaterFlow;
	}

	public static SensorValue desiredWaterTemperature(float temperatureKelvin) {
		SensorValue desiredWaterTemperature = new SensorValue(SensorType.DESIRED_WATER_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredWaterTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return desiredWaterTemperature;
	}

	/**
	 * Percentages 0 to 100 are stored unscaled in one byte; 101 throws.
	 */
	public static SensorValue desiredWindowCoverPosition(int percentage) {
		SensorValue desiredWindowCoverPosition = new SensorValue(SensorType.DESIRED_WINDOW_COVER_POSITION); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		desiredWindowCoverPosition.writeEncoded(percentageLong, 0, 1);

		return desiredWindowCoverPosition;
	}

	/**
	 * Writes the ApplianceState number, 0 to 5, into the single DISH_WASHER_STATE byte.
	 */
	public static SensorValue dishWasherState(ApplianceState applianceState) {
		SensorValue dishWasherState = new SensorValue(SensorType.DISH_WASHER_STATE); 
		dishWasherState.writeEncoded(applianceState.value, 0, 1);

		return dishWasherState;
	}

	/**
	 * Two temperatures share one four-byte buffer: lower at offset 0 and upper at offset 2, both
	 * in 0.03125 K units. The lower one is written before the upper one is checked, but an
	 * out-of-range upper throws and the half-filled object is never returned.
	 */
	public static SensorValue externalAirTemperature(float lowerTemperatureKelvin, 
			float upperTemperatureKelvin) {
		SensorValue externalAirTemperature = new SensorValue(SensorType.EXTERNAL_AIR_TEMPERATURE); 
		long lowerTemperatureKelvinLong = (long) (lowerTemperatureKelvin / 0.03125f);
		if ((lowerTemperatureKelvinLong < 0) || (lowerTemperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		externalAirTemperature.writeEncoded(lowerTemperatureKelvinLong, 0, 2);
		long upperTemperatureKelvinLong = (long) (upperTemperatureKelvin / 0.03125f);
		if ((upperTemperatureKelvinLong < 0) || (upperTemperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		externalAirTemperature.writeEncoded(upperTemperatureKelvinLong, 2, 2);

		return externalAirTemperature;
	}

	public static SensorValue externalDewpoint(float temperatureKelvin) {
		SensorValue externalDewpoint = new SensorValue(SensorType.EXTERNAL_DEWPOINT); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		externalDewpoint.writeEncoded(temperatureKelvinLong, 0, 2);

		return externalDewpoint;
	}

	/**
	 * The DoorState number, 0 to 2, goes into the single EXTERNAL_DOOR byte.
	 */
	public static SensorValue externalDoor(DoorState doorState) {
		SensorValue externalDoor = new SensorValue(SensorType.EXTERNAL_DOOR); 
		externalDoor.writeEncoded(doorState.value, 0, 1);

		return externalDoor;
	}

	/**
	 * Same 0..100 check and one-byte layout as internalHumidity, tagged EXTERNAL_HUMIDITY.
	 */
	public static SensorValue externalHumidity(int percentage) {
		SensorValue externalHumidity = new SensorValue(SensorType.EXTERNAL_HUMIDITY); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		externalHumidity.writeEncoded(percentageLong, 0, 1);

		return externalHumidity;
	}

	public static SensorValue externalWindow(WindowState windowState) {
		SensorValue externalWindow = new SensorValue(SensorType.EXTERNAL_WINDOW); 
		externalWindow.writeEncoded(windowState.value, 0, 1);

		return externalWindow;
	}

	/**
	 * Stores a 0..100 number for FAN_SPEED, unlike desiredFanSpeed, which stores a ForwardBackward
	 * number.
	 */
	public static SensorValue fanSpeed(int percentage) {
		SensorValue fanSpeed = new SensorValue(SensorType.FAN_SPEED); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		fanSpeed.writeEncoded(percentageLong, 0, 1);

		return fanSpeed;
	}

	public static SensorValue freezerTemperature(float temperatureKelvin) {
		SensorValue freezerTemperature = new SensorValue(SensorType.FREEZER_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		freezerTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return freezerTemperature;
	}

	public static SensorValue fridgeTemperature(float temperatureKelvin) {
		SensorValue fridgeTemperature = new SensorValue(SensorType.FRIDGE_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		fridgeTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return fridgeTemperature;
	}

	/**
	 * Accepts any unsigned byte value, 0 to 255, with no scaling.
	 */
	public static SensorValue generic1Byte(int generic1Byte) {
		SensorValue generic = new SensorValue(SensorType.GENERIC_1_BYTE); 
		long genericLong = generic1Byte;
		if ((genericLong < 0) || (genericLong > 255)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		generic.writeEncoded(genericLong, 0, 1);

		return generic;
	}

	/**
	 * Accepts the full unsigned two-byte range, 0 to 65535, with no scaling.
	 */
	public static SensorValue generic2Byte(int generic2Byte) {
		SensorValue generic = new SensorValue(SensorType.GENERIC_2_BYTE); 
		long genericLong = generic2Byte;
		if ((genericLong < 0) || (genericLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		generic.writeEncoded(genericLong, 0, 2);

		return generic;
	}
	
	/**
	 * Looks up a size by raw type number, for example 2 gives 4 for EXTERNAL_AIR_TEMPERATURE; a
	 * negative number, or one past the last SensorType, throws ArrayIndexOutOfBoundsException
	 * instead of returning a size.
	 */
	public static int getEncodedValueSize(int type) {
		return encodedSizes[type];
	}

	public static SensorValue hotWaterTemperature(float temperatureKelvin) {
		SensorValue hotWaterTemperature = new SensorValue(SensorType.HOT_WATER_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		hotWaterTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return hotWaterTemperature;
	}

	public static SensorValue internalAirTemperature(float temperatureKelvin) {
		SensorValue internalAirTemperature = new SensorValue(SensorType.INTERNAL_AIR_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		internalAirTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return internalAirTemperature;
	}

	/**
	 * The DoorState number goes into byte 0; getValue maps it back through DoorState.fromValue.
	 */
	public static SensorValue internalDoor(DoorState doorState) {
		SensorValue internalDoor = new SensorValue(SensorType.INTERNAL_DOOR); 
		internalDoor.writeEncoded(doorState.value, 0, 1);

		return internalDoor;
	}

	public static SensorValue internalHumidity(int percentage) {
		SensorValue internalHumidity = new SensorValue(SensorType.INTERNAL_HUMIDITY); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		internalHumidity.writeEncoded(percentageLong, 0, 1);

		return internalHumidity;
	}

	public static SensorValue internalWindow(WindowState windowState) {
		SensorValue internalWindow = new SensorValue(SensorType.INTERNAL_WINDOW); 
		internalWindow.writeEncoded(windowState.value, 0, 1);

		return internalWindow;
	}

	/**
	 * The counter must stay within 0..65534, one below the two-byte maximum, the same bound as the
	 * water-flow factories.
	 */
	public static SensorValue numberOfActivations(int _16BitCounter) {
		SensorValue numberOfActivations = new SensorValue(SensorType.NUMBER_OF_ACTIVATIONS); 
		long _16BitCounterLong = _16BitCounter;
		if ((_16BitCounterLong < 0) || (_16BitCounterLong > 65534)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		numberOfActivations.writeEncoded(_16BitCounterLong, 0, 2);

		return numberOfActivations;
	}

	public static SensorValue ovenTemperature(float temperatureKelvin) {
		SensorValue ovenTemperature = new SensorValue(SensorType.OVEN_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		ovenTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return ovenTemperature;
	}

	/**
	 * Stores 0 or 1 from MovementState in the single PASSIVE_INFRARED_STATE byte.
	 */
	public static SensorValue passiveInfraredState(MovementState movementState) {
		SensorValue passiveInfraredState = new SensorValue(SensorType.PASSIVE_INFRARED_STATE); 
		passiveInfraredState.writeEncoded(movementState.value, 0, 1);

		return passiveInfraredState;
	}

	/**
	 * Millimetres are stored unscaled in two bytes, so 0 to 65535 are accepted; rainFallToday uses
	 * the same layout.
	 */
	public static SensorValue rainFallLastHour(int millimetres) {
		SensorValue rainFallLastHour = new SensorValue(SensorType.RAIN_FALL_LAST_HOUR); 
		long millimetresLong = millimetres;
		if ((millimetresLong < 0) || (millimetresLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		rainFallLastHour.writeEncoded(millimetresLong, 0, 2);

		return rainFallLastHour;
	}

	public static SensorValue rainFallToday(int millimetres) {
		SensorValue rainFallToday = new SensorValue(SensorType.RAIN_FALL_TODAY); 
		long millimetresLong = millimetres;
		if ((millimetresLong < 0) || (millimetresLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		rainFallToday.writeEncoded(millimetresLong, 0, 2);

		return rainFallToday;
	}

	public static SensorValue seatOccupied(SeatState seatState) {
		SensorValue seatOccupied = new SensorValue(SensorType.SEAT_OCCUPIED); 
		seatOccupied.writeEncoded(seatState.value, 0, 1);

		return seatOccupied;
	}

	/**
	 * Stored unscaled in two bytes; getValue returns the number as a Long under key
	 * microgramsPerCubicMetre.
	 */
	public static SensorValue smoke(int microgramsPerCubicMetre) {
		SensorValue smoke = new SensorValue(SensorType.SMOKE); 
		long microgramsPerCubicMetreLong = microgramsPerCubicMetre;
		if ((microgramsPerCubicMetreLong < 0) || (microgramsPerCubicMetreLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		smoke.writeEncoded(microgramsPerCubicMetreLong, 0, 2);

		return smoke;
	}

	public static SensorValue soilMoisure(int percentage) {
		SensorValue soilMoisure = new SensorValue(SensorType.SOIL_MOISURE); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		soilMoisure.writeEncoded(percentageLong, 0, 1);

		return soilMoisure;
	}

	public static SensorValue soilTemperature(float temperatureKelvin) {
		SensorValue soilTemperature = new SensorValue(SensorType.SOIL_TEMPERATURE); 
		long temperatureKelvinLong = (long) (temperatureKelvin / 0.03125f);
		if ((temperatureKelvinLong < 0) || (temperatureKelvinLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		soilTemperature.writeEncoded(temperatureKelvinLong, 0, 2);

		return soilTemperature;
	}

	/**
	 * Stored unscaled in two bytes, 0 to 65535, under SOLAR_ENERGY.
	 */
	public static SensorValue solarEnergy(int wattsPerSquareMetre) {
		SensorValue solarEnergy = new SensorValue(SensorType.SOLAR_ENERGY); 
		long wattsPerSquareMetreLong = wattsPerSquareMetre;
		if ((wattsPerSquareMetreLong < 0) || (wattsPerSquareMetreLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		solarEnergy.writeEncoded(wattsPerSquareMetreLong, 0, 2);

		return solarEnergy;
	}

	public static SensorValue toasterState(ApplianceState applianceState) {
		SensorValue toasterState = new SensorValue(SensorType.TOASTER_STATE); 
		toasterState.writeEncoded(applianceState.value, 0, 1);

		return toasterState;
	}

	public static SensorValue washingMachineState(ApplianceState applianceState) {
		SensorValue washingMachineState = new SensorValue(SensorType.WASHING_MACHINE_STATE); 
		washingMachineState.writeEncoded(applianceState.value, 0, 1);

		return washingMachineState;
	}

	/**
	 * Same 0..65534 bound and two-byte layout as desiredWaterFlow; getValue returns both under key
	 * waterFlowRate.
	 */
	public static SensorValue waterFlowing(int waterFlowRate) {
		SensorValue waterFlowing = new SensorValue(SensorType.WATER_FLOWING); 
		long waterFlowRateLong = waterFlowRate;
		if ((waterFlowRateLong < 0) || (waterFlowRateLong > 65534)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		waterFlowing.writeEncoded(waterFlowRateLong, 0, 2);

		return waterFlowing;
	}

	public static SensorValue waterLevel(int percentage) {
		SensorValue waterLevel = new SensorValue(SensorType.WATER_LEVEL); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		waterLevel.writeEncoded(percentageLong, 0, 1);

		return waterLevel;
	}

	/**
	 * The Direction number, a multiple of 16 from 0 to 240, goes into the single WIND_DIRECTION
	 * byte; windDirectionGust differs only in its tag.
	 */
	public static SensorValue windDirection(Direction direction) {
		SensorValue windDirection = new SensorValue(SensorType.WIND_DIRECTION); 
		windDirection.writeEncoded(direction.value, 0, 1);

		return windDirection;
	}

	public static SensorValue windDirectionGust(Direction direction) {
		SensorValue windDirectionGust = new SensorValue(SensorType.WIND_DIRECTION_GUST); 
		windDirectionGust.writeEncoded(direction.value, 0, 1);

		return windDirectionGust;
	}

	/**
	 * The float is divided by the double 0.01 and truncated, so 12.5 stores 1250 and getValue
	 * returns 12.5; inputs from 0 up to about 655.35 fit the two-byte range.
	 */
	public static SensorValue windSpeed(float speed) {
		SensorValue windSpeed = new SensorValue(SensorType.WIND_SPEED); 
		long speedLong = (long) (speed / 0.01);
		if ((speedLong < 0) || (speedLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		windSpeed.writeEncoded(speedLong, 0, 2);

		return windSpeed;
	}

	public static SensorValue windSpeedGust(float speed) {
		SensorValue windSpeedGust = new SensorValue(SensorType.WIND_SPEED_GUST); 
		long speedLong = (long) (speed / 0.01);
		if ((speedLong < 0) || (speedLong > 65535)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		windSpeedGust.writeEncoded(speedLong, 0, 2);

		return windSpeedGust;
	}

	/**
	 * Same 0..100 check as desiredWindowCoverPosition, tagged WINDOW_COVER_POSITION.
	 */
	public static SensorValue windowCoverPosition(int percentage) {
		SensorValue windowCoverPosition = new SensorValue(SensorType.WINDOW_COVER_POSITION); 
		long percentageLong = percentage;
		if ((percentageLong < 0) || (percentageLong > 100)) {
			throw new IllegalArgumentException("Value is out of range.");
		}

		windowCoverPosition.writeEncoded(percentageLong, 0, 1);

		return windowCoverPosition;
	}

    /**
     * Reads the type ordinal and then the byte array, the same order writeToParcel writes them; an
     * ordinal outside SensorType's range throws ArrayIndexOutOfBoundsException, and the byte array
     * is kept as read, without a length check against encodedSizes.
     */
    public SensorValue(Parcel in) {
		type = SensorType.values()[in.readInt()];
		encodedBytes = in.createByteArray();
	}

	/**
     * Constructor, creates a {@link SensorValue} of the specified
     * {@link SensorType sensorType}.
     * 
     * @param sensorType The {@link SensorType sensorType} of the value contained
     *        by this {@link SensorValue}
     */
    SensorValue(final SensorType sensorType) {
        this.type = sensorType;
        // Java fills the new array with zeros, so a value that a factory does not write stays 0;
        // UNKNOWN gets a zero-length array, and a null sensorType throws NullPointerException at
        // ordinal().
        this.encodedBytes = new byte[encodedSizes[this.type.ordinal()]];
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written into the Parcel, so no content
        // flags are reported.
        return 0;
    }

	protected byte[] getEncodedType() {
		// Builds a fresh two-byte array holding the ordinal, written through ByteArrayUtil with
		// the same true flag used by every read and write in this class; FRIDGE_TEMPERATURE, for
		// example, has ordinal 13.
		byte[] encodedType = new byte[LENGTH_TYPE];
		ByteArrayUtil.writeInt(type.ordinal(), encodedType, 0, LENGTH_TYPE, true);
		
		return encodedType;
	}

	protected byte[] getEncodedValue() {
		// Returns a copy, so a caller changing the array cannot change the stored value.
		return encodedBytes.clone();
	}
	
	protected int getEncodedValueSize() {
		// Reports the length of the array actually held; for factory-built objects this equals the
		// table entry, while for Parcel-built ones it is whatever length was read.
		return encodedBytes.length;
	}

	/**
     * @return - the {@link SensorType sensorType} of this {@link SensorValue}
     */
    public SensorType getType() {
        return type;
    }
    
    /**
     * @return - An HashMap containing the value of this {@link SensorValue}
     */
    public HashMap<String, Object> getValue() {
        // Decoding reverses each factory: the bytes are read back as an unsigned number through
        // ByteArrayUtil, then scaled into a Float, mapped through an enum's fromValue, or left as
        // a Long, and placed under one key. Each case sets key and val, and the single put after
        // the switch stores them.
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        String key = "";
        Object val = null;
    	
        switch (type) {
        case UNKNOWN:
            // UNKNOWN returns null rather than an empty map, so callers must check for null before
            // reading entries.
            return null;
        case INTERNAL_AIR_TEMPERATURE: {
            key = "temperatureKelvin";
            // Multiplies the stored number by 0.03125, so 9380 decodes to 293.125 K, the inverse
            // of internalAirTemperature.
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case EXTERNAL_AIR_TEMPERATURE: {
            key = "lowerTemperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
            // The only type that yields two entries: the lower temperature is put here, because
            // the shared put after the switch only stores the last key and value.
            returnMap.put(key, val);
            key = "upperTemperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 2, 2, true) * 0.03125f);
        	break;
        }
        case DESIRED_AIR_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case INTERNAL_HUMIDITY: {
            key = "percentage";
            // One-byte numbers come back as a boxed Long, not an Integer, so callers must cast the
            // map value to Long.
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case EXTERNAL_HUMIDITY: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case EXTERNAL_DEWPOINT: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case INTERNAL_DOOR: {
            key = "doorState";
            // Enum-valued types read the byte as an int and map it through fromValue; an unmatched
            // number leaves a null value under the key instead of throwing.
            val = DoorState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case EXTERNAL_DOOR: {
            key = "doorState";
            val = DoorState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case INTERNAL_WINDOW: {
            key = "windowState";
            val = WindowState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case EXTERNAL_WINDOW: {
            key = "windowState";
            val = WindowState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case SOLAR_ENERGY: {
            key = "wattsPerSquareMetre";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case NUMBER_OF_ACTIVATIONS: {
            key = "_16BitCounter";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case FRIDGE_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case DESIRED_FRIDGE_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case FREEZER_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case DESIRED_FREEZER_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case OVEN_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case DESIRED_OVEN_TEMPERATURE: {
            key =  "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case SEAT_OCCUPIED: {
            key = "seatState";
            val = SeatState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case WASHING_MACHINE_STATE: {
            key = "applianceState";
            val = ApplianceState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DISH_WASHER_STATE: {
            key = "applianceState";
            val = ApplianceState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case CLOTHES_DRYER_STATE: {
            key = "applianceState";
            val = ApplianceState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case TOASTER_STATE: {
            key = "applianceState";
            val = ApplianceState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case CARBON_DIOXIDE: {
            key = "partsPerMillion";
            // Multiplying by 1e-06 inverts the carbonDioxide scaling, so a stored 1000 decodes to
            // 0.001 as a Float.
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 1e-06);
        	break;
        }
        case CARBON_MONOXIDE: {
            key = "partsPerMillion";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 1e-06);
        	break;
        }
        case SMOKE: {
            key = "microgramsPerCubicMetre";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case WATER_LEVEL: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case HOT_WATER_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case COLD_WATER_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case DESIRED_WATER_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case COOKER_HOB_BACK_LEFT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_BACK_LEFT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case COOKER_HOB_FRONT_LEFT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_FRONT_LEFT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case COOKER_HOB_BACK_MIDDLE_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_BACK_MIDDLE_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case COOKER_HOB_FRONT_MIDDLE_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case COOKER_HOB_BACK_RIGHT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_BACK_RIGHT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case COOKER_HOB_FRONT_RIGHT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_COOKER_HOB_FRONT_RIGHT_STATE: {
            key = "cookerHobState";
            val = CookerHobState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case DESIRED_WAKEUP_ALARM_TIME: {
            key = "minutesOfTheDay";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case DESIRED_SECOND_WAKEUP_ALARM_TIME: {
            key = "minutesOfTheDay";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case PASSIVE_INFRARED_STATE: {
            key = "movementState";
            val = MovementState.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case WATER_FLOWING: {
            key = "waterFlowRate";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case DESIRED_WATER_FLOW: {
            key = "waterFlowRate";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case AUDIO_LEVEL: {
            key = "decibel";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case DESIRED_AUDIO_LEVEL: {
            key = "decibel";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case FAN_SPEED: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case DESIRED_FAN_SPEED: {
            key = "forwardBackward";
            val = ForwardBackward.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case WIND_SPEED: {
            key = "centimetresPerSecond";
            // Multiplies by 0.01, so a stored 1250 decodes to 12.5 as a Float, the inverse of
            // windSpeed.
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.01);
        	break;
        }
        case WIND_SPEED_GUST: {
            key = "centimetresPerSecond";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.01);
        	break;
        }
        case WIND_DIRECTION: {
            key = "direction";
            val = Direction.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case WIND_DIRECTION_GUST: {
            key = "direction";
            val = Direction.fromValue(ByteArrayUtil.readInt(encodedBytes, 0, 1, true));
        	break;
        }
        case RAIN_FALL_LAST_HOUR: {
            key = "millimetres";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case RAIN_FALL_TODAY: {
            key = "millimetres";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case BAROMETRIC_PRESSURE: {
            key = "airPressure";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        case SOIL_TEMPERATURE: {
            key = "temperatureKelvin";
            val = (float) (ByteArrayUtil.readLong(encodedBytes, 0, 2, true) * 0.03125f);
        	break;
        }
        case SOIL_MOISURE: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case WINDOW_COVER_POSITION: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case DESIRED_WINDOW_COVER_POSITION: {
            key = "percentage";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case GENERIC_1_BYTE: {
            key = "generic1Byte";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 1, true);
        	break;
        }
        case GENERIC_2_BYTE: {
            key = "generic2Byte";
            val = ByteArrayUtil.readLong(encodedBytes, 0, 2, true);
        	break;
        }
        default:
        	// Any type without its own case returns null here, the same as UNKNOWN.
        	return null;
        }
        
        // Stores the last key and value chosen in the switch; for EXTERNAL_AIR_TEMPERATURE this is
        // the upper temperature.
        returnMap.put(key, val);
        return returnMap;
    }

    protected void setEncodedValue(byte[] encodedValue) {
		// The new bytes must match the current buffer length, which fixes the size for the type; a
		// null array throws NullPointerException here, and for UNKNOWN only an empty array is
		// accepted.
		if (encodedValue.length != encodedBytes.length) {
			throw new IllegalArgumentException("Attempt to set value with wrong length.");
		}

		// Copies into the existing array, so the caller's array is not kept and later changes to
		// it do not affect this value.
		System.arraycopy(encodedValue, 0, encodedBytes, 0, encodedBytes.length);
	}
    
    private void writeEncoded(long value, int offset, int length) {
    	// Four bytes is the largest size in encodedSizes; longer writes are rejected before
    	// reaching ByteArrayUtil.
    	if (length > 4) {
    		throw new IllegalArgumentException("Length is too big for a sensor value.");
    	}
    	
    	// Writes with the same true flag that getValue reads with, so bytes written here decode
    	// back to the same number.
    	ByteArrayUtil.writeLong(value, encodedBytes, offset, length, true);
    }

    @Override
    public void writeToParcel(Parcel out, final int flags) {
    	// The ordinal goes first and the bytes second; the Parcel constructor depends on this
    	// order.
    	out.writeInt(type.ordinal());
    	out.writeByteArray(encodedBytes);
	}

}

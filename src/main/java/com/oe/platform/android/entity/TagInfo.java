/*
 * Turns one reading received as a protocol TLV into what the UI shows: icon, label and unit string
 * resources, the raw value, a converted display value and a level. The Companion's getTagInfo
 * picks the resources by the TLV's tag number and converts the value through RangeTable.convert.
 * The constructor derives the level from RangeTable.classify on the same TLV. getLevelColor maps a
 * level to a color, and valid tells whether a tag number has specific resources.
 */
package com.oe.platform.android.entity;

import android.graphics.Color;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.ProtocolFields;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TagInfo {
	public static final Companion Companion = new Companion(null);
	private                  ProtocolMessages.TlvBase tag;
    private                  int     icon;
    private                  int     label;
    /**
     * unitToken and unitName are both string resource ids, picked together for each tag in
     * getTagInfo.
     */
    private                  int     unitToken;
    private                  int     unitName;
    /**
     * value is the raw reading and uiValue its converted form; the placeholder for unusable input
     * uses Long.MAX_VALUE and 0.
     */
    private                  long    value;
    private                  double  uiValue;
	private                  int     level;

    public TagInfo(ProtocolMessages.TlvBase tag,int icon,int label,int unitToken,int unitName,long value,double uiValue)
    {
		this.tag 		= tag;
        this.icon       = icon;
        this.label      = label;
        this.unitToken       = unitToken;
        this.unitName = unitName;
        this.value      = value;
        this.uiValue    = uiValue;
		// The level is worked out once, here, so a later setTag or setUiValue leaves it unchanged;
		// only setLevel changes it afterward.
		this.level 		= getLevel(uiValue);
    }
	/**
	 * The level comes from the tag alone and the value parameter is not read; with no tag the
	 * level is 0.
	 */
	private int getLevel(double value)
	{
		if( this.tag == null){
			return 0;
		}
		else{
			return ProtocolFields.RangeTable.classify(this.tag);
		}
	}

	public final int getIcon(){
		return this.icon;
	}

    public final int getLabel(){
        return this.label;
    }

	public final int getLevel(){
		return this.level;
	}

	public final ProtocolMessages.TlvBase getTag(){
		return this.tag;
	}

	public final double getUiValue(){
		return this.uiValue;
	}

	public final int getUnitName(){
		return this.unitName;
	}

	public final int getUnitToken(){
		return this.unitToken;
	}

	public final long getValue(){
		return this.value;
	}

	public final void setIcon(int icon){
		this.icon = icon;
	}

    public final void setLabel(int label){
        this.label = label;
    }

	public final void setLevel(int level){
		this.level = level;
	}

	public final void setTag(ProtocolMessages.TlvBase tlv){
		this.tag = tlv;
	}

	public final void setUiValue(double uiValue){
		this.uiValue = uiValue;
	}

	public final void setUnitName(int unitName){
		this.unitName = unitName;
	}

	public final void setUnitToken(int unitToken){
		this.unitToken = unitToken;
	}

	public final void setValue(long value){
		this.value = value;
	}

	public String toString(){
		// Shows only the resolved label text and the display value.
		return "TagInfo(label=" + AppHelper.getString2(this.label) + ", uiValue=" + this.uiValue + ")";
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
		this();
		}

		/**
		 * Levels -1 and 0 share the first color, while 1 and 2 each get their own; any other
		 * level, such as 3 or -2, takes the default color. parseColor only ever receives these
		 * fixed literals.
		 */
		public final int getLevelColor(int level){
			String str;
			switch (level) {

				case -1:
				case 0:
					str = "#1D9F7C";
					break;

				case 1:
					str = "#00BFFF";
					break;

				case 2:
					str = "#ef8e2e";
					break;

				default:
					str = "#ed6666";
					break;
			}
			return Color.parseColor(str);
		}

		/**
		 * Null or non-LongTlv input yields the same placeholder: unknown icon and label, empty
		 * units, value Long.MAX_VALUE, uiValue 0, and level 0 because its tag is null.
		 */
		public final TagInfo getTagInfo(ProtocolMessages.TlvBase tlv){
			if (tlv == null) {
				return new TagInfo(null,R.drawable.icon_unknown,R.string.unknown,R.string.empty,R.string.empty,Long.MAX_VALUE,0);
			}
			if ((tlv instanceof ProtocolMessages.LongTlv)) {

				ProtocolMessages.LongTlv tlvLong = (ProtocolMessages.LongTlv)tlv;
				// Converted before the switch, so the conversion also runs for unmapped tags,
				// where the result goes unused.
				double uiValue = getUIValue(((ProtocolMessages.LongTlv)tlv).tag, ((ProtocolMessages.LongTlv)tlv).value);
				// Each case picks fixed resources for one tag number; the case numbers match the
				// list in valid, so a tag added here needs adding there too.
				switch (tlvLong.tag) {
					case 86:
						return new TagInfo(tlv,R.drawable.token_current,R.string.real_current, R.string.tag_u_current,R.string.tag_un_current, tlvLong.value,uiValue);
					case 160:
						return new TagInfo(tlv,R.drawable.token_power_consum,R.string.power_consum, R.string.tag_u_power_consum,R.string.tag_un_power_consum, tlvLong.value,uiValue);
						case 87:
							return new TagInfo(tlv,R.drawable.token_voltage,R.string.real_voltage,R.string.tag_u_vol,R.string.tag_un_vol, tlvLong.value,uiValue);
						case 81:
							return new TagInfo(tlv,R.drawable.token_lightning,R.string.tag_n_power_total,R.string.tag_u_power_h,R.string.tag_un_power_h, tlvLong.value,uiValue);
							case 41:
								return new TagInfo(tlv,R.drawable.token_air,R.string.tag_air,R.string.tag_u_aq,R.string.tag_un_aq, tlvLong.value,uiValue);
								case 42:
									return new TagInfo(tlv,R.drawable.token_air,R.string.pm25,R.string.tag_u_aq,R.string.pm25_level, tlvLong.value,uiValue);
									case 44:
										return new TagInfo(tlv,R.drawable.token_flooding,R.string.flooding_detection,R.string.tag_u_aq,R.string.tag_un_aq, tlvLong.value,uiValue);
										case 45:
											return new TagInfo(tlv,R.drawable.token_smog,R.string.smog_detection,R.string.tag_u_aq,R.string.tag_un_aq, tlvLong.value,uiValue);
											case 43:
												return new TagInfo(tlv,R.drawable.token_gas,R.string.gas_detection,R.string.tag_u_aq,R.string.tag_un_aq, tlvLong.value,uiValue);
												case 35:
													return new TagInfo(tlv,R.drawable.token_temperature,R.string.tag_temp,R.string.tag_u_temp_centigrade,R.string.tag_un_temp_centigrade, tlvLong.value,uiValue);
                                                    case 17:
                                                        return new TagInfo(tlv,R.drawable.token_temperature,R.string.tag_n_temp_in,R.string.tag_u_temp_centigrade,R.string.tag_un_temp_centigrade, tlvLong.value,uiValue);
                                                        case 36:
                                                            return new TagInfo(tlv,R.drawable.token_humidity,R.string.tag_humidity,R.string.tag_u_humidity,R.string.tag_un_humidity, tlvLong.value,uiValue);
														case 16:
                                                            return new TagInfo(tlv,R.drawable.token_battery,R.string.battery_,R.string.tag_u_humidity,R.string.tag_un_humidity, tlvLong.value,uiValue);
															case 83:
																return new TagInfo(tlv,R.drawable.token_air,R.string.pm25_value,R.string.tag_ugm3,R.string.tag_ugm3, tlvLong.value,uiValue);
																case 90:
																	return new TagInfo(tlv,R.drawable.token_air,R.string.pm1_0,R.string.tag_ugm3,R.string.tag_ugm3, tlvLong.value,uiValue);
																	case 91:
																		return new TagInfo(tlv,R.drawable.token_air,R.string.pm10,R.string.tag_ugm3,R.string.tag_ugm3, tlvLong.value,uiValue);
																		case 88:
																			return new TagInfo(tlv,R.drawable.token_power,R.string.real_power,R.string.tag_u_power,R.string.tag_un_power, tlvLong.value,uiValue);
																			case 80:
																				return new TagInfo(tlv,R.drawable.token_light,R.string.tag_light,R.string.tag_u_light,R.string.tag_un_light, tlvLong.value,uiValue);
					// An unmapped tag keeps its TLV, so its level still comes from classify. The
					// display value, however, is the raw value widened to double, with the unknown
					// label and empty units.
					default:
						return new TagInfo(tlv,R.drawable.icon_unknown,R.string.unknown,R.string.empty,R.string.empty, tlvLong.value,tlvLong.value);
				}

			}else{
				return new TagInfo(null,R.drawable.icon_unknown,R.string.unknown,R.string.empty,R.string.empty,Long.MAX_VALUE,0);

			}


		}

		/**
		 * Hands the conversion of a raw value for a given tag to RangeTable.convert.
		 */
		public final double getUIValue(int tag,long value){
			return ProtocolFields.RangeTable.convert(tag,value);
		}

		/**
		 * True exactly for the eighteen tag numbers that getTagInfo maps to specific resources;
		 * the numbers are boxed so that contains matches them by equals.
		 */
		public final boolean valid(int tag) {
		return ArraysKt.contains(new Integer[] {Integer.valueOf(17),Integer.valueOf(35),Integer.valueOf(36),Integer.valueOf(80),Integer.valueOf(41),Integer.valueOf(81),Integer.valueOf(42),Integer.valueOf(83),Integer.valueOf(90),Integer.valueOf(91),Integer.valueOf(44),Integer.valueOf(45),Integer.valueOf(43),Integer.valueOf(86),Integer.valueOf(16),Integer.valueOf(87),Integer.valueOf(88),Integer.valueOf(160)},Integer.valueOf(tag));
		}
	}
}

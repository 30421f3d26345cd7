/*
 * Holds protocol fields in tag-length-value form and a ValueMap that keeps them keyed by tag.
 * ValueMap.decode peeks each tag and builds either a LongTlv, when TlvUtil.tagType gives a fixed
 * size, or a typed TlvVar subclass for tags 0x100 to 0x107; it then reads and stores the field.
 * ValueMap.encode writes every entry followed by a zero byte. Most TlvVar subclasses here pass a
 * nested message to the base constructor and keep a typed reference to it. RangeTable converts raw
 * numeric values for some tags and grades them into levels through per-tag bounds.
 */
package com.ws.up.base.protocol;

import com.ws.up.base.protocol.ProtocolMessages.AddressEntry;
import com.ws.up.base.protocol.ProtocolMessages.AddressList;
import com.ws.up.base.protocol.ProtocolMessages.IdMessage;
import com.ws.up.base.protocol.ProtocolMessages.IpAddress;
import com.ws.up.base.protocol.ProtocolMessages.KeyList;
import com.ws.up.base.protocol.ProtocolMessages.ListField;
import com.ws.up.base.protocol.ProtocolMessages.LongTlv;
import com.ws.up.base.protocol.ProtocolMessages.TlvBase;
import com.ws.up.base.protocol.ProtocolMessages.TlvUtil;
import com.ws.up.base.protocol.ProtocolMessages.TlvVar;
import com.ws.up.base.protocol.ProtocolMessages.WifiCredentials;
import com.ws.up.frame.UniId;
import com.ws.up.frame.UniId.ShrunkUniId;
import com.ws.up.frame.UniId.UniIdInfo;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolFields {

	private static final String TAG = "g" ;


	public static class ValueMap extends ProtocolMessages {

		/**
		 * Keyed by tag, so there is one entry per tag; ConcurrentHashMap keeps neither insertion
		 * nor tag order, and encode inherits that order.
		 */
		public Map<Integer, TlvBase> entries = new ConcurrentHashMap<>() ;;

		public ValueMap() { }

		/**
		 * A null array leaves the map empty, and any Throwable from read is printed rather than
		 * thrown.
		 */
		public ValueMap(byte[] d) {
			if ( d == null) {
				return ;
			}
			try {
				this.read(d, 0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public static ValueMap parse(byte[] d) {
			return new ValueMap(d) ;
		}

		public int size() {
			return entries != null ? entries.size() : -1 ;
		}

		public long getLong(int tag, long defVal) {
			TlvBase t = entries.get(tag) ;
			// Gives defVal when the tag is absent or holds a non-LongTlv field such as a
			// StringField.
			return t != null && t instanceof LongTlv ? ((LongTlv) t).value : defVal ;
		}

		@Override
		public ProtocolMessages encode(BufProcessor entityWriter) {
			for( var t : entries.values() ) {
				entityWriter.writeWith( t ) ;
			}
			// The zero byte ends the list, matching decode, which stops on tag 0.
			entityWriter.writeByte((byte)0);
			return this ;
		}

		public ValueMap merge(ValueMap other) {
			if( other != null ) {
				for( var k : other.entries.keySet() ) {
					// Entries from other replace same-tag entries here; the field objects are
					// shared, not copied.
					entries.put( k, other.entries.get( k )) ;
				}
			}
			return this ;
		}

		public void put( TlvBase t ) {
			entries.put( t.tag, t ) ;
		}

		public TlvBase get(int tag) {
			return entries.get( tag ) ;
		}

		@Override
		public ProtocolMessages decode( BufProcessor entityReader ) {
			try {
				while ( entityReader.remaining() > 0 ) {
					int tag = TlvBase.peekTag( entityReader ) ;
					// Reading stops, keeping what was already stored, at tag 0, at an unknown tag
					// or when too few bytes are left.
					if ( TlvUtil.isKnownTag(tag) == false || tag == 0 ) {
						return this ;
					}
					int minSize = TlvUtil.tagType(tag) ;
					TlvBase t ;
					// A non-negative tagType is a fixed minimum value size, and such tags decode
					// as LongTlv; the buffer must still hold that size plus the tag's own size
					// from TlvUtil.tagSize.
					if ( minSize >= 0 ) {
						if ( entityReader.remaining() < minSize + TlvUtil.tagSize(tag)) {
							return this ;
						}
						t = new LongTlv() ;
					} else {
						switch (tag) {
						case 0x100:
							t = new InfoField();
							break;
						case 0x101:
							t = new PayloadField();
							break;
						case 0x102:
							t = new TypeDetailField();
							break;
						case 0x103:
							t = new StringField("") ;
							break ;
						case 0x104:
							t = new KeyPairField();
							break;
						case 0x105:
							t = new UniIdArrayField() ;
							break ;
						case 0x106 :
							t = new ChunkField() ;
							break ;
						case 0x107:
							t = new UniIdField();
							break;
						// Other known tags with no fixed size keep their raw bytes in a plain
						// TlvVar.
						default:
							t = new TlvVar() ;
							break ;
						}
					}
					entityReader.readWith( t ) ;
					// A repeated tag replaces the earlier entry.
					entries.put( tag, t ) ;
				}
			} catch ( Throwable ignore ) { }
			return this ;
		}

		public byte[] toBytes() {
			// The encoding must fit in 0x100 bytes; if write throws, wl stays 0 and the result is
			// cut to length 0.
			byte[] data = new byte[0x100] ;
			int wl = 0 ;
			try {
				wl = this.write( data, 0 ) ;
			} catch ( Throwable e ) {
				e.printStackTrace();
			}
			return Util.subArray( data, 0, wl ) ;
		}

		public boolean contains(int i) {
			return entries.containsKey( i ) ;
		}

		@Override
		public String toString() {
			return "" + entries ;
		}
	}


	public static class UniIdField extends TlvVar {
		public UniId uniId ;

		public UniIdField() {
			super( 0x0107, (byte[]) null );
		}

		@Override
		public ProtocolMessages encode( BufProcessor entityWriter ) {
			// uniId must be set before encoding; its bytes become the value that TlvVar writes.
			value = uniId.toBytes() ;
			return super.encode( entityWriter ) ;
		}

		@Override
		public ProtocolMessages decode( BufProcessor entityReader ) {
			super.decode( entityReader ) ;
			uniId = new UniId( value ) ;
			return this ;
		}
	}
	
	public static class ShortListField extends TlvVar {
		public ArrayList<Short> shorts = new ArrayList<>() ;
		public ShortListField( short sh ) {
			super( 0x010b, new byte[ 0 ] );
			shorts.add( sh ) ;
			value = null ;
			nested = new ProtocolMessages() {

				@Override
				public ProtocolMessages encode( BufProcessor entityWriter ) {
					for ( var i : ShortListField.this.shorts ) {
						entityWriter.writeShort( i ) ;
					}
					return this ;
				}

				@Override
				public ProtocolMessages decode( BufProcessor entityReader ) {
					// The count comes from the TLV length at two bytes per short, so length 6
					// reads 3; decoded shorts are appended after the one given to the constructor.
					int c = ShortListField.this.length / 2 ;
					for ( int i = 0 ; i < c ; i ++ ) {
						ShortListField.this.shorts.add( entityReader.readShort( (short)0 ) ) ;
					}
					return this ;
				}
			} ;
		}
	}

	public static class StringField extends TlvVar {
		public String text ;
		public StringField(String text) {
			// getBytes here and new String in decode both use the platform default charset; a null
			// text throws here.
			super( 0x0103, text.getBytes() );
			this.text = text ;
		}

		@Override
		public ProtocolMessages decode( BufProcessor entityReader ) {
			super.decode( entityReader ) ;
			text = new String( value ) ;
			return this ;
		}
	}

	public static class ChunkField extends TlvVar {

		public AddressList addresses ;

		public ChunkField() {
			super( 0x0106, new AddressList() );
			// addresses and nested are one object.
			this.addresses = (AddressList) nested ;
		}
	}

	public static class UniIdArrayField extends TlvVar {

		public ListField<UniId> uniIdValue ;

		public UniIdArrayField() {
			super( 0x0105, new ListField<UniId>(
					( d, e ) -> { 
						// Each element is written as a zero type byte followed by its shrunk form.
						d.writeByte( (byte)0 ) ;
						d.writeWith( e.toShrunk() ) ;
					},
					( d ) -> {
						// Type byte 0 reads a shrunk id, 1 reads a full UniId and 2 reads a full
						// UniId resolved through UniIdInfo; any other type, or a UniIdInfo parse
						// that gives null, yields a null element.
						UniId fr = null ;
						byte uT = d.readByte( (byte)0 ) ;
						ShrunkUniId sr = new ShrunkUniId( 0 ) ; 
						UniId ot = null ;
						switch ( uT ) {
						case 0:
							d.readWith( sr ) ;
							fr = sr.toUniId() ;
							break ;
						case 1:
							ot = new UniId( 0, 0 ) ;
							d.readWith( ot ) ;
							fr = ot ;
							break ;
						case 2:
							ot = new UniId( 0, 0 ) ;
							d.readWith( ot ) ;
							UniIdInfo ui = UniIdInfo.parse( ot ) ;
							if ( ui != null ) {
								fr = ui.uniId ;
							}
							break ;
						}
						return fr ;
					}
					) ) ;
			uniIdValue = (ListField<UniId>) nested ;
		}
	}

	public static class KeyPairField extends TlvVar {

		public WifiCredentials keyPair ;

		public KeyPairField() {
			this( null, null ) ;
		}

		public KeyPairField( byte[] ssid, byte[] psw ) {
			super( 0x0104, new WifiCredentials() ) ;
			keyPair = (WifiCredentials) nested ;
			setKeys( ssid, psw ) ;
		}

		public void setKeys( byte[] ssid, byte[] psw ) {
			// Each call replaces both IdMessage objects; the no-argument constructor passes null
			// for both.
			keyPair.ssid = new IdMessage( ssid ) ;
			keyPair.psw = new IdMessage( psw ) ;
		}
	}

	public static class TypeDetailField extends TlvVar {

		public IpAddress detail ;

		public TypeDetailField() {
			super( 0x0102, new IpAddress() );
			detail = (IpAddress) nested ;
		}

		public TypeDetailField(IpAddress rawV4) {
			super( 0x0102, rawV4 ) ;
			// detail and nested are the given object itself.
			detail = rawV4 ;
		}
	}

	public static class PayloadField extends TlvVar {

		public AddressEntry payload ;

		public PayloadField() {
			super( 0x0101, new AddressEntry() ) ;
			payload = (AddressEntry) nested ;
		}
	}

	public static class InfoField extends TlvVar {

		public KeyList info ;

		public InfoField() {
			super( 0x0100, new KeyList() );
			info = (KeyList) nested ;
		}
	}

	public static class RangeTable {

		// each row: level, lower bound (inclusive), upper bound (exclusive)
		public static final Map<Integer, double[][]> RANGE_TABLE = new HashMap<Integer, double[][]>() {{
			put( 0x10, new double[][]{ { -1, Double.MIN_VALUE, 0 }, { 3, 0, 10 }, { 2, 10, 25 }, { 1, 25, 75 }, { 0, 75, Double.MAX_VALUE } } ) ;
			put(0x23, new double[][]{{3, Double.MIN_VALUE, -5}, {2, -5, 10}, {1, 10, 18}, {0, 18, 28}, {1, 28, 32}, {2, 32, 42}, {3, 42, Double.MAX_VALUE}});
			put( 0x11, new double[][]{{3, Double.MIN_VALUE, -35}, {2, -35, -15}, {1, -15, 0}, {0, 0, 65}, {1, 65, 95}, {2, 95, 105}, {3, 105, Double.MAX_VALUE}} ) ;
			put( 0x24, new double[][]{{-1, Double.MIN_VALUE, 0}, {3, 0, 10}, {2, 10, 30}, {0, 30, 60}, {1, 60, 80}, {2, 80, Double.MAX_VALUE} } ) ;
			// The last row catches values outside 1 to 5, so raw 7 gives -1.
			put( 0x29, new double[][]{ { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 5 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2a, new double[][]{ { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 6 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2d, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2b, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2c, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2e, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x2f, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x30, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
			put( 0x31, new double[][]{ { 0, 0, 1 }, { 3, 1, 2 }, { -1, Double.MIN_VALUE, Double.MAX_VALUE } } ) ;
		}} ;

		public static double convert( int t, long raw ) {
			switch ( t ) {
			case 0x11:
			case 0x23 : 
				// Raw above 0xC0 is offset, so 0xC8 (200) gives 200 - 192 - 41 = -33; values of
				// 0xC0 and below pass through unchanged.
				if ( raw > 0xC0 ) {
					return raw - 0xC0 - 41 ;
				}
				break ;
			case 0x51:
				// Zero becomes 1, and other values pass through.
				return raw == 0 ? 1 : raw ;
			case 0x56:
				return raw / 1000d ;
			case 0xa0:
				return raw / 1000d ;
			case 0x57:
				return raw / 100d ;
			default :
				break;
			}
			return raw ;
		}

		public static int classify( TlvBase v ) {
			// A null or non-numeric field gives -1; a tag with no table, or a value that matches
			// no row, gives 0.
			if ( v == null || v instanceof LongTlv == false ) {
				return -1 ;
			}
			int t = v.tag ;
			LongTlv vl = (LongTlv)v ;
			double conv = convert( t, vl.value ) ;
			var rs = RANGE_TABLE.get( t ) ;
			if ( rs != null ) {
				// Rows are tried in order and the first match wins: tag 0x23 with raw 20 skips the
				// rows ending at -5, 10 and 18 and returns 0 from the 18 to 28 row.
				for( double[] e : rs ) {
					// a lower bound of Double.MIN_VALUE stands for no lower bound
					if ( ( e[ 1 ] == Double.MIN_VALUE || conv >= e[ 1 ] ) && conv < e[ 2 ] ) {
						return (int)e[ 0 ] ;
					}
				}
			}
			return 0 ;
		}

	}

}

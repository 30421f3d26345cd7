/*
 * Picks a block size for a packet from its address channel index. BlockCodec.detectMode turns the
 * channel into a mode, createCodec builds the matching subclass, and createProcessor wraps the
 * packet bytes in a BufProcessor sized for that mode.
 */
package com.ws.up.base.protocol;

import com.ws.up.base.packet.CommPacket;

public class CodecSelector {
	
	private BlockCodec codec = null ;
	private CommPacket data = null ;
	
	
	static public final class ShortBlockCodec extends BlockCodec {
		public ShortBlockCodec(CommPacket d) {
			super( d );
			this.blockSize = blockSizes[0] ;
		}
	}
	
	static public final class MediumBlockCodec extends BlockCodec {
		public MediumBlockCodec(CommPacket d) { 
			super( d );
			this.blockSize = blockSizes[1] ;
		}
	}
	
	static public final class LongBlockCodec extends BlockCodec {
		public LongBlockCodec(CommPacket d) {
			super( d );
			this.blockSize = blockSizes[2] ;
		}
	}
	
	public static BlockCodec createCodec(CommPacket d) {
		// Channel 0 gives mode 0 (block 4), channel 2 gives mode 1 (block 64) and channel 1 gives
		// mode 2 (block 0); any other channel gives mode 3 and ends at the null return.
		int m = BlockCodec.detectMode(d) ;
		switch ( m ) {
		case 0:
			return new ShortBlockCodec( d );
		case 1:
			return new MediumBlockCodec( d );
		case 2:
			return new LongBlockCodec( d );
		default:
		}
		return null ;
	}

	public CodecSelector(CommPacket d) {
		this.data = d ;
		// Skipped on null because createCodec reads d.address and the BlockCodec constructor reads
		// d.data; getCodec then returns null.
		if ( this.data != null ) {
			this.codec = createCodec( d ) ;
		}
	}

	public BlockCodec getCodec() {
		return this.codec ;
	}

	public static class BlockCodec {
		protected static final int[] blockSizes = { 4, 64, 0, -1 } ;
		protected static final int[] extraSizes = { 0, 0, 0, 0 } ;
		int mode = 3 ;
		byte[] data = null ;
		int blockSize = -1 ;

		public BlockCodec(CommPacket d) {
			this.data = d.data ;
			this.mode = detectMode( d ) ;
			this.blockSize = blockSizes[ this.mode ] ;
		}

		// maps the packet mode to an index into blockSizes
		public static final int detectMode(CommPacket d) {
			switch ( d.address.getChannelIndex() ) {
			case 0:
				return 0 ;
			case 1:
				return 2 ;
			case 2:
				return 1 ;
			default:
				return 3 ;
			}
		}

		public BufProcessor createProcessor(boolean extended) {
			// Extended adds extraSizes[mode], which is 0 for every mode, so both flag values give
			// the same size.
			return new BufProcessor( this.data, this.blockSize + ( extended ? extraSizes[ this.mode ] : 0 ) ) ;
		}
	}
}

/*
 * Converts between int or long values and bytes at a given offset in a buffer, mostly in
 * big-endian order. The array and long helpers step four bytes at a time through the single-int
 * read and write methods.
 */
package unnamed;

public abstract class ByteUtils2 {

  public static int readIntBE ( byte[ ] buf, int ofs ) {
    // The first byte needs no 0xFF mask because shifting left by 24 drops its sign-extended bits;
    // bytes 0x80,0,0,1 give 0x80000001.
    return ( buf [ ofs++ ] << 24 ) | ( ( buf [ ofs++ ] & 0xFF ) << 16 ) | ( ( buf [ ofs++ ] & 0xFF ) << 8) |
           ( buf [ ofs++ ] & 0xFF );
  }

  public static void readIntArrayBE ( byte[ ] buf, int ofs, int[ ] array ) {
    for ( int i = 0; i < array.length; i++, ofs += 4 ) array [ i ] = readIntBE ( buf, ofs );
  }

  public static long readLongBE ( byte[ ] buf, int ofs ) {
    long hi = readIntBE ( buf, ofs ) & 0xFFFFFFFFl;
    // The mask stops a negative low half from sign-extending: without it, a low int of -1 would
    // set all upper 32 bits when ORed.
    long lo = readIntBE ( buf, ofs + 4 ) & 0xFFFFFFFFl;
    return ( hi << 32 ) | lo;
  }

  public static void writeIntBE ( int i, byte[ ] buf, int ofs ) {
    buf [ ofs++ ] = ( byte ) ( i >>> 24 );
    buf [ ofs++ ] = ( byte ) ( i >>> 16 );
    buf [ ofs++ ] = ( byte ) ( i >>>  8 );
    buf [ ofs++ ] = ( byte )   i;
  }

  public static void writeIntArrayBE ( int[ ] array, byte[ ] buf, int ofs ) {
    for ( int i = 0; i < array.length; i++, ofs += 4 ) writeIntBE ( array [ i ], buf, ofs );
  }

  public static byte[] intToBytes( int i ) {
    byte[]  result = new byte[4];
    writeIntBE( i, result, 0 );
    return  result;
  }

  public static int readIntLE ( byte[ ] buf, int ofs ) {
    return ( buf [ ofs++ ] & 0xFF )       | ( ( buf [ ofs++ ] & 0xFF ) <<  8) |
           ( ( buf [ ofs++ ] & 0xFF ) <<  16 ) | ( buf [ ofs++ ] << 24 );
  }

  public static void writeLongBE ( long l, byte[ ] buf, int ofs ) {
    writeIntBE ( ( int ) ( l >>> 32 ), buf, ofs );
    writeIntBE ( ( int ) l, buf, ofs + 4 );
  }
}

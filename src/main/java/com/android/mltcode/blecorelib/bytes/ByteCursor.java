/*
 * Reads and writes single bytes, little-endian shorts and ints, and bit fields in a byte array
 * through one shared cursor position. The array is held, not copied, so writes change the caller's
 * array. Writes return false rather than throw when there is no room, and reads that run short
 * return 0.
 */
package com.android.mltcode.blecorelib.bytes;

public class ByteCursor {

    private byte[] data;
    /**
     * Index of the next byte to read or write; it starts at 0 and can pass the array end after
     * skip, which does no bounds check.
     */
    private int position;

    public ByteCursor(byte[] data) {
        this.data = data;
    }

    public boolean hasMore() {
        return position < data.length;
    }

    /**
     * At the end it returns 0 and leaves position where it is.
     */
    public byte readByte() {
        if (hasMore()) {
            return data[position++];
        }
        return 0;
    }

    public void skip(int n) {
        position += n;
    }

    public boolean writeByte(byte b) {
        if ( position >= data.length ) return false;
        data[ position++ ] = b;
        return true;
    }

    public boolean writeByteAt( byte b, int pos) {
        if ( pos >= data.length ) return false;
        data[pos] = b;
        return true;
    }

    /**
     * ORs bits, shifted left by n, into the current byte without clearing it, so several fields
     * can share one byte; position moves on only when write is true.
     */
    public boolean writeBits( byte bits, int n, boolean write) {
        if ( position >= data.length ) return false;
        data[ position ] |= bits << n;
        if ( write ) skip( 1 );
        return true;
    }

    public boolean writeShort( short value ) {
        if ( position + 1 >= data.length ) return false;
        data[ position++ ] = (byte) ( value & 0xff );
        data[ position++ ] = (byte) ( ( value >> 8  ) & 0xff );
        return true;
    }

    /**
     * Little-endian: bytes 0x34 then 0x12 give 0x1234. With fewer than two bytes left it returns 0
     * and moves position to the end, so hasMore then returns false.
     */
    public short readShort() {
        short value = 0;
        if ( position + 1 >= data.length ) {
            position = data.length;
            return value;
        }
        value = (short) ( ( data[ position + 0 ] & 0xff ) | ( ( data[ position + 1 ] & 0xff ) << 8 ) );
        skip( 2 );
        return value;
    }

    public boolean writeBitsSpanning( byte bits, int n, boolean write) {
        if ( position + 1 >= data.length ) return false;
        // A shift of 8 or more goes into the following byte, so n = 10 ORs bits << 2 into
        // data[position + 1].
        if ( n > 7 ) data[ position + 1 ] |= bits << ( n - 8 );
        else data[ position ] |= bits << n;
        if ( write ) skip( 2 );
        return true;
    }

    public boolean canRead( int numBytes ) {
        // True when numBytes bytes remain: with position 6 and length 8, canRead(2) checks 7 < 8.
        int pos = position + numBytes - 1;

        return pos < data.length;
    }

    public int readInt() {
        int intValue = 0;
        if ( position + 3 >= data.length ) {
            position = data.length;
            return intValue;
        }
        intValue = ( ( data[ position + 3 ] & 0xff ) << 24 ) | ( ( data[ position + 2 ] & 0xff ) << 16 ) |
                ( ( data[ position + 1 ] & 0xff ) << 8 ) | ( data[ position ] & 0xff );
        skip( 4 );
        return intValue;
    }
}

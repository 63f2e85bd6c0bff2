/*
 * Converts between primitive values, UUIDs, hex strings, MAC and IP addresses and their byte
 * forms, and computes the salted MD5 user hash. In every method that takes it, a true reverse flag
 * means little-endian or reversed byte order. Several readers reverse the caller's array in place
 * before decoding, so that array is changed after the call.
 */
package com.miberex.token.bluetooth;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class BluetoothUtils {

    private static final String TAG = BluetoothUtils.class.getSimpleName();

    private static final int    BYTES_IN_INTEGER      = 4;
    /**
     * Lower-case digits used by bytesToHexString.
     */
    private static final char[] HEX_ARRAY             = "0123456789abcdef".toCharArray();

    public static byte[] calculateUserHash(String rawHash) {
        // MD5 of the input with the salt appended (16 bytes).
        MessageDigest md;
        try {
            // Wrapped as an unchecked exception because every Java platform must provide MD5.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // getBytes uses the platform default charset, so how non-ASCII input is hashed depends on
        // that charset.
        md.update((rawHash + BluetoothConstants.HASH_SALT).getBytes());
        return md.digest();
    }

    public static byte[] intToBytes(int i, boolean reverse) {
        // With reverse false, 1 becomes {0,0,0,1}; with reverse true, it becomes {1,0,0,0}.
        ByteOrder order = reverse ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        return ByteBuffer.allocate(BYTES_IN_INTEGER).order(order).putInt(i).array();
    }

    public static byte[] longToBytes(long l, boolean reverse) {
        ByteOrder order = reverse ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).order(order).putLong(l).array();
    }

    public static byte[] shortToBytes(short s, boolean reverse) {
        ByteOrder order = reverse ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).order(order).putShort(s).array();
    }

    /**
     * Keeps only the low eight bits: 300 becomes 44.
     */
    public static byte[] intToSingleByteArray(int i) {
        byte[] result = new byte[1];
        result[0] = (byte)i;
        return result;
    }

    public static int bytesToInt(byte[] b) {
        return bytesToInt(b, false);
    }

    public static int bytesToIntReversed(byte[] b) {
        return bytesToInt(b, true);
    }

    /**
     * A single byte is sign-extended, so {0xFF} gives -1. Longer arrays give their first two bytes
     * in big-endian order, and an empty array throws BufferUnderflowException.
     */
    public static short bytesToShort(byte[] b) {
        ByteBuffer wrapped = ByteBuffer.wrap(b);
        final short result;
        if (wrapped.remaining() == 1) {
            result = (short) wrapped.get();
        } else {
            result = wrapped.getShort();
        }
        return result;
    }

    /**
     * Reading both longs little-endian and swapping them gives the same result as reading the 16
     * bytes fully reversed, so this undoes uuidToBytes called with the same flag. Fewer than 16
     * bytes throws BufferUnderflowException.
     */
    public static UUID bytesTosUuid(byte[] bytes, boolean reverse) {
        ByteOrder order = reverse ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(order);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(reverse ? low : high, reverse ? high : low);
    }

    /**
     * Writes the most significant bits, then the least, in big-endian order; reverse flips all 16
     * bytes rather than each half.
     */
    public static byte[] uuidToBytes(UUID src, boolean reverse) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[Long.SIZE / Byte.SIZE * 2]);
        bb.putLong(src.getMostSignificantBits());
        bb.putLong(src.getLeastSignificantBits());
        byte[] result = bb.array();
        if (reverse) {
            reverseByteArray(result);
        }
        return result;
    }

    /**
     * Each pair of hex digits makes one byte, so "0aff" gives {0x0A, 0xFF}. An odd length throws
     * StringIndexOutOfBoundsException on the last pair, and Character.digit returns -1 for a
     * non-hex character, which is then folded into that byte.
     */
    public static byte[] hexStringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Each byte is made unsigned first so the high-nibble index stays within 0 to 15 for
            // negative bytes.
            int v = convertByte(bytes[j]);
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Produces upper-case, colon-separated text: {0x0A,0x1B,0,0,0,0xFF} gives "0A:1B:00:00:00:FF".
     * Any length other than six logs a warning and returns null.
     */
    public static String bytesToMacAddress(byte[] bytes) {
        String result = null;
        if (bytes.length == 6) {
            StringBuilder buf = new StringBuilder(18);
            for (byte b : bytes) {
                if (buf.length() > 0) {
                    buf.append(':'); // add colon immediately before each octet except the first
                }
                buf.append(String.format("%02X", b)); // upper case A-F and pad with zeroes upto the width of 2 digits
            }
            result = buf.toString();
        } else {
            Log.w(TAG, "MAC must be 6 bytes length, current length is: " + bytes.length);
        }
        return result;
    }

    /**
     * Accepts ':' or '-' as separators. Null, empty input or a part count other than six returns
     * six zero bytes, and a non-hex part throws NumberFormatException.
     */
    public static byte[] macToBytes(String mac) {
        byte[] result = new byte[6];
        if (isEmptyOrNull(mac)) {
            return result;
        }

        String[] substrings = mac.split("[:-]");
        if (substrings.length != 6) {
            Log.e(TAG, "Wrong mac format: " + mac);
            return result;
        }


        for (int i = 0; i < 6; ++i) {
            // Values above 127 wrap into negative bytes: "FF" becomes -1.
            result[i] = Integer.valueOf(Integer.parseInt(substrings[i], 16)).byteValue();
        }
        return result;
    }

    /**
     * Swaps bytes in place from both ends inward; with an odd length the middle byte stays where
     * it is.
     */
    public static void reverseByteArray(byte[] b) {
        for(int i = 0; i < b.length / 2; i++) {
            byte temp = b[i];
            b[i] = b[b.length - i - 1];
            b[b.length - i - 1] = temp;
        }
    }

    public static String bytesToIpString(byte[] src) {
        return bytesToIpString(src, false);
    }

    public static String bytesToIpStringReversed(byte[] src) {
        return bytesToIpString(src, true);
    }

    public static byte[] ipStringToBytes(String ipStr) {
        return ipStringToBytes(ipStr, false);
    }

    public static byte[] ipStringToBytesReversed(String ipStr) {
        return ipStringToBytes(ipStr, true);
    }

    public static boolean isEmptyOrNull(CharSequence c) {
        return c == null || c.length() == 0;
    }

    /**
     * Gives the char with code 0 to 255, so byte -23 maps to code 233.
     */
    public static Character byteToChar(byte aByte) {
        return (char)convertByte(aByte);
    }

    private static byte[] ipStringToBytes(String ipStr, boolean reverse) {
        byte[] result = null;
        try {
            // A host name rather than a literal address may cause a DNS lookup. Any failure
            // returns four zero bytes, and an IPv6 literal gives 16 bytes.
            final InetAddress inet = InetAddress.getByName(ipStr);
            result = inet.getAddress();
            if (reverse) {
                reverseByteArray(result);
            }

        } catch (UnknownHostException e) {
            Log.e(TAG, e.toString());
            result = new byte[4];
        }

        return result;
    }

    /**
     * Reversing changes src in place. A length other than 4 or 16 makes getByAddress throw, and
     * the result stays an empty string.
     */
    private static String bytesToIpString(byte[] src, boolean reverse) {
        String result = "";
        if (reverse) {
            reverseByteArray(src);
        }

        try {
            InetAddress inet = InetAddress.getByAddress(src);
            result = inet.getHostAddress();
        } catch (UnknownHostException e) {
            Log.e(TAG, e.toString());
        }

        return result;
    }

    /**
     * A single byte is read unsigned, and four bytes are read big-endian. Any other length is read
     * little-endian, zero-padded or cut to four bytes, so {0x01,0x02} gives 513. With reverse, the
     * caller's array is flipped first.
     */
    private static int bytesToInt(byte[] b, boolean reverse) {
        int result;
        if (b.length == 1) {
            result = convertByte(b[0]);
        } else {
            if (reverse) {
                reverseByteArray(b);
            }

            ByteBuffer bb;
            if (b.length == BYTES_IN_INTEGER) {
                bb = ByteBuffer.wrap(b);
            } else {
                bb = ByteBuffer.allocate(BYTES_IN_INTEGER).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < BYTES_IN_INTEGER; i++) {
                    final byte b2put = i < b.length ? b[i] : 0;
                    bb.put(b2put);
                }
                bb.position(0);
            }
            result = bb.getInt();
        }
        return result;
    }

    /**
     * Masking turns the signed byte into a value from 0 to 255: -1 becomes 255.
     */
    private static int convertByte(byte aByte) {
        return (int)aByte & 0xFF;
    }
}

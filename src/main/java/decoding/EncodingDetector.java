package decoding;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Guesses a charset name in one pass, tracking whether the bytes can still be UTF-8, ISO-8859-1 or
 * Shift_JIS.
 */
public final class EncodingDetector {

    private static final String DEFAULT_CHARSET = Charset.defaultCharset().name();
    /**
     * Fixed once at class load from the platform default charset.
     */
    private static final boolean IS_JAPANESE_ENCODING =
            "SJIS".equalsIgnoreCase(DEFAULT_CHARSET) || "EUC_JP".equalsIgnoreCase(DEFAULT_CHARSET);

    /**
     * Tries to analyze byte string to understand what encoding was used to encode its characters (basically).
     *
     * Parameters:
     *   bytes - the byte string
     *   hints - decoding hints; a character set hint is returned as is
     * Returns:
     *   guessed encoding name, or the platform default encoding if no guess fits
     */
    public static String guessEncoding(byte[] bytes, Map<com.google.zxing.d_2,?> hints) {
        if (hints != null && hints.containsKey(com.google.zxing.d_2.CHARACTER_SET)) {
            return hints.get(com.google.zxing.d_2.CHARACTER_SET).toString();
        }

        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;

        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        int isoHighOther = 0;

        // Requires more than 3 bytes, so an input consisting only of the BOM does not count.
        boolean utf8bom = bytes.length > 3 &&
                bytes[0] == (byte) 0xEF &&
                bytes[1] == (byte) 0xBB &&
                bytes[2] == (byte) 0xBF;

        // Stops early once all three candidates are ruled out.
        for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {

            int value = bytes[i] & 0xFF;

            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    // A 10xxxxxx byte with no pending continuation is invalid. Otherwise the
                    // leading 1-bits set the continuation count: 110xxxxx gives 1, 1110xxxx gives
                    // 2, 11110xxx gives 3, and 11111xxx is rejected.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
                // else (utf8BytesLeft == 0 && (value & 0x80) == 0) => ascii char
            }

            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F are C1 control codes, which rule out ISO-8859-1 here.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F) {
                    // Counts 0xA0 to 0xBF, 0xD7 (multiplication sign) and 0xF7 (division sign),
                    // the Latin-1 symbol bytes rather than letters.
                    if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
                        isoHighOther++;
                    }
                }
            }

            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // A trail byte must lie in 0x40 to 0xFC and must not be 0x7F.
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    sjisKatakanaChars++; // Single-byte Shift_JIS Katakana char (half-width kana)
                    sjisCurDoubleBytesWordLength = 0;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                } else if (value > 0x7F) {
                    sjisBytesLeft++;
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                } else {
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength = 0;
                }
            }
        }

        // A multi-byte sequence cut off at the end of the input rules the encoding out.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // Easy -- if there is BOM or at least 1 valid not-single byte character (and no evidence it can't be UTF-8), done
        if (canBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }
        // Shift_JIS if the platform default is Japanese or there is a run of at least 3 katakana or double-byte chars
        if (canBeShiftJIS && (IS_JAPANESE_ENCODING || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3)) {
            return "SJIS";
        }
        // Valid as both Latin-1 and Shift_JIS: Shift_JIS for exactly two katakana chars in a row
        // or when at least a tenth of the bytes are Latin-1 symbol bytes.
        if (canBeISO88591 && canBeShiftJIS) {
            // For example, 20 bytes with 2 symbol bytes give 2 * 10 >= 20, so the result is SJIS.
            return (sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) || isoHighOther * 10 >= length
                    ? "SJIS" : "ISO8859_1";
        }
        // Otherwise, try in order ISO-8859-1, Shift JIS, UTF-8 and fall back to default platform encoding
        if (canBeISO88591) {
            return "ISO8859_1";
        }
        if (canBeShiftJIS) {
            return "SJIS";
        }
        if (canBeUTF8) {
            return "UTF8";
        }
        // Otherwise, we take a wild guess with default platform encoding
        return DEFAULT_CHARSET;
    }
}

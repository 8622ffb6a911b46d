/*
 * Parses an AIFF or AIFC header just far enough to find the sample size from its COMM chunk. read
 * walks the chunks after the FORM header, reading each id and size, pulling fields from COMM and
 * stopping at SSND. Any other chunk, FVER included, is skipped whole by its declared size.
 * getBitsPerSample opens the file, runs read and closes the stream through try-with-resources.
 */
package io.mimi.music.utils.sound;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AiffUtils {

    static final int AIFF_MAGIC  = 0x464f524d;	/* 'FORM' */
    static final int AIFF_MAGIC2 = 0x41494646;	/* 'AIFF' */
    static final int AIFC_MAGIC  = 0x41494643;	/* 'AIFC' */
    static final int FVER_MAGIC  = 0x46564552;	/* 'FVER' */
    static final int COMM_MAGIC  = 0x434f4d4d;	/* 'COMM' */

    static final int SSND_MAGIC  = 0x53534e44;	/* 'SSND' */

    static final int FVER_TIMESTAMP = 0xa2805140;	/* version 1 timestamp */

    static final int AIFC_PCM    = 0x4e4f4e45;	/* 'NONE' = pcm data */
    static final int AIFC_ACE2   = 0x41434532;	/* 'ACE2' */
    static final int AIFC_ACE8   = 0x41434538;	/* 'ACE8' */
    static final int AIFC_MAC3   = 0x4d414333;	/* 'MAC3' */
    static final int AIFC_MAC6   = 0x4d414336;	/* 'MAC6' */
    static final int AIFC_ULAW   = 0x756c6177;	/* 'ulaw' */
    static final int AIFC_IMA4   = 0x696d6134;	/* 'ima4' */

    public static int getBitsPerSample(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return read(inputStream).bitsPerSample;
        }
    }

    /**
     * Throws IOException when the magic is wrong, when COMM is malformed, or when SSND comes
     * before any COMM with a sample size.
     */
    private static AiffInfo read(InputStream inputStream) throws IOException
    {
        DataInputStream die;
        int num;
        boolean is_aifc;
        AiffInfo ai;
        int bits_per_sample = 0;

        die = new DataInputStream(inputStream);
        if (die.readInt() != AIFF_MAGIC)
            throw new IOException("not an AIFF file");

        /* filesize */
        die.readInt();
        /* form type: AIFF or AIFC */
        num = die.readInt();
        // Only the AIFC form type changes how long COMM must be and whether a compression type
        // follows.
        is_aifc = (num == AIFC_MAGIC);

        boolean done = false;
        while (!done) {
            int id, chunksize, readed_chunk_bytes = 0;

            id = die.readInt();
            chunksize = die.readInt();
            switch (id)
            {
                case SSND_MAGIC:
                    /* offset and block size */
                    die.readInt();
                    die.readInt();
                    // SSND ends the walk here, so its remaining bytes are never skipped.
                    readed_chunk_bytes  = 8;
                    done = true;
                    break;

                case COMM_MAGIC:
                    int numChannels;
                    // AIFF COMM holds 2 bytes channels, 4 bytes frame count, 2 bytes sample size
                    // and 10 bytes rate, which is 18; AIFC adds a 4-byte compression type, giving
                    // 22.
                    if ((!is_aifc && chunksize < 18) ||
                            ( is_aifc && chunksize < 22))
                        throw new IOException("Invalid AIFF/COMM chunksize");
                    numChannels = die.readUnsignedShort();
                    if (numChannels <= 0)
                        throw new IOException("Invalid number of channels");
                    /* number of sample frames */
                    die.readInt();
                    bits_per_sample = die.readUnsignedShort();
                    if ((bits_per_sample <= 0) || (bits_per_sample > 32))
                        throw new IOException("Invalid AIFF/COMM sampleSize");
                    /* sample rate */
                    readIeeeExtended(die);
                    if (is_aifc)
                    {
                        switch (die.readInt())
                        {
                            case AIFC_PCM:
                                readed_chunk_bytes = 22;
                                break;

                            case AIFC_ULAW:
                                readed_chunk_bytes = 22;
                                // u-law data counts as 8 bits whatever the header says, so the
                                // AIFF factory rejects it.
                                bits_per_sample = 8;
                                break;

                            default:
                                throw new IOException("Invalid AIFF encoding");
                        }
                    }
                    else
                    {
                        readed_chunk_bytes = 18;
                    }
                    break;

                case FVER_MAGIC:
                    break;
            }

            if (!done) {
                // Skips what the case left unread: an AIFC COMM of size 24 read to 22 bytes skips
                // 2, and an unlisted chunk of size 100 skips all 100.
                int remainingBytes = chunksize - readed_chunk_bytes;
                if (remainingBytes > 0) {
                    die.skipBytes(remainingBytes);
                }
            }
        }

        // Zero means no COMM chunk was seen before SSND.
        if (bits_per_sample == 0) {
            throw new IOException("No bits per sample found.");
        }

        ai = new AiffInfo();
        ai.bitsPerSample = bits_per_sample;
        return ai;
    }

    /**
     * Decodes an 80-bit extended float: a 16-bit exponent biased by 16383, then a 64-bit mantissa
     * in two 32-bit halves. For 44100 Hz the exponent 0x400E gives 15, the high half 0xAC440000 is
     * 2890137600, and 2890137600 times 2 to the -16 is 44100.
     */
    private static double readIeeeExtended(DataInputStream dis) throws IOException
    {
        double eformat;
        long high_mantissa, low_mantissa;
        int exponent = dis.readUnsignedShort();

        high_mantissa = ((long) dis.readUnsignedShort() << 16) | dis.readUnsignedShort();
        low_mantissa  = ((long) dis.readUnsignedShort() << 16) | dis.readUnsignedShort();

        if (exponent == 0 && high_mantissa == 0 && low_mantissa == 0)
            return 0.0;

        // The all-ones exponent returns Float.MAX_VALUE instead of an infinity.
        if (exponent == 0x7fff)
            return Float.MAX_VALUE;

        exponent -= 16383;
        eformat = high_mantissa * java.lang.Math.pow(2.0,(exponent -= 31));
        eformat += low_mantissa * java.lang.Math.pow(2.0,(exponent -= 32));

        return eformat;
    }

    static class AiffInfo {
        public int bitsPerSample;
    }
}

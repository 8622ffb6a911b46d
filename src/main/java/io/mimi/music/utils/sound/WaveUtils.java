package io.mimi.music.utils.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WaveUtils {

    private static final int HEADER_LENGTH = 44;

    public static short getBitsPerSample(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return read(inputStream).bitsPerSample;
        }
    }

    /**
     * Expects RIFF, WAVE, then a fmt chunk of 16 or more bytes. Other chunks between fmt and data,
     * such as LIST metadata, are skipped.
     */
    private static WaveInfo read(InputStream inputStream) throws IOException
    {
        WaveInfo wave;

        // RIFF header
        readId(inputStream, "RIFF");
        // total length
        readInt(inputStream);
        readId(inputStream, "WAVE");

        // fmt chunk
        readId(inputStream, "fmt ");
        // Extended fmt chunks of 18 or 40 bytes carry their extension after the first 16 bytes.
        int fmtLength = readInt(inputStream);
        if (fmtLength < 16) {
            throw new IOException("fmt chunk length below 16");
        }

        // Data specific to the file type
        short format = readShort(inputStream);
        short numChannels = readShort(inputStream);
        int sampleRate = readInt(inputStream);
        int byteRate = readInt(inputStream);
        short blockAlign = readShort(inputStream);
        short bitsPerSample = readShort(inputStream);
        // E.g. stereo, 44100 Hz, 16-bit gives byteRate 176400 and blockAlign 4.
        if (byteRate != numChannels * sampleRate * bitsPerSample / 8) {
            throw new IOException("fmt.ByteRate field inconsistent");
        }
        if (blockAlign != numChannels * bitsPerSample / 8) {
            throw new IOException("fmt.BlockAlign field inconsistent");
        }

        inputStream.skip(fmtLength - 16);

        // data chunk, after any other chunks; a chunk's odd size is followed by a pad byte
        byte[] id = new byte[4];
        int dataSize;
        while (true) {
            if (inputStream.read(id) != id.length) {
                throw new IOException("data tag not present");
            }
            dataSize = readInt(inputStream);
            if ("data".equals(new String(id, "US-ASCII"))) {
                break;
            }
            inputStream.skip(dataSize + (dataSize & 1));
        }

        // All looks ok.
        wave = new WaveInfo();
        wave.numBytes = dataSize;
        wave.format = format;
        wave.numChannels = numChannels;
        wave.sampleRate = sampleRate;
        wave.bitsPerSample = bitsPerSample;
        wave.numBytes = dataSize;

        return wave;
    }

    private static void readId(InputStream is, String id) throws IOException
    {
        // Each expected ASCII character must match the next byte.
        for (int i=0; i<id.length(); i++)
            if (id.charAt(i) != is.read())
                throw new IOException(id + " tag not present");
    }

    /**
     * Little-endian as RIFF stores it: bytes 10 B1 02 00 give 0x0002B110 = 176400.
     */
    private static int readInt(InputStream is) throws IOException
    {
        return is.read() |
                (is.read() << 8) |
                (is.read() << 16) |
                (is.read() << 24);
    }

    private static short readShort(InputStream is) throws IOException
    {
        return (short)(is.read() | (is.read() << 8));
    }

    static class WaveInfo {
        public int numBytes;
        public short format;
        public short numChannels;
        public int sampleRate;
        public short bitsPerSample;
    }
}

/*
 * Converts voice recordings between WAV and the .iv Opus format in both directions, choosing on
 * each call between the native codec and the Concentus Java codec. The Java encoder walks the WAV
 * chunks to find the format and the start of the samples, then encodes fixed 20 ms frames until
 * the input ends. The Java decoder first writes a zeroed 44-byte header placeholder, streams
 * decoded samples after it, and fills in the real header once the data length is known. On an I/O
 * or codec error both Java paths delete the output file and return normally, so a caller sees the
 * failure only as a missing output.
 */
package com.welravo.opus.codec;

import com.welravo.opus.header.OpusDecoder;
import com.welravo.opus.header.OpusEncoder;
import com.welravo.opus.header.OpusLibraryLoader;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusSignal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File converters between recorded WAV and the Opus (.iv) files that are sent and downloaded.
 * Reading OpusLibraryLoader.loaded loads the native codec first; without it the pure-Java Opus
 * codec does the work. An .iv file holds the sample rate (int) and channel count (byte), then
 * one Opus packet of 20 ms per frame, each led by its length (unsigned short).
 */
public class OpusConverter {
    /**
     * Passed unchanged to the native encoder and decoder.
     */
    private static final int FLAG = 0;
    /**
     * Highest Opus encoder complexity (the range is 0 to 10), used by both the native and the Java
     * encoder.
     */
    private static final int COMPLEXITY = 10;
    private static final int CONTENT_TYPE_VOICE = 0;
    /**
     * 50 frames per second makes each frame 20 ms: at 8000 Hz that is 160 samples per channel, at
     * 48000 Hz it is 960.
     */
    private static final int FRAMES_PER_SECOND = 50;
    /**
     * Size of the buffer for one encoded packet; the encoder is told not to exceed it, and the
     * decoder reads each packet into a buffer of the same size.
     */
    private static final int MAX_PACKET = 4000;

    /** WAV at inPath to Opus at outPath. */
    public static void convert(String inPath, String outPath) {
        if (OpusLibraryLoader.loaded)
            OpusEncoder.opusEncodee(FLAG, COMPLEXITY, CONTENT_TYPE_VOICE, inPath, outPath);
        else
            encodeWav(inPath, outPath);
    }

    /** Opus (.iv) at inPath to WAV at outPath. */
    public static void decode(String inPath, String outPath) {
        if (OpusLibraryLoader.loaded)
            OpusDecoder.opusDecode(FLAG, inPath, outPath, "");
        else
            decodeIv(inPath, outPath);
    }

    /**
     * convertToWav, decodeToWav and a each pass straight to decode, so all of them follow the same
     * choice between the native and Java paths.
     */
    public static void convertToWav(String inPath, String outPath) {
        decode(inPath, outPath);
    }

    public static void decodeToWav(String inPath, String outPath) {
        decode(inPath, outPath);
    }

    public static void a(String inPath, String outPath) {
        decode(inPath, outPath);
    }

    private static void encodeWav(String inPath, String outPath) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outPath)))) {
            // Defaults used when no "fmt " chunk comes before "data".
            int rate = 8000;
            int channels = 1;
            byte[] tag = new byte[4];
            in.readFully(tag); // RIFF
            // The RIFF size is skipped; reading stops at end of file, not at this size.
            in.readInt();
            in.readFully(tag); // WAVE
            while (true) {
                in.readFully(tag);
                // WAV fields are little-endian while DataInputStream reads big-endian, hence the
                // byte reversals.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(tag, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // Skips the audio format field; samples are always read as 16-bit
                    // little-endian.
                    in.readShort();
                    channels = Short.reverseBytes(in.readShort());
                    rate = Integer.reverseBytes(in.readInt());
                    // The 8 bytes already read are format, channels and rate; the rest of the
                    // chunk (byte rate, block align, bits per sample and any extension) is
                    // skipped.
                    in.skipBytes(size - 8);
                } else if (chunk.equals("data")) {
                    // The stream now sits on the first sample; the data chunk size is not used, so
                    // samples are read until end of file.
                    break;
                } else {
                    in.skipBytes(size);
                }
            }
            io.github.jaredmdobson.concentus.OpusEncoder encoder =
                    new io.github.jaredmdobson.concentus.OpusEncoder(rate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setComplexity(COMPLEXITY);
            encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);
            // The .iv header is written only after the encoder is built, so a rate or channel
            // count the encoder rejects fails before any header is written.
            out.writeInt(rate);
            out.writeByte(channels);
            int frameSize = rate / FRAMES_PER_SECOND;
            short[] pcm = new short[frameSize * channels];
            byte[] packet = new byte[MAX_PACKET];
            boolean more = true;
            while (more) {
                int n = 0;
                try {
                    // Samples are interleaved, so one frame holds frameSize shorts for each
                    // channel.
                    for (; n < pcm.length; n++)
                        pcm[n] = Short.reverseBytes(in.readShort());
                } catch (EOFException end) {
                    more = false;
                    // A frame cut short by end of file is padded with silence; if the file ends
                    // exactly on a frame boundary, no extra packet is written. Example: 8000 Hz
                    // mono with 400 samples gives frames of 160, 160, and 80 samples plus 80
                    // zeros.
                    if (n == 0)
                        break;
                    for (int i = n; i < pcm.length; i++)
                        pcm[i] = 0;
                }
                int len = encoder.encode(pcm, 0, frameSize, packet, 0, packet.length);
                // writeShort keeps the low 16 bits; packets are at most 4000 bytes, so the length
                // reads back intact as an unsigned short.
                out.writeShort(len);
                out.write(packet, 0, len);
            }
        } catch (IOException | OpusException ex) {
            // Runs after both streams are closed and removes the partial output, including when
            // the chunk scan reaches end of file without finding "data".
            new java.io.File(outPath).delete();
        }
    }

    private static void decodeIv(String inPath, String outPath) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)));
             RandomAccessFile out = new RandomAccessFile(outPath, "rw")) {
            int rate = in.readInt();
            // Header order matches encodeWav: an int rate, then one byte of channels.
            int channels = in.readByte();
            io.github.jaredmdobson.concentus.OpusDecoder decoder = new io.github.jaredmdobson.concentus.OpusDecoder(rate, channels);
            int frameSize = rate / FRAMES_PER_SECOND;
            short[] pcm = new short[frameSize * channels];
            byte[] packet = new byte[MAX_PACKET];
            byte[] bytes = new byte[pcm.length * 2];
            // Truncates any older file at outPath, then reserves 44 zero bytes for the WAV header
            // written at the end.
            out.setLength(0);
            out.write(new byte[44]);
            int dataLength = 0;
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (EOFException end) {
                    // End of file between packets ends the stream normally; end of file inside a
                    // packet makes readFully throw, and the output is deleted.
                    break;
                }
                in.readFully(packet, 0, len);
                // decode returns the number of samples per channel, at most frameSize; multiplying
                // by channels gives the interleaved count in pcm. The false leaves forward error
                // correction off.
                int samples = decoder.decode(packet, 0, len, pcm, 0, frameSize, false) * channels;
                for (int i = 0; i < samples; i++) {
                    // Each sample is stored little-endian, low byte first.
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                out.write(bytes, 0, samples * 2);
                dataLength += samples * 2;
            }
            // The header is written last because the data length is only known now;
            // RandomAccessFile writes big-endian, hence the reversals. Example: 1 s at 8000 Hz
            // mono is 50 packets of 160 samples, giving 16000 data bytes, a RIFF size of 16036, a
            // byte rate of 16000 and a block align of 2.
            out.seek(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            // 16 is the size of the fmt body; the 1 that follows marks uncompressed PCM, written
            // at 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * channels * 2));
            out.writeShort(Short.reverseBytes((short) (channels * 2)));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
        } catch (IOException | OpusException ex) {
            new java.io.File(outPath).delete();
        }
    }
}

package app.audio2;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.util.DensityUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Decodes the first audio track into in-memory 16-bit PCM and builds a peak waveform with one
 * point per getSamplesPerPoint() frames.
 */
public class AudioDecoder2 {
    public File file = null;
    public int waveformSize;
    public int fileSize;
    public long durationUs;
    public int frameCount;
    public int channelCount;
    public int sampleRate;
    public ByteBuffer pcmBuffer;
    public ShortBuffer shortView;
    public int[] waveform;
    public boolean tooLarge = false;

    public static final String[] SUPPORTED_EXTENSIONS = {
            "mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"
    };

    /**
     * Length of the blank waveform used when the PCM buffer cannot be grown: 1.5 times the screen
     * width in dp.
     */
    public static int maxSampleCount() {
        return (int) (1.5F * DensityUtils.pxToDp(ScreenUtils.getScreenWidth()));
    }

    public float scale = 25.0F;

    /**
     * Clips of 20 s or less use 25 points per second. Longer clips are scaled so the whole
     * duration spans about 1.5 screen widths in dp.
     */
    public static float calculateScale(float durationSeconds) {
        return durationSeconds > 20.0F ? 1.5F * DensityUtils.pxToDp(ScreenUtils.getScreenWidth() / durationSeconds) : 25.0F;
    }

    /**
     * Frames per waveform point; for example, 44100 Hz at scale 25 gives 1764.
     */
    private int computeSamplesPerPoint() {
        return (int) (this.sampleRate / this.scale);
    }

    private void decode(File inputFile) throws IOException, OutOfMemoryError, IllegalStateException {
        MediaExtractor extractor = new MediaExtractor();
        this.file = inputFile;
        this.fileSize = (int) this.file.length();
        extractor.setDataSource(this.file.getPath());
        int trackIndex = 0;

        int trackCount;
        MediaFormat format = null;
        // Takes the first track whose MIME type starts with "audio/". If none matches, the loop
        // ends with trackIndex equal to trackCount.
        for (trackCount = extractor.getTrackCount(); trackIndex < trackCount; ++trackIndex) {
            format = extractor.getTrackFormat(trackIndex);
            if (format.getString("mime").startsWith("audio/")) {
                extractor.selectTrack(trackIndex);
                break;
            }
        }

        if (trackIndex == trackCount) {
            throw new IOException("No audio track found in " + this.file.toString());
        } else {
            this.channelCount = format.getInteger("channel-count");
            this.sampleRate = format.getInteger("sample-rate");
            int expectedFrames = 0;

            try {
                // Rounded frame estimate: 2.5 s at 44100 Hz gives 110250. If the format has no
                // durationUs, both values stay 0.
                expectedFrames = (int) (format.getLong("durationUs") / 1000000.0F * this.sampleRate + 0.5F);
                this.durationUs = format.getLong("durationUs");
            } catch (Exception e) {

            }

            //计算scale
            this.scale = calculateScale(this.durationUs / 1000000.0F);
            MediaCodec codec = MediaCodec.createDecoderByType(format.getString("mime"));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            try {
                this.pcmBuffer = ByteBuffer.allocate(1048576);
            } catch (IllegalArgumentException e) {
                this.pcmBuffer = ByteBuffer.allocate(1024);
            }


            boolean firstSample = true;
            byte[] chunk = null;
            int chunkCapacity = 0;
            boolean inputDone = false;
            int bytesRead = 0;
            //这里开始解码本地的音频文件
            do {
                int bufferIndex;
                int sampleSize;
                //拿到可用的输入缓冲区的索引
                bufferIndex = codec.dequeueInputBuffer(100L);
                if (!inputDone && bufferIndex >= 0) {
                    sampleSize = extractor.readSampleData(inputBuffers[bufferIndex], 0);
                    // For "audio/mp4a-latm", a 2-byte first sample is skipped, not queued, but it
                    // still counts toward bytesRead.
                    if (firstSample && format.getString("mime").equals("audio/mp4a-latm") && sampleSize == 2) {
                        extractor.advance();
                        bytesRead += sampleSize;
                    } else if (sampleSize < 0) {
                        // An empty buffer carrying BUFFER_FLAG_END_OF_STREAM ends the input.
                        codec.queueInputBuffer(bufferIndex, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        //把数据填进缓冲区去
                        codec.queueInputBuffer(bufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                        bytesRead += sampleSize;
                    }

                    firstSample = false;
                }
                //获取解码之后的byte的长度，已经填充到输出缓冲区里面去了。
                bufferIndex = codec.dequeueOutputBuffer(info, 100L);
                if (bufferIndex >= 0 && info.size > 0) {
                    // The chunk array is reused and replaced only when a larger output buffer
                    // arrives.
                    if (chunkCapacity < info.size) {
                        chunkCapacity = info.size;
                        chunk = new byte[chunkCapacity];
                    }
                    //把音频文件的byte放进到这个变量里面去
                    outputBuffers[bufferIndex].get(chunk, 0, info.size);
                    ((Buffer) outputBuffers[bufferIndex]).clear();
                    int position;
                    int newCapacity;
                    if (this.pcmBuffer.remaining() < info.size) {
                        position = this.pcmBuffer.position();
                        // Scales the decoded size by file size over compressed bytes read, plus
                        // 20%. For example, 10 MB decoded from 1 MB of a 4 MB file gives 48 MB. At
                        // least info.size plus 5 MiB of headroom is always added.
                        newCapacity = (int) (position * (1.0D * this.fileSize / bytesRead) * 1.2D);
                        if (newCapacity - position < info.size + 5242880) {
                            newCapacity = position + info.size + 5242880;
                        }

                        ByteBuffer newBuffer;
                        // Up to 10 allocation tries. If all fail, a zeroed waveform of
                        // maxSampleCount() points is kept, tooLarge is set, and decoding stops.
                        int attempts = 10;
                        while (true) {
                            if (attempts <= 0) {
                                newBuffer = null;
                                break;
                            }

                            try {
                                newBuffer = ByteBuffer.allocate(newCapacity);
                                break;
                            } catch (OutOfMemoryError e) {
                                --attempts;
                            }
                        }

                        if (attempts == 0) {
                            this.waveform = new int[maxSampleCount()];
                            this.tooLarge = true;
                            break;
                        }

                        ((Buffer) this.pcmBuffer).rewind();
                        // Copies the old contents, then restores the write position so new data
                        // follows what is already there.
                        newBuffer.put(this.pcmBuffer);
                        this.pcmBuffer = newBuffer;
                        ((Buffer) this.pcmBuffer).position(position);
                    }

                    //把拿到数据填到缓冲区
                    this.pcmBuffer.put(chunk, 0, info.size);
                    codec.releaseOutputBuffer(bufferIndex, false);
                } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
            } while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && this.pcmBuffer.position() / (this.channelCount * 2) < expectedFrames);

            //计算Sample的大小
            this.frameCount = this.pcmBuffer.position() / (this.channelCount * 2);
            ((Buffer) this.pcmBuffer).rewind();
            // Decoder output is read as little-endian 16-bit samples through shortView.
            this.pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.shortView = this.pcmBuffer.asShortBuffer();
            extractor.release();
            codec.stop();
            codec.release();
            if (!this.tooLarge) {
                // Ceiling division: 100000 frames at 1764 per point gives 56 remainder 1216, so 57
                // points.
                this.waveformSize = this.frameCount / this.getSamplesPerPoint();
                if (this.frameCount % this.getSamplesPerPoint() != 0) {
                    ++this.waveformSize;
                }

                this.waveform = new int[this.waveformSize];
                //计算波形大小
                for (int point = 0; point < this.waveformSize; ++point) {
                    // Each point is the peak of the channel-averaged absolute samples. sqrt
                    // compresses it, so 32767 maps to 181. Past the buffer end, samples count as
                    // 0.
                    int peak = -1;

                    for (int frame = 0; frame < this.getSamplesPerPoint(); ++frame) {
                        int sum = 0;

                        for (int channel = 0; channel < this.channelCount; ++channel) {
                            if (this.shortView.remaining() > 0) {
                                sum += Math.abs(this.shortView.get());
                            }
                        }

                        sum /= this.channelCount;
                        if (peak < sum) {
                            peak = sum;
                        }
                    }

                    this.waveform[point] = (int) Math.sqrt(peak);
                }

                ((Buffer) this.shortView).rewind();
            }

        }
    }

    public int[] getWaveform() {
        return this.waveform;
    }

    public int getSamplesPerPoint() {
        return this.computeSamplesPerPoint();
    }

    public long getDurationMillis() {
        return this.durationUs / 1000L;
    }

    /**
     * Throws FileNotFoundException for a missing file. Returns null when there is no extension or
     * the lowercased extension is not listed.
     */
    public static AudioDecoder2 open(String path) throws IOException, OutOfMemoryError, IllegalStateException, FileNotFoundException {

        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        } else {
            String[] parts = file.getName().toLowerCase().split("\\.");
            if (parts.length < 2) {
                return null;
            } else if (!Arrays.asList(SUPPORTED_EXTENSIONS).contains(parts[parts.length - 1])) {
                return null;
            } else {
                AudioDecoder2 decoder = new AudioDecoder2();
                decoder.decode(file);
                return decoder;
            }
        }
    }

}

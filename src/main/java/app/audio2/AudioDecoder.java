/*
 * Decodes the first track of a media file to raw PCM on a background thread. start(path) opens the
 * file with MediaExtractor and creates the output file. It then reads track 0's format, records
 * sample rate and channel count for audio tracks, and starts a MediaCodec decoder for that mime
 * type before launching the worker. decodeLoop moves samples from the extractor into codec input
 * buffers and appends each decoded output buffer to the file, keeping the newest chunk in
 * mPcmData. It runs until stop() sets mStopped or a flagged buffer arrives, then releases the
 * codec and extractor and closes the file.
 */
package app.audio2;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.example.recorder.app.LYApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频解码
 */

public class AudioDecoder {
    /**
     * Microseconds, so each dequeue waits at most 1 ms, and a pass with nothing ready soon
     * rechecks mStopped.
     */
    public static final int TIMEOUT_US = 1000;
    public static final String TAG = "AudioDecoder ";
    //输出PCM的路径
    public String mOutputPath = FileUtils.getRecorderDir(LYApplication.getInstance())+"ddd"+".pcm";
    public MediaExtractor mExtractor;
    public MediaCodec mCodec;
    public boolean mStopped;
    /**
     * Holds only the newest decoded chunk and is replaced on each output buffer; the whole PCM
     * stream goes to the file.
     */
    public byte[] mPcmData;
    public FileOutputStream mOutputStream;
    /**
     * Both stay 0 unless track 0's mime begins with "audio/".
     */
    public int mSampleRate = 0;
    public int mChannelCount = 0;


    /**
     * Only raises the flag. The worker finishes its current pass and then does all of the
     * releasing itself.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Runs decodeLoop on the worker thread that start(String) starts.
     */
    public Runnable mDecodeRunnable = new Runnable() {
        @Override
        public void run() {
                decodeLoop();
        }
    };

    /**
     * A failed setDataSource is only logged and the method carries on. The output file is created
     * or truncated here, before the track is checked.
     */
    public  void start(String path) throws IOException {
        mStopped = false;
        mExtractor = new MediaExtractor();

        try {
            mExtractor.setDataSource(path);
        } catch (Exception e) {
            Log.e(TAG, "设置文件路径错误" + e.getMessage());
        }
        mOutputStream = new FileOutputStream(new File(mOutputPath));
        MediaFormat mediaFormat = mExtractor.getTrackFormat(0);
        if (mediaFormat == null) {
            Log.e(TAG, "format is null");
            return;
        }
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("audio/")) {
            Log.d(TAG, "format ：" + mediaFormat);
            // Selecting the track is what lets readSampleData return its samples later.
            mExtractor.selectTrack(0);
            mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Log.d(TAG, "length:" + mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000000);
        }
        // 创建解码器
        mCodec = MediaCodec.createDecoderByType(mime);
        // Null surface and crypto with flags 0 configure a plain decoder whose output lands in
        // ByteBuffers.
        mCodec.configure(mediaFormat, null, null, 0);
        if (mCodec == null) {
            Log.e(TAG, "Can't find video info");
            return;
        }
        mCodec.start();
        new Thread(mDecodeRunnable).start();
    }

    private void decodeLoop() {
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int inputIndex;

        while (!mStopped) {
            inputIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            // With no free input buffer (timeout, or none after end-of-stream) the pass still drains
            // output below, so the end-of-stream flag is seen.
            if (inputIndex >= 0) {


            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            // A negative size means no samples remain.
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0); //分段读取数据， 之后存放在缓冲区中
            if (sampleSize < 0) {
                Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {

                // The sample time passes through in microseconds. advance comes after queuing so
                // the next pass reads the next sample.
                mCodec.queueInputBuffer(inputIndex, 0, sampleSize, mExtractor.getSampleTime(), 0);
                mExtractor.advance();  // 移动到下一个分段

            }
            }



            // A non-negative result is an index into outputBuffers; negative results are the INFO_
            // codes handled below.
            int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mCodec.getOutputBuffers();
                    break;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // 后续输出格式变化
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // 暂无可用的输出
                    break;

                default:
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];


                    // Copies exactly bufferInfo.size bytes from the buffer's position, so a
                    // 4096-byte chunk becomes a 4096-byte array. A failed write is only printed
                    // and decoding goes on.
                    byte[] out = new byte[bufferInfo.size];
                    outputBuffer.get(out);
                    ((Buffer) outputBuffer).clear();
                    try {

                        mOutputStream.write(out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Releasing hands the buffer back to the codec, which may then overwrite its
                    // content.
                    mCodec.releaseOutputBuffer(outputIndex, false);

                    mPcmData = out;



                    break;
            }


            // Any non-zero flag ends the loop, including the end-of-stream flag the codec puts on
            // its last output after the empty input queued above.
            if (bufferInfo.flags != 0)
            {
                Log.i("jiema","转码成功++++++++++++++");
                break;
            }



        }
        Log.i("jiema","转码成功");

        // This teardown runs on the worker both after stop() and after a flagged buffer. The
        // fields are nulled, so another decode needs a new start call.
        mCodec.stop();
        mCodec.release();
        mCodec = null;

        mExtractor.release();
        mExtractor = null;

        try {
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Null until the first output buffer has been written.
     */
    public byte[] getPcmData() {
        return mPcmData;
    }

}

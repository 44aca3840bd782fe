package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.os.Environment;

/**
 * Stand-in for the zlw recorder library's RecordConfig (com.zlw.main:recorderlib, served by no
 * registry): format, directory and AudioRecord parameters of the next recording.
 */
public class RecordConfig {

  /**
   * Only MP3 and WAV exist here; the recorder library's enum also offers PCM.
   */
  public enum RecordFormat {
    MP3(".mp3"),
    WAV(".wav");

    private final String extension;

    RecordFormat(String extension) {
      this.extension = extension;
    }

    public String getExtension() {
      return extension;
    }
  }

  private RecordFormat format = RecordFormat.WAV;
  private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
  private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
  private int sampleRate = 16000;
  private String recordDir = Environment.getExternalStorageDirectory() + "/Record/";

  public RecordFormat getFormat() {
    return format;
  }

  public RecordConfig setFormat(RecordFormat format) {
    this.format = format;
    return this;
  }

  public int getChannelConfig() {
    return channelConfig;
  }

  public RecordConfig setChannelConfig(int channelConfig) {
    this.channelConfig = channelConfig;
    return this;
  }

  public int getEncodingConfig() {
    return encodingConfig;
  }

  public RecordConfig setEncodingConfig(int encodingConfig) {
    this.encodingConfig = encodingConfig;
    return this;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public RecordConfig setSampleRate(int sampleRate) {
    this.sampleRate = sampleRate;
    return this;
  }

  public String getRecordDir() {
    return recordDir;
  }

  public void setRecordDir(String recordDir) {
    this.recordDir = recordDir;
  }

  public int getChannelCount() {
    return Integer.bitCount(channelConfig);
  }

  public int getEncoding() {
    return encodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
  }
}

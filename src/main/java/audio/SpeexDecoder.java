package audio;

import speex.Speex;

/**
 * 解码speex
 */
public class SpeexDecoder {

  private final Speex speex = new Speex();

  /**
   * 初始化解码器，在解压缩之前调用
   */
  public SpeexDecoder() {
    speex.init();
  }

  /**
   * 解压缩语音
   *
   * @param inputBuffer 解码前的语音
   * @param outputBuffer 输出，解码后的语音转为short数据
   * @param inputLen 解码前的语音长度
   * @return 输出语音的长度
   */
  public int decode(byte[] inputBuffer, short[] outputBuffer, int inputLen) {
    // AudioTrackProxy passes 20-byte frames into a 160-short buffer and treats a result of 0 or
    // less as nothing to play.
    return speex.decode(inputBuffer, outputBuffer, inputLen);
  }
}

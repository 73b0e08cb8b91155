/*
 * Creates a Speex codec instance and initializes it at construction.
 */
package audio;

import speex.Speex;

/**
 * 编码speex
 */
public class SpeexEncoder {

  private final Speex speex = new Speex();

  /**
   * 初始化编码器，在压缩之前调用
   */
  public SpeexEncoder() {
    speex.init();
  }
}

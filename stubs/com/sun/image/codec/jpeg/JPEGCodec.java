/*
 * Stand-in for the old JDK JPEG codec (com.sun.image.codec.jpeg), which no registry serves:
 * only the members MyFileupload calls, encoding through javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {
  public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
    return new JPEGImageEncoder(dest);
  }

  public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
    return new JPEGEncodeParam();
  }
}

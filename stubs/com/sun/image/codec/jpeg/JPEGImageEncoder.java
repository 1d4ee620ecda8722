/*
 * Stand-in for the old JDK JPEG codec (com.sun.image.codec.jpeg), which no registry serves:
 * writes the image as JPEG through javax.imageio at the quality of its JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
  private final OutputStream dest;

  JPEGImageEncoder(OutputStream dest) {
    this.dest = dest;
  }

  public void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam wparam = writer.getDefaultWriteParam();
    wparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    wparam.setCompressionQuality(param.quality);
    ImageOutputStream ios = ImageIO.createImageOutputStream(dest);
    try {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(bi, null, null), wparam);
    } finally {
      ios.close();
      writer.dispose();
    }
  }
}

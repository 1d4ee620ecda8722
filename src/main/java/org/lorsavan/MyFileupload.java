/*
 * Parses multipart requests with Commons FileUpload, writes each accepted file part to the target
 * directory and returns a map from field names to saved paths or plain form values. All uploads
 * share one static DiskFileItemFactory configured once at class load. Helpers extract names and
 * extensions and copy streams to files. tosmallerpic separately scales an image to a JPEG
 * thumbnail and then deletes the source images.
 */
package org.lorsavan;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.brivibex.utils.RestUtil;
import org.brivibex.web.RestProcess;

/*** 文件上传公共类 */
public class MyFileupload {
  private static final DiskFileItemFactory factory = new DiskFileItemFactory();
  static {
    // Parts up to 4096 bytes stay in memory; larger ones are buffered as temporary files in the
    // repository directory.
    factory.setSizeThreshold(4096);
    factory.setRepository(new File("e:/tmp")); // 中间过程文件存贮地址
  }
  
  /** 上传处理函数，返回input的自定义名称及真实文件地址或动态值<br>
   * 注意：处理用file类型传入的值时，如果文件扩展名为空或不符合exts则不返回任何值<br>
   * <ul><li>必须指定servletFileUploaderHeaderEncodingString:ServletFileUpload实例时的headerEncode</li></ul>
   * @param request servlet传入request
   * @param realSavePath 上传文件的目录(真实路径)(不返回)
   * @param exts 上传文件的扩展名，多个用“,”分开
   * @param maxsize 上传文件的最大允许字节
   * @exception 出错后直接向上层抛出
   * @return 传参的名字及真实文件路径、或动态name、pasd值 */
  public static HashMap<String, String> upload(HttpServletRequest request,
      String realSavePath, String exts, int maxsize) throws Exception {
    // A non-multipart request gives null, which callers can tell apart from an empty map.
    if (!ServletFileUpload.isMultipartContent(request)) return null;
    HashMap<String, String> upinfo = new HashMap<String, String>();
    ServletFileUpload upload = new ServletFileUpload(factory);
    // The limit applies to the whole request, not to each file; exceeding it makes parseRequest
    // throw, and the exception propagates to the caller.
    upload.setSizeMax(maxsize); // 最大只能上传maxsize字节
    upload.setHeaderEncoding(RestProcess.getDefaultCharSet()); // 用来处理上传文件名称的中文乱码
    Iterator<FileItem> iter = upload.parseRequest(request).iterator();

    while (iter.hasNext()) {
      FileItem item = iter.next();
      if (!item.isFormField()) {
        String upName = baseName(item.getName());
        String ext = getUpFileExtName(upName, true);
        // The extension is taken with its dot, so exts must list dotted values such as
        // ".jpg,.png"; wrapping both sides in commas forces a whole-entry match, so ".jp" does not
        // match ".jpg".
        if (ext.isEmpty() || ("," + exts + ",").indexOf("," + ext + ",") == -1)
          continue; // 检测文件拓展名
        String dfileName = RestUtil.getRandomString(null, "_"
            + upName);// 生成文件名
        // When writing fails, the field is simply left out of the map; the stored path is built by
        // RestUtil.concatPaths, while the write joins with "/".
        if (MyFileupload.writefile(item.getInputStream(), realSavePath + "/"
            + dfileName))
          upinfo.put(item.getFieldName(), RestUtil.concatPaths(
              realSavePath, dfileName));
      } else upinfo.put(item.getFieldName(), item.getString(RestProcess.
          getDefaultCharSet()));
    }
    return upinfo;
  }

  /*** 去掉客户端文件名中的目录部分 */
  private static String baseName(String name) {
    // A null client name gives "", which has no extension and so causes the part to be skipped.
    if (name == null) return "";
    int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return name.substring(i + 1);
  }

  /*** 文件夹是否存在
   * @return return true:存在;false:不存在; */
  public static boolean existsPath(String path) {
    return new File(path).exists();
  }

  /*** 获取上传文件的扩展名
   * @param fullnm 上传文件名
   * @param withd 是否包含"."
   * @return  */
  public static String getUpFileExtName(String fullnm, boolean withd) {
    // Only the last dot counts, e.g. "a.tar.gz" gives ".gz", or "gz" when withd is false.
    if(fullnm.lastIndexOf(".")==-1) return "";
    return withd? fullnm.substring(fullnm.lastIndexOf(".")):
        fullnm.substring(fullnm.lastIndexOf(".")+1);
  }
  
  /*** 获取上传文件的文件名（不包含扩展名）
   * @param fullnm 上传文件名
   * @return  */
  public static String getUpFileName(String fullnm) {
    // A name without a dot makes lastIndexOf return -1 and substring throw.
    return fullnm.substring(0,fullnm.lastIndexOf("."));
  }

  /*** 将文件流写进指定目录
   * @param instream 传入的流
   * @param savepath 输出文件名（绝对地址）(文件夹必须存在)
   * @return 写入成功返回true，出错返回false */
  public static boolean writefile(InputStream instream, String savepath)
      throws Exception {
    boolean bres = false;
    BufferedOutputStream fobf = null;
    try {
      // The 100 KB buffer is reused for each read; only the bytes actually read are written.
      byte[] imgBufTemp = new byte[1024 * 100 + 1]; // 重新定义临时存贮缓冲
      int length = 0;
      File savefile = new File(savepath);
      fobf = new BufferedOutputStream(new FileOutputStream(savefile));
      while ((length = instream.read(imgBufTemp)) != -1)
        fobf.write(imgBufTemp, 0, length);
      bres=true;
    } catch (Exception e) {bres = false;} 
    finally { //关闭流
      // The input stream is closed too, so the caller's stream is consumed and unusable
      // afterwards.
      if (instream != null) try {instream.close();} catch (Exception ef) {}
      if (fobf != null) try {fobf.close();} catch (Exception es) {}
    }
    return bres;
  }
  
  /*** 处理上传图片的工具方法(使用ImageIO)
   * @param up_filepath 用户上传图片的绝对路径,他上传的是大图
   * @param d_directory 这是图片要变成 缩略图后图片所存储的目录
   * @param s_filepath 应该生成小图的原路径
   * @param zdy_fileNm 自定义图片名，如果参数为空则用原文件名
   * @param w 当当前上传图片的宽度小于该宽度则不处理生成不了小图。
   * @param h 当当前上传图片的高度小于该宽度则不处理生成不了小图。
   * @param per 压缩质量
   * @throws IOException */
  public void tosmallerpic(String up_filepath,  //大图
      String d_directory,                       //小图存放目录
      String s_filepath,                        //原图
      String zdy_fileNm,                        //自定义小图文件名
      int w, int h,float per) throws IOException {
    File source_file = new File(s_filepath);
    Image src = ImageIO.read(source_file);
    if (src == null) throw new IOException("不是图片: " + s_filepath);
    // The thumbnail keeps the source file's extension even though it is JPEG-encoded, e.g.
    // zdy_fileNm "t1" and source "a.png" give d_directory/t1.png.
    String img_midname = d_directory+"/"+(zdy_fileNm==null?source_file.getName():
      zdy_fileNm+source_file.getName().substring(source_file.getName().lastIndexOf('.')));
    int old_w = src.getWidth(null);   //得到原图的大小。
    int old_h = src.getHeight(null);
    int new_w = 0;
    int new_h = 0;
    // Each side is scaled on its own, so the aspect ratio can change: an 800x600 image with
    // w=h=200 gives ratios 4 and 3 and becomes 200x200; a side already within its limit, or whose
    // limit is 0, is kept.
    double w2 = (old_w * 1.00) / (w * 1.00);   //用大图的宽度和高度除以你想要的splay的宽度和高度。
    double h2 = (old_h * 1.00) / (h * 1.00);
    if (old_w > w && w != 0) new_w = (int) Math.round(old_w / w2);
    else  new_w = old_w;
    
    if (old_h > h && h != 0) new_h = (int) Math.round(old_h / h2);
    else  new_h = old_h;
    
    BufferedImage tag = new BufferedImage(new_w, new_h,BufferedImage.TYPE_INT_RGB);
    tag.getGraphics().drawImage(src.getScaledInstance(new_w, new_h,
        Image.SCALE_SMOOTH), 0, 0, null);
    FileOutputStream newimage = new FileOutputStream(img_midname);
    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(newimage);
    JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam(tag);
    /* 压缩质量 */
    jep.setQuality(per, true);
    // The output stream is closed even if encoding fails, and the deletions below run only after a
    // successful encode.
    try {
      encoder.encode(tag, jep);
    } finally {
      newimage.close();
    }
    // The result of delete is ignored, so a file that cannot be removed stays without any error.
    source_file.delete(); //删除原图
    File u_file=new File(up_filepath);//删除用户上传的大图
    if(u_file.exists())u_file.delete();
  }
}

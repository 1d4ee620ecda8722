/*
 * Describes how a control method's result is delivered: a forward, a redirect, or a file download
 * streamed from an InputStream. The constructor chosen fixes flg, and go later acts on it with the
 * servlet request and response. Forward and redirect use gotopage; the stream mode uses the
 * buffered input, content type and filename, and leaves gotopage null.
 */
package org.brivibex.web;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControlRender
{
  public static final int GOTO_FORWARD = 1;
  public static final int GOTO_REDIRECT = 2;
  public static final int GOTO_STREAM = 3;
  private String gotopage;
  public final int flg;
  private BufferedInputStream bf;
  private String contentType;
  private String filename;
  
  public ControlRender(String gotopage)
  {
    // A bare path means a server-side forward.
    this(gotopage, GOTO_FORWARD);
  }
  
  public ControlRender(String gotopage, int flg)
  {
    //跳转方式
    this.flg = flg;
    this.gotopage = gotopage;
  }
  
  public ControlRender(InputStream is, String contentType, String filename)
    throws Exception
  {
    // The stream constructor declares Exception but only wraps the stream and stores the strings.
    this.flg = GOTO_STREAM;
    this.bf = new BufferedInputStream(is);
    this.contentType = contentType;
    this.filename = filename;
  }
  
  public String getGotopage()
  {
    return this.gotopage;
  }
  
  protected void go(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Any flg other than GOTO_FORWARD, GOTO_REDIRECT or GOTO_STREAM makes go do nothing.
    switch (this.flg)
    {
    // The dispatcher resolves a path without a leading slash against the current request.
    case GOTO_FORWARD: 
     /* ---区分路径呈现---*/
     /* ---以/开头则定义为应用根路径---*/
      request.getRequestDispatcher(this.gotopage).forward(request, response);
      break;
    case GOTO_REDIRECT: 
    	/* 
    	 * ---区分路径呈现---
    	 * ---以/开头则定义为应用根路径---
    	 * ---相对路径，则呈现出一般含义，及请求路径同级
    	 * ---例如：a/b/c 访问的资源路径为：a/b/X
    	 */
      this.gotopage = (this.gotopage.startsWith("/") ? request.getContextPath() + this.gotopage : this.gotopage);
      // A leading slash gets the context path in front, so "/user/list" under context "/app"
      // becomes "/app/user/list". The prefixed value replaces gotopage, so getGotopage returns it
      // afterwards.
      response.sendRedirect(this.gotopage);
      break;
    case GOTO_STREAM: 
    {
      OutputStream os = null;
      try
      {
        os = response.getOutputStream();
        
        response.addHeader("content-type", this.contentType);
        // The filename is encoded with the platform default charset and those bytes are reread as
        // ISO-8859-1, so the header carries the raw encoded bytes. A null filename or contentType
        // fails here.
        response.addHeader("Content-Disposition", "attachment; filename=" + new String(this.filename.getBytes(), "iso8859-1"));
        
        int len = 0;
        // Copies in 1024-byte chunks and flushes after each chunk until read returns -1.
        byte[] b = new byte[1024];
        while ((len = this.bf.read(b)) != -1)
        {
          os.write(b, 0, len);
          os.flush();
        }
      }
      finally
      {
        // Both streams are closed even when copying fails, and a copy error goes on to the
        // caller; close errors are ignored.
        if (this.bf != null) {
          try
          {
            this.bf.close();
          }
          catch (Exception e) {}
        }
        if (os != null) {
          try
          {
            os.close();
          }
          catch (Exception e) {}
        }
      }
    }
    }
  }
}

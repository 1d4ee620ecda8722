/*
 * Wraps one servlet request and response for a controller call. It reads request parameters,
 * attributes, cookies and the path parameters a caller fills in, and converts between beans, JSON
 * and XML with json-lib. forward, redirect and downloadFile all set up and return a single shared
 * ControlRender, so only the last of these calls takes effect. fileupload resolves a save
 * directory and passes the request to MyFileupload.
 */
package org.brivibex.web;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.beanutils.BeanUtils;
import org.lorsavan.MyFileupload;
import org.lorsavan.model.GridDataModel;
import org.brivibex.utils.RestUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlTool {
  private static final Logger log = LoggerFactory.getLogger(ControlTool.class);
  /**
   * Path parameters stay empty until the caller stores them through setPathParam; getX returns
   * null for any key not set.
   */
  private final HashMap<String, String> pathparams;
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  /**
   * One render per tool: each forward, redirect or downloadFile call overwrites the flag and
   * target left by an earlier one.
   */
  private final ControlRender render;
  protected ControlTool(HttpServletRequest request, HttpServletResponse response) {
    this.request=request;
    this.response=response;
    pathparams=new HashMap<String, String>();
    render=new ControlRender();
  }
  public String getX(String pnm) {
    return pathparams.get(pnm);
  }
  
  //设置路径参数
  protected void setPathParam(String key,String value) {
    pathparams.put(key, value);
  }
  
  public String get(String pnm) {
    return request.getParameter(pnm);
  }
  public Object getAtt(String pnm) { 
    return request.getAttribute(pnm);
  }

  public Enumeration<?> getAttNms() { 
    return request.getAttributeNames();
  }
  public HashMap<String, Object> getAtts() {
    HashMap<String, Object> atts = new HashMap<String, Object>();
    Enumeration<?> nms = request.getAttributeNames();
    while (nms.hasMoreElements()) {
      String nm=(String) nms.nextElement();
      Object vl=getAtt(nm);
      atts.put(nm, vl);
    }
    return atts;
  }
  public void set(String key, Object obj) {
    request.setAttribute(key, obj);
  }
  /**
   * Keys and values alternate, e.g. sets("a", 1, "b") stores a=1 and then b=null, because an odd
   * count leaves the last key without a value; a null key throws NullPointerException on toString.
   */
  public void sets(Object... objs) {
    for (int i = 0; i < objs.length; i = i + 2) {
      String key = objs[i].toString();
      if (i + 1 > objs.length - 1) {
        set(key, null);
        break;
      }
      set(key,objs[i + 1]);
    }
  }
  public Map<String, Object> getMap(String... keys) {
    Map<String, Object> rmap = new HashMap<String, Object>();
    // With no keys, every request parameter is copied using its first value; with keys, a key
    // whose value RestUtil.isEmpty rejects is left out of the map rather than mapped to null.
    if (keys == null || keys.length <= 0) {
      for (Object key : request.getParameterMap().keySet()) {
        rmap.put(key.toString(), get(key.toString()));
      }
      return rmap;
    }
    for (String key : keys) {
      String val = get(key);
      if (!RestUtil.isEmpty(val)) 
        rmap.put(key, val);
    }
    return rmap;
  }
  public <T> T params2bean(Class<T> beanclass) {
    // The class needs an accessible no-argument constructor; any failure while creating or
    // populating is logged and turns into a null result, not an exception.
    try {
      T bean = beanclass.newInstance();
      BeanUtils.populate(bean, request.getParameterMap());
      return bean;
    } catch (Exception x) {
      log.error("ControlTool.params2bean error!", x);
    }
    return null;
  }
  public <T> T jsonstr2bean(Class<T> beanclass, String jsonstr) {
    // As with params2bean, parse or conversion errors are logged and null is returned.
    try {
      JSONObject jsonObject = JSONObject.fromObject(jsonstr);
      T bean = (T) JSONObject.toBean(jsonObject, beanclass);
      return bean;
    } catch (Exception x) {
      log.error("ControlTool.jsonstr2bean error!", x);
    }
    return null;
  }
  public String bean2jsonstr(Object bean) {
    return JSONObject.fromObject(bean).toString();
  }
  public String jsonstr2xmlstr(String jsonstr) {
    XMLSerializer xmlser = new XMLSerializer();
    // The input must parse as a JSON object; fromObject is applied before serialising.
    return xmlser.write(JSONObject.fromObject(jsonstr));
  }
  public String xmlstr2jsonstr(String xmlstr) {
    XMLSerializer xmlser = new XMLSerializer();
    return ((JSONObject) xmlser.read(xmlstr)).toString();
  }
  public String map2jsonstr(Map<String, ?> map) {
    return JSONObject.fromObject(map).toString();
  }
  /**
   * Produces JSON with the grid's rows and total, e.g. a list of 10 items with total 250 for a
   * paged table.
   */
  public <T> String gridDataModel2jsonstr(List<T> datalist, long total) {
    GridDataModel<T> gridDataModel = new GridDataModel<T>();
    gridDataModel.setRows(datalist);
    gridDataModel.setTotal(total);
    return bean2jsonstr(gridDataModel);
  }
  public void addCookie(String name, String value, int maxAge,String path,String domain) {
    // An empty name adds nothing; path and domain are set only when non-empty, while maxAge is
    // always applied (0 deletes, negative keeps it for the browser session).
    if (RestUtil.isEmpty(name)) return;
    Cookie cookie = new Cookie(name, value);
    cookie.setMaxAge(maxAge);
    if (!RestUtil.isEmpty(path)) cookie.setPath(path);
    if (!RestUtil.isEmpty(domain)) cookie.setDomain(domain);
    response.addCookie(cookie);
  }
  public Cookie[] getCookies() { return request.getCookies(); }
  public Cookie getCookie(String name) {
    Cookie[] cs = getCookies();
    if (cs == null) return null; // 请求未携带任何cookie
    for (Cookie c : cs)
      if (c.getName().equals(name)) return c;
    return null;
  }
  public ControlRender forward(String gotopage) {
    render.setFlg(ControlRender.GOTO_FORWARD);
    render.setGotopage(gotopage);
    return render;
  }
  public ControlRender forward(String gotopage, Object... attrs) {
    // The attributes become request attributes before the forward, so the target page can read
    // them.
    sets(attrs);
    render.setFlg(ControlRender.GOTO_FORWARD);
    render.setGotopage(gotopage);
    return render;
  }
  public ControlRender redirect(String gotopage) {
    render.setFlg(ControlRender.GOTO_REDIRECT);
    render.setGotopage(gotopage);
    return render;
  }
  
  /**重定向并调用传过来的参数
   * @param gotopage 重定向路径
   * @param parms  pnm=pvl格式的参数,pvl会自动进行encode
   * @return
   * @throws UnsupportedEncodingException  */
  public ControlRender redirect(String gotopage, String... parms) throws UnsupportedEncodingException {
    render.setFlg(ControlRender.GOTO_REDIRECT);
    render.setGotopage(RestUtil.proSuffixParms(gotopage, parms));
    return render;
  }
  public ControlRender downloadFile(String fileRealPath, String fileName) throws FileNotFoundException {
    render.setFlg(ControlRender.GOTO_STREAM);
    render.setContentType("application/x-msdownload;");
    render.setFilename(fileName);
    // The file is opened here, so a missing path throws at once; the stream is not closed here and
    // is handed to the render for streaming.
    render.setBf(new BufferedInputStream(new FileInputStream(new File(fileRealPath))));
    return render;
  }
  public HashMap<String, String> fileupload(String savePath, String ext, int maxsize)
      throws Exception {
    // savePath is used as-is when it already exists on disk, otherwise it is resolved as a web
    // path; if neither exists, null is returned and the request body is not read.
    String realsavePath = MyFileupload.existsPath(savePath) ? savePath:getRealPath(savePath);
    if (MyFileupload.existsPath(realsavePath))
      return MyFileupload.upload(this.request, realsavePath, ext, maxsize);
    return null;
  }
  public String realpath2relat(String realpath) {
    return new StringBuilder().append(getContextPath())
      .append("/").append(realpath.substring(this.getWebRootRealPath().length()).replace('\\', '/'))
      .toString();
  }
  public HttpServletRequest getHttpRequest() { return request; }
  public HttpServletResponse getHttpResponse() { return response; }
  public HttpSession getHttpSession(boolean bol) { return request.getSession(bol); }
  /**
   * getSession() with no argument creates a session when none exists yet.
   */
  public ServletContext getServletContext() { return request.getSession().getServletContext(); }
  public String getRealPath(String str) { return getServletContext().getRealPath(str); }
  public String getContextPath() { return request.getContextPath(); }
  public String getRealPathByParam(String pnm) {
    String val = get(pnm);
    if (val == null) return null;
    // Lets the parameter hold a URL that includes the context path, e.g. /shop/img/a.png with
    // context /shop resolves /img/a.png.
    if (val.startsWith(getContextPath()))
      return getRealPath(val.substring(getContextPath().length()));
    return getRealPath(val);
  }
  public String getWebRootRealPath() { return getRealPath("/"); }
}

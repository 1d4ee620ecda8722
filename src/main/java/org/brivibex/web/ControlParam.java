/*
 * Wraps one servlet request and response for a control method. It reads request parameters, singly
 * or as a map, and fills beans from them. It converts between beans, JSON, XML and maps, stores
 * request attributes and gives access to the raw request and response. Path parameters live in a
 * per-instance map that only same-package code or subclasses can fill through setPathParam.
 */
package org.brivibex.web;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorsavan.model.GridDataModel;
import org.brivibex.utils.RestUtil;

/**
 * 请求标示封装行为
 * <p>Title: ControlParam</p>
 */
public class ControlParam
{
 
  private static final Log log = LogFactory.getLog(ControlParam.class);
  private final HashMap<String, String> pathparams;
  private final HttpServletRequest request;
  private final HttpServletResponse response;

  public ControlParam(HttpServletRequest request, HttpServletResponse response)
  {
    this.request = request;
    this.response = response;
    this.pathparams = new HashMap<String, String>();
  }
  
  public String getPathParam(String pnm)
  {
    return this.pathparams.get(pnm);
  }
  
  protected void setPathParam(String key, String value)
  {
    this.pathparams.put(key, value);
  }
  
  public String get(String pnm)
  {
    return this.request.getParameter(pnm);
  }
  
  /**
   * With keys given, only those keys whose value passes RestUtil.isEmpty's check are kept. With no
   * keys, or a null array, every request parameter is copied as its first value, empty ones
   * included.
   */
  public Map<String, Object> getMap(String... keys)
  {
    Map<String, Object> rmap = new HashMap<String, Object>();
    if ((keys != null) && (keys.length > 0))
    {
      for (String key : keys)
      {
        String val = get(key);
        if (!RestUtil.isEmpty(val)) {
          rmap.put(key, val);
        }
      }
    }
    else
    {
      // getParameterMap supplies only the names; get returns the first value of each, so further
      // values of a repeated parameter are dropped.
      for (String key : this.request.getParameterMap().keySet()) {
        rmap.put(key, get(key));
      }
    }
    return rmap;
  }
  
  /**
   * Needs a public no-argument constructor; BeanUtils.populate copies matching parameter names
   * onto bean properties. Any failure is logged and null is returned instead of throwing.
   */
  public <T> T params2bean(Class<T> beanclass)
  {
    try
    {
      T bean = beanclass.newInstance();
      BeanUtils.populate(bean, this.request.getParameterMap());
      return bean;
    }
    catch (Exception x)
    {
      log.error("ControlParam.params2bean error!", x);
    }
    return null;
  }
  
  public <T> T jsonstr2bean(Class<T> beanclass, String jsonstr)
  {
    try
    {
      JSONObject jsonObject = JSONObject.fromObject(jsonstr);
      @SuppressWarnings("unchecked")
	T bean = (T) JSONObject.toBean(jsonObject, beanclass);
      return bean;
    }
    catch (Exception x)
    {
      log.error("ControlParam.jsonstr2bean error!", x);
    }
    return null;
  }
  
  public String bean2jsonstr(Object bean)
  {
    return JSONObject.fromObject(bean).toString();
  }
  
  public String jsonstr2xmlstr(String jsonstr)
  {
    XMLSerializer xmlser = new XMLSerializer();
    return xmlser.write(JSONObject.fromObject(jsonstr));
  }
  
  public String xmlstr2jsonstr(String xmlstr)
  {
    XMLSerializer xmlser = new XMLSerializer();
    // Expects XML that reads as a JSON object; the cast fails if the serializer reads it as an
    // array.
    return ((JSONObject)xmlser.read(xmlstr)).toString();
  }
  
  public String map2jsonstr(Map map)
  {
    return JSONObject.fromObject(map).toString();
  }
  
  /**
   * Builds a GridDataModel with the given rows and total and serializes it. colmodel keeps its
   * default empty list, and total is passed in, so it need not equal datalist.size().
   */
  public <T> String gridDataModel2jsonstr(List<T> datalist, long total)
  {
    GridDataModel<T> gridDataModel = new GridDataModel<T>();
    gridDataModel.setRows(datalist);
    gridDataModel.setTotal(total);
    return bean2jsonstr(gridDataModel);
  }
  
  /**
   * Request attributes stay visible to a page reached by a forward, since the same request object
   * is passed on.
   */
  public void set(String key, Object obj)
  {
    this.request.setAttribute(key, obj);
  }
  
  public HttpServletRequest getHttpRequest()
  {
    return this.request;
  }
  
  public HttpServletResponse getHttpResponse()
  {
    return this.response;
  }
}

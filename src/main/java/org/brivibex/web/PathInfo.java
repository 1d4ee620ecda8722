/*
 * Mutable description of a request path pattern. setPath stores the path and also derives a regex
 * from it. A map records each path parameter name with its index position, and further fields hold
 * segment count, path type, prefix and a start string, each set through its own setter.
 */
package org.brivibex.web;

import java.util.HashMap;

/**
 * 路径参数信息<br>
 * 
 * <p>Title: PathInfo</p>
 */
public class PathInfo
{
  public static final int PATH_TYPE_NOPARAM = 0;
  public static final int PATH_TYPE_HASPARAM = 1;
  
  private String path;
  
  private int pathtype;//path-type
  
  //路径参数对象
  private HashMap<String, Integer> paranms = new HashMap<String, Integer>();//parameter-key-indexposition

  private int paramcount = 0;//param-total-count
  private int allcount;//path-segment-count
  
  private String startwith;
  private String prepath;
  
  //转换后路径
  private String regex;//path replace {key} to (\\w+)
  
  /**
   * Defaults to true until setIspath changes it.
   */
  private boolean ispath = true;
  
  public boolean isIspath()
  {
    return this.ispath;
  }
  
  public void setIspath(boolean ispath)
  {
    this.ispath = ispath;
  }
  
  public int getAllcount()
  {
    return this.allcount;
  }
  
  public void setAllcount(int allcount)
  {
    this.allcount = allcount;
  }
  
  public String getStartwith()
  {
    return this.startwith;
  }
  
  public void setStartwith(String startwith)
  {
    this.startwith = startwith;
  }
  
  public int getPathtype()
  {
    return this.pathtype;
  }
  
  public void setPathtype(int pathtype)
  {
    this.pathtype = pathtype;
  }
  
  public HashMap<String, Integer> getParanms()
  {
    return this.paranms;
  }
  
  public String getRegex()
  {
    return this.regex;
  }
  
  private void setRegex(String path)
  {
    // Each {name} placeholder becomes a word capture group, so "/user/{id}/edit" gives the regex
    // /user/(\w+)/edit, one group per placeholder in order.
    this.regex = path.replaceAll("\\{\\w+\\}", "(\\\\w+)");
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public void setPath(String path)
  {
    this.path = path;
    setRegex(path);
  }
  
  /**
   * The size is cached on the first call that finds a nonzero count. For example, two names added
   * gives 2, and a name added later is not counted. While the map is empty the size is read again
   * on each call.
   */
  public int getParamcount()
  {
    if (this.paramcount == 0) {
      this.paramcount = this.paranms.size();
    }
    return this.paramcount;
  }

  public String getPrepath()
  {
    return this.prepath;
  }
  
  public void setPrepath(String prepath)
  {
    this.prepath = prepath;
  }
}

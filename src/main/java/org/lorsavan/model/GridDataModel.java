/*
 * Container for a page of grid rows together with a total count and the column descriptions.
 * ControlParam.gridDataModel2jsonstr fills rows and total and serializes the whole bean.
 */
package org.lorsavan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: GridDataModel</p>
 */
public class GridDataModel<T>
{
  private long total;
  /**
   * Both lists start empty. The setters replace the list reference, so passing null leaves the
   * property null.
   */
  private List<T> rows = new ArrayList<T>();
  private List<Column> colmodel = new ArrayList<Column>();
  
  public List<Column> getColmodel()
  {
    return this.colmodel;
  }
  
  public void setColmodel(List<Column> colmodel)
  {
    this.colmodel = colmodel;
  }
  
  public List<T> getRows()
  {
    return this.rows;
  }
  
  public void setRows(List<T> rows)
  {
    this.rows = rows;
  }
  
  public long getTotal()
  {
    return this.total;
  }
  
  public void setTotal(long total)
  {
    this.total = total;
  }
}

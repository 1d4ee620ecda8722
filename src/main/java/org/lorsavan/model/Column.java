/*
 * Serializable description of one data-grid column: header, width, field name, alignment and a
 * render value. It has a full constructor plus a no-argument constructor and setters for
 * bean-style tools.
 */
package org.lorsavan.model;

import java.io.Serializable;

/**
 * 数据表格，列转换辅助类
 * <p>Title: Column</p>
 */
public class Column implements Serializable
{
	private String header;
	private int width;
	private String name;
	private String align;
	private String render;
	
	/**
	 * Arguments are stored exactly as passed; nothing is checked or defaulted.
	 */
	public Column(String header, int width, String name, String align,String render)
	{
		super();
		this.header = header;
		this.width = width;
		this.name = name;
		this.align = align;
		this.render=render;
	}
	
	public Column(){}
	
	public String getHeader()
	{
		return header;
	}
	public void setHeader(String header)
	{
		this.header = header;
	}
	public int getWidth()
	{
		return width;
	}
	public void setWidth(int width)
	{
		this.width = width;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getAlign()
	{
		return align;
	}
	public void setAlign(String align)
	{
		this.align = align;
	}
	public String getRender()
	{
		return render;
	}
	public void setRender(String render)
	{
		this.render = render;
	}
	
	
}

/*
 * Node of a tree of friend entries. Each node carries a type, display text, name and a customer
 * number, plus parent, child and subChild integers for its position. Nodes nest through childList,
 * a list of the same type. The two- and three-argument constructors set only type and text, and
 * optionally the customer number, leaving every other field at its default.
 */
package com.lanrolix.Setting;

import java.util.List;

public class MYFRIEND
{
	int parent;

	int child;
	int subChild;
	int type;
	String text;
	String name;
	String sCustNo;

	/**
	 * Stays null until setChildList is called, because no constructor creates a list.
	 */
	List<MYFRIEND> childList;


	public MYFRIEND() {
	}
	public MYFRIEND(int type, String text)
	{
		this.type = type;
		this.text = text;
	}

	public MYFRIEND(int type, String text, String sCustNo)
	{
		this.type = type;
		this.text = text;
		this.sCustNo = sCustNo;
	}

	public int getParent() { return parent; }
	public void setParent(int parent) { this.parent = parent; }
	public int getChild() { return child; }
	public void setChild(int child) { this.child = child; }
	public int getSubChild() { return subChild; }
	public void setSubChild(int subChild) { this.subChild = subChild; }

	public List<MYFRIEND> getChildList() {
		return childList;
	}
	public void setChildList(List<MYFRIEND> childList) {
		this.childList = childList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}

	public String getsCustNo()
	{
		return sCustNo;
	}
	public void setsCustNo(String sCustNo)
	{
		this.sCustNo = sCustNo;
	}
}

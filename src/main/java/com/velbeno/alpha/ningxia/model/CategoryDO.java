/*
 * Serializable data holder for one category; clone uses Object.clone, which makes a shallow copy,
 * so the copy shares the same String references.
 */
package com.velbeno.alpha.ningxia.model;

import java.io.Serializable;

public class CategoryDO implements Serializable, Cloneable {

	public int index               = 0;
	public String name             = "";
	public String url              = "";
	public int ico                 = 0;
	public String cid;
	public String pcid;
	public String type_name;
	
	@Override
	public CategoryDO clone() throws CloneNotSupportedException {
		return (CategoryDO) super.clone();
	}


}

/*
 * Holds one category record as a TableObject in six public String fields, including its number,
 * level and parent number, all copied as given from the constructor's arguments in declaration
 * order.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

public class CategoryInfo extends TableObject{
	public String categoryName;
	public String categoryNo;
	public String level;
	public String parentCategoryNo;
	public String sortOrder;
	public String status;
	public CategoryInfo(String categoryName,String categoryNo,String level,String parentCategoryNo,String sortOrder,String status){
		this.categoryName     = categoryName ;
		this.categoryNo       = categoryNo ;
		this.level            = level ;
		this.parentCategoryNo = parentCategoryNo ;
		this.sortOrder        = sortOrder ;
		this.status           = status ;
	}
}

/*
 * Stores one news list entry as an ORM model, with thumbnails kept both in the thumbpics string
 * column and in an array field.
 */
package com.ixtedor.bookrecommend.model;

import com.fensario.android.core.db.orm.Model;
import com.fensario.android.core.db.orm.annotation.Column;

public class News extends Model  {
	
	@Column(value = "id", unique = true, notNull = true)
	public int id;
	
	@Column("date")
	public String date;
	
	@Column("category")
	public String category;
	
	@Column("author")
	public String author;
	
	@Column("title")
	public String title;
	
	@Column("url")
	public String url;
	
	@Column("guid")
	public String guid;
	
	@Column("comment")
	public String comment;
	
	@Column("support")
	public int support;
	
	@Column("thumbpics")
	public String thumbpics;
	
	public String []thumbpic = new String []{};
}

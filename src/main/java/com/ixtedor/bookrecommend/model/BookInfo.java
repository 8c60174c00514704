/*
 * Describes one book as an ORM model row. It mixes catalog data (name, author, cover, description,
 * state) with per-user reading data: the last chapter, the last view time, and the shelf and
 * history flags, which are stored as ints.
 */
package com.ixtedor.bookrecommend.model;

import com.fensario.android.core.db.orm.Model;
import com.fensario.android.core.db.orm.annotation.Column;

public class BookInfo extends Model  {
	
	/**
	 * Both constants hold 1, the same value that marks true in the int flag columns below.
	 */
	public static final int BOOKSHELF =1;//在收藏列表
	public static final int HISTORY =1;//在历史列表
	
	@Column(value = "id", unique = true, notNull = true)
	public int id;
	
	@Column("tag")
	public String tag;
	
	@Column("subtag")
	public String subtag;
	
	@Column("resid")
	public String resid;
	
	@Column("reschannel")
	public String reschannel;
	
	@Column("gender")
	public String gender;
	
	@Column("chapterId")
	public String chapterId; //最新阅读的章节等
	
	/**最新浏览时间**/
	@Column("time")
	public long time;
	
	@Column("sorce")
	public String sorce;
	
	@Column("star")
	public String star;
	
	@Column("author")
	public String author;
	
	@Column("authorid")
	public String authorid;
	
	@Column("state")
	public String state;
	
	@Column("cnt")
	public String cnt;
	
	@Column("bookimage")
	public String bookimage;
	
	@Column("bookname")
	public String bookname;
	
	@Column("desc")
	public String desc;
	
	@Column("firsturl")
	public String firsturl;
	
	@Column("isinshelf")
	public int isinshelf;//0为false，1位true
	
	/**
	 * Stored as an int like isinshelf rather than as a boolean.
	 */
	@Column("inhistory")
	public int inhistory;
	

}

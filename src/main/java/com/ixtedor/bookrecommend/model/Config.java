/*
 * Holds settings fetched from the server as an ORM model: a version name and number, a URL, and
 * two boolean switches, one for showing the recommend-book tab and one for the enter-book entry.
 */
package com.ixtedor.bookrecommend.model;

import com.fensario.android.core.db.orm.Model;
import com.fensario.android.core.db.orm.annotation.Column;

/**
 * 服务器获得配置
 *
 */
public class Config extends Model  {
	
	@Column(value = "id", unique = true, notNull = true)
	public int id;
	
	@Column("versionname")
	public String versionname;
	
	@Column("version")
	public int version;
	
	@Column("url")
	public String url;
	
	@Column("showrecommendbooktab")
	public boolean showrecommendbooktab;
	
	@Column("showenterbook")
	public boolean showenterbook;
	
	

}

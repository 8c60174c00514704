/*
 * Holds one advertisement record as an ORM model: a unique id, a display duration, a link, a cover
 * image address and whether the ad may be skipped.
 */
package com.ixtedor.bookrecommend.model;

import com.fensario.android.core.db.orm.Model;
import com.fensario.android.core.db.orm.annotation.Column;

public class Adv extends Model  {
	
	@Column(value = "id", unique = true, notNull = true)
	public int id;
	
	/**展示时长**/
	@Column("hold")
	public int hold;
	
	/**链接地址**/
	@Column("url")
	public String url;
	
	/**封面地址**/
	@Column("coverurl")
	public String coverurl;
	
	/**是否可以跳过**/
	@Column("canpass")
	public boolean canpass;
	

}

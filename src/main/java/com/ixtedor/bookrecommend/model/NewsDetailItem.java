/*
 * Plain holder for one news detail entry; it is not an ORM model.
 */
package com.ixtedor.bookrecommend.model;

public class NewsDetailItem {
  public int order;
  public String img;
  public String name;
  public String comment;
  public String author;

}

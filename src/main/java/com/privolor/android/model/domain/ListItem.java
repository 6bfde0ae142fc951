/*
 * One entry of a list: the list it belongs to, the object it points to with its type, a sort key,
 * image, name and description, plus goods name, id and price.
 */
package com.privolor.android.model.domain;

import java.io.Serializable;

/**
 * Every field is a String, so serializing a ListItem involves no other types.
 */
public class ListItem implements Serializable {
      public String list_item_id;
      public String list_id;
      public String list_item_object_id;
      public String list_item_object_type_id;
      /**
       * Stored as text, so ordering by it with String comparison puts "10" before "9".
       */
      public String list_item_sort;
      public String list_item_create_time;
      public String list_item_object_image;
      public String list_item_name;
      public String channel_name;
      public String list_item_object_description;
      public String goods_name;
      public String goods_id;
      public String goods_sale_price;
	@Override
	public String toString() {
		return "ListItem [list_item_id=" + list_item_id + ", list_id=" + list_id
				+ ", list_item_object_id=" + list_item_object_id
				+ ", list_item_object_type_id=" + list_item_object_type_id
				+ ", list_item_sort=" + list_item_sort
				+ ", list_item_create_time=" + list_item_create_time
				+ ", list_item_object_image=" + list_item_object_image
				+ ", list_item_name=" + list_item_name + ", channel_name="
				+ channel_name + ", list_item_object_description="
				+ list_item_object_description + ", goods_name=" + goods_name
				+ ", goods_id=" + goods_id + ", goods_sale_price="
				+ goods_sale_price + "]";
	}
      
}

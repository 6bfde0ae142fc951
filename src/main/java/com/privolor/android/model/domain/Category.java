/*
 * A selectable category entry: numeric id, name, logo, summary and a selection flag.
 */
package com.privolor.android.model.domain;

public class Category {
      public int cate_id;//id
      public String cate_name;//分类名称
      public String cate_logo;//logo
      public String cate_summary;//描述
      /**
       * Defaults to false and is printed by toString alongside the other fields.
       */
      public boolean is_selected;//被选中的
      @Override
      public String toString() {
            return "Category [cate_id=" + cate_id + ", cate_name=" + cate_name + ", cate_logo=" + cate_logo + ", cate_summary=" + cate_summary + ", is_selected=" + is_selected + "]";
      }
      
      
}

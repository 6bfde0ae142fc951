/*
 * Eagerly created singleton that maps integer constants to new fragment instances for the
 * information screens; each creatFragment call builds a fresh fragment, and a type without a case
 * returns null.
 */
package com.privolor.android.view.fragment;

import android.support.v4.app.Fragment;

/**
 * 动态构造fragment的工厂
 */
public class InformationFragmentFactory {

	public static final int	FRAGMENT_ISBUY			= 0;		//我联上的物品
	public static final int	FRAGMENT_COLLECT		= 1;		//我收藏了的物品
	public static final int	FRAGMENT_USER_BUY		= 11;	    //别人的联上的物品
	public static final int	FRAGMENT_USER_COLLCET	= 12;		//别人收藏了的物品
	public static final int FRAGMENT_LISTS			= 5;		//我的列表
	public static final int FRAGMENT_COLLECT_PRODUCT= 6;	//我收藏了的列表

	// 创建单例对象，static修饰，保证JVM中只加载一次，再次引用的时候直接去方法区度
	private static InformationFragmentFactory factory = new InformationFragmentFactory();

	private InformationFragmentFactory() {

	}

	/**
	 * 调用静方法，来获取单例的类对象
	 */
	public static InformationFragmentFactory newInstance() {
		return factory;
	}

	/**
	 * 根据常量返回对应的Fragment
	 */
	public Fragment creatFragment(int type) {
		// Stays null for any value other than 0, 1, 5, 6, 11 or 12, so callers must handle a null
		// result.
		Fragment fragment = null;

		switch (type) {

		case FRAGMENT_ISBUY://我联上的商品
			fragment = new MyProductFragment();
			break;
		case FRAGMENT_COLLECT://我收藏的商品
			fragment = new MyCollectProductFragment();
			break;
		case FRAGMENT_LISTS://我的列表
			fragment = new MyListFragment();
			break;
		case FRAGMENT_COLLECT_PRODUCT://我的收藏列表
			fragment = new MyCollectListFragment();
			break;
		case FRAGMENT_USER_BUY://他人联上的商品
			fragment = new BuyGoodsUserFragment();
			break;
		case FRAGMENT_USER_COLLCET://他人收藏的商品
			fragment = new CollectGoodsUserFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

}

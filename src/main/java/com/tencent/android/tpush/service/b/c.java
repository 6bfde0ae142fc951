/*
 * Runnable that, when run, passes its holder's d, b and c to a.access$5400.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
	final b a_4;

	c(b holder) {
		this.a_4 = holder;
	}
	
	@Override
	public void run() {
		a.access$5400(a_4.d, a_4.b, a_4.c);
	}
}

/*
 * Runnable that, when run, passes its holder's b and a_4, plus null, to a.access$5500.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {
	final d a_4;

	e(d holder) {
		this.a_4 = holder;
	}
	
	@Override
	public void run() {
		a.access$5500(a_4.b, a_4.a_4, null);
	}
}

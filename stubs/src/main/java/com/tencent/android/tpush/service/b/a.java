/*
 * Stand-in for class a of the push SDK package com.tencent.android.tpush.service.b (not in this
 * repository): only the two static calls that c.java and e.java make; they do nothing.
 */
package com.tencent.android.tpush.service.b;

class a {

    static void access$5400(Object first, Object second, Object third) {
    }

    static void access$5500(Object first, Object second, Object third) {
    }
}

/*
 * Stand-in for class b of the push SDK package com.tencent.android.tpush.service.b (not in this
 * repository): only the three fields that c.java reads.
 */
package com.tencent.android.tpush.service.b;

class b {
    Object d;
    Object b;
    Object c;
}

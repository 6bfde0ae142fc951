/*
 * Stand-in for class d of the push SDK package com.tencent.android.tpush.service.b (not in this
 * repository): only the two fields that e.java reads.
 */
package com.tencent.android.tpush.service.b;

class d {
    Object b;
    Object a_4;
}

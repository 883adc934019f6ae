/*
 * Holds four deprecated static constants, each set once at class load to an instance or field from
 * package d1.
 */
package g1;

import d1.h_2;
import d1.i_2;

public class c_2 {

   @Deprecated public static final a_2 b = new d1.c_2();

   @Deprecated
   public static final com.google.android.gms.common.api.a_2<com.google.android.gms.common.api.a_2.d_2.c_2> a = d1.f_2.l;

   @Deprecated public static final b_2 c = new h_2();

   @Deprecated public static final d_2 d = new i_2();
}

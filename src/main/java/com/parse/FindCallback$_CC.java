/*
 * Static default for the untyped done that casts both arguments and forwards them to the
 * list-typed done.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.util.List;

@SynthesizedClassV2(
   kind = 8,
   versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3"
)
public final class FindCallback$_CC<T extends ParseObject> {
   public static void $default$done(FindCallback callback, Object result, Throwable error) {
      // A null result or error passes the casts; any other wrong type throws ClassCastException.
      callback.done((List)result, (ParseException)error);
   }
}

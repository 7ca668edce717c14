/*
 * Static default for the untyped done that passes the result through unchanged.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(
   kind = 8,
   versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3"
)
public final class FunctionCallback$_CC<T> {
   public static void $default$done(FunctionCallback callback, Object result, Throwable error) {
      // Only the error is cast, so a non-ParseException error throws ClassCastException.
      callback.done(result, (ParseException)error);
   }
}

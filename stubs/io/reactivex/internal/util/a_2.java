// Stand-in for io.reactivex.internal.util.a_2, the obfuscated holder under which a vendor SDK's
// build of RxJava 2 exposes Predicate as a_2.a_3; the served RxJava has no class under that name.
package io.reactivex.internal.util;

import io.reactivex.functions.Predicate;

public final class a_2 {
    private a_2() {
    }

    public interface a_3<T> extends Predicate<T> {
    }
}

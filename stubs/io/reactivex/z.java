// Stand-in for io.reactivex.z, the obfuscated name under which a vendor SDK's build of RxJava 2
// exposes Observable; the served RxJava has no class under that name. It is Observable itself, so
// its static factories (z.just ...) are Observable's.
package io.reactivex;

public abstract class z<T> extends Observable<T> {
}

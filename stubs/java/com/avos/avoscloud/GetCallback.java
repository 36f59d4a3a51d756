/* Stand-in for the LeanCloud SDK (not served by Maven Central): callback type of the in-memory SDK replacement. */
package com.avos.avoscloud;

/** Result of an asynchronous call, delivered on the main looper. */
public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}

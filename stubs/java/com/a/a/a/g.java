// Stand-in for an unidentified library's task handle (obfuscated as com.a.a.a.g) that
// LoginAnimator keeps and cancels: c() tells whether the task is still running, b() cancels it.
package com.a.a.a;

public interface g {
    boolean c();

    void b();
}

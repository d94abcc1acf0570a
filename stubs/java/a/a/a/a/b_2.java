// Stand-in for an unidentified keyboard visibility library (obfuscated as a.a.a.a): the listener
// told when the soft keyboard opens (true) or closes (false).
package a.a.a.a;

public interface b_2 {
    void a(boolean opened);
}

// Stand-in for Google Mobile Ads' flag reader (an outside ad service, not rebuilt here): returns a flag's value.
package d.c.b.b.e.a;

public class fk2 {
    public static final fk2 j = new fk2();

    public final Flags f = new Flags();

    public static class Flags {
        public <T> T a(q<T> flag) {
            return flag.a;
        }
    }
}

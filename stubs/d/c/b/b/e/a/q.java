// Stand-in for Google Mobile Ads' feature flag (an outside ad service, not rebuilt here): holds a fixed value.
package d.c.b.b.e.a;

public class q<T> {
    public final T a;

    public q(T value) {
        this.a = value;
    }
}

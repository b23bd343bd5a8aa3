// Stand-in for Google's object wrapper used by Mobile Ads (an outside ad service, not rebuilt here): holds one value.
package d.c.b.b.c;

public class b_2<T> {
    public final T a;

    public b_2(T value) {
        this.a = value;
    }
}

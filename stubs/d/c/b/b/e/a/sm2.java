// Stand-in for Google Mobile Ads' fallback status holder (an outside ad service, not rebuilt here): carries nothing.
package d.c.b.b.e.a;

public class sm2 {
    public sm2(nm2 settings) {}
}

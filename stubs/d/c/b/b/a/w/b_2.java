// Stand-in for Google Mobile Ads' initialization status (an outside ad service, not rebuilt here): carries nothing.
package d.c.b.b.a.w;

public class b_2 {
}

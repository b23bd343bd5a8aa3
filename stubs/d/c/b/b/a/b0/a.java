// Stand-in for Google Mobile Ads' reward item (an outside ad service, not rebuilt here): carries nothing.
package d.c.b.b.a.b0;

public class a {
}

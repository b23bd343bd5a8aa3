// Stand-in for Google Mobile Ads' adapter creator (an outside ad service, not rebuilt here): carries nothing.
package d.c.b.b.e.a;

public class jb {
}

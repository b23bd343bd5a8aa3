// Stand-in for Google Mobile Ads' initialization listener (an outside ad service, not rebuilt here).
package d.c.b.b.a.w;

public interface c_2 {
    void onInitializationComplete(b_2 status);
}

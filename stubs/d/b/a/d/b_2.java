// Stands in for mobile-ffmpeg's execute callback (the library is not served here).
package d.b.a.d;

public interface b_2 {
    void apply(int rc, String output);
}

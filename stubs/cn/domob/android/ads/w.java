// Stand-in for the Domob SDK's real-time splash listener (cn.domob.android.ads.w: a presented, b closed,
// c load failed), which is not served.
package cn.domob.android.ads;

public interface w {

	void a();

	void b();

	void c();
}

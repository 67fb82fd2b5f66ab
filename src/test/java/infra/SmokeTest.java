package infra;
import static org.junit.Assert.*;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() throws Exception {
    Activity a = Robolectric.buildActivity(com.unity3d.player.UnityPlayerActivity.class).setup().get();
    assertSame(a, com.unity3d.player.UnityPlayer.currentActivity);
    assertEquals("dallero_cta_fragment", a.getResources().getResourceEntryName(com.dallero.sdk.nativead.R.layout.dallero_cta_fragment));
  }
}

/*
 * A canvas that paints nothing; both constructors ignore their argument and keep no state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class KeyCanvas extends Canvas 
{
  KeyCanvas(DeviceProfile profile) 
  {
  }

  KeyCanvas(DevicePlatform platform) 
  {
  }

  protected final void paint(Graphics g) 
  {
  }
}

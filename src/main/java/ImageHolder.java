/*
 * Keeps one Image in a public field that other code reads or replaces directly.
 */
import javax.microedition.lcdui.Image;

final class ImageHolder {

	public Image image;

	public ImageHolder(Image image, int delay) {

		this.image = image;

	}
}

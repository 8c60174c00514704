/*
 * Writes a two-frame GIF with javax.imageio, then checks Gif's parsing, GifView's timed frame
 * changes on the Robolectric main looper, pausing while detached, and rejection of input that is
 * no GIF. The second frame is narrower and offset, so a correct player draws it over the first and
 * keeps the left pixels. assertShows samples one pixel from each half. Time moves only through
 * idleFor, so each frame switch is pinned to the exact millisecond.
 */
package com.lanvatro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixtedor.bookrecommend.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

/** A 4x3 GIF: a red frame for 0.2 s, then a 2x3 blue frame on its right half for 0.5 s. */
@RunWith(AppTestRunner.class)
public class GifViewTest {

    /**
     * Opaque ARGB ints, the form used by both BufferedImage.setRGB and Bitmap.getPixel.
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    private static byte[] gif() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.prepareWriteSequence(null);
        // GIF delays are in hundredths of a second: 20 and 50 give 200 ms and 500 ms. The blue
        // frame starts at x = 2 and covers columns 2 and 3.
        frame(writer, 4, RED, 20, 0);
        frame(writer, 2, BLUE, 50, 2);
        writer.endWriteSequence();
        stream.close();
        return out.toByteArray();
    }

    private static void frame(ImageWriter writer, int width, int rgb, int delay, int left) throws Exception {
        BufferedImage image = new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB);
        // Fills every pixel: for width 4, i = 5 gives x = 1, y = 1.
        for (int i = 0; i < width * 3; i++) {
            image.setRGB(i % width, i / width, rgb);
        }
        // Edits the default per-frame metadata as a DOM tree in the GIF image format, setting the
        // delay and the left offset. The tree must be set back before the frame is written.
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        String format = "javax_imageio_gif_image_1.0";
        Element root = (Element) meta.getAsTree(format);
        ((Element) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "" + delay);
        ((Element) root.getElementsByTagName("ImageDescriptor").item(0)).setAttribute("imageLeftPosition", "" + left);
        meta.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(image, null, meta), null);
    }

    private static void assertShows(GifView view, int left, int right) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // (0, 0) lies in the left half; (3, 2) is the bottom-right pixel, inside the blue frame.
        assertEquals(Integer.toHexString(left), left, bitmap.getPixel(0, 0));
        assertEquals(Integer.toHexString(right), right, bitmap.getPixel(3, 2));
    }

    @Test
    public void playsFramesInTurnWithTheirDelays() throws Exception {
        byte[] data = gif();
        // Pads two bytes on each side, so Gif must parse from an offset and a length within a
        // larger array.
        byte[] padded = new byte[data.length + 4];
        System.arraycopy(data, 0, padded, 2, data.length);
        Gif gif = new Gif(padded, 2, data.length);
        assertEquals(4, gif.getWidth());
        assertEquals(3, gif.getHeight());
        assertEquals(2, gif.getFrameCount());
        assertEquals(200, gif.getFrameDelay(0));
        assertEquals(500, gif.getFrameDelay(1));

        GifView view = new GifView(RuntimeEnvironment.getApplication());
        view.start(new GifNode(gif));
        assertShows(view, RED, RED);
        // At 199 ms the red frame still shows; one more millisecond brings the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertShows(view, RED, RED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The blue frame lies over the right half; the red one stays under it.
        assertShows(view, RED, BLUE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertShows(view, RED, BLUE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // After 500 ms more, playback wraps back to the first frame, whose red covers the whole
        // image.
        assertShows(view, RED, RED);
        view.clean();
    }

    @Test
    public void stopsWhileOffTheWindowGoesOnWhenBackAndShowsNothingForNoGif() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        GifView view = new GifView(activity);
        root.addView(view);
        byte[] data = gif();
        view.start(new GifNode(new Gif(data, 0, data.length)));
        // idle runs only tasks that are already due, so the first frame shows while no time
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        root.removeView(view);
        // 300 ms pass while detached, and the view still shows red, so it did not advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertShows(view, RED, RED);
        root.addView(view);
        // After reattaching, running due tasks alone shows blue, with no further clock time
        // needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(view, RED, BLUE);
        view.clean();

        GifView none = new GifView(activity);
        // Six header bytes and no frames: the drawable ends up with no bitmap.
        none.start(new GifNode(new Gif(new byte[] {'G', 'I', 'F', '8', '9', 'a'}, 0, 6)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((BitmapDrawable) none.getDrawable()).getBitmap());
    }

    @Test
    public void opensFilesAndRejectsWhatIsNoGif() throws Exception {
        File file = File.createTempFile("anim", ".gif");
        Files.write(file.toPath(), gif());
        assertEquals(2, new Gif(file.getPath()).getFrameCount());
        // A path that does not exist gives an invalid Gif rather than an exception.
        assertFalse(new Gif(file.getPath() + ".none").valid());
        Gif bad = new Gif(new byte[] {'G', 'I', 'F', '8', '9', 'a'}, 0, 6);
        assertFalse(bad.valid());
        // An invalid Gif reports zero frames.
        assertEquals(0, bad.getFrameCount());
        file.delete();
    }
}
